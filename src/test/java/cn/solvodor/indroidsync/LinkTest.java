/*
 * Exercises the phone-to-watch link end to end under Robolectric, with Host and Watch acting as
 * the other side. Each test starts from Phone.setUp and the shared DefaultSyncManager, and most of
 * them connect first with Host.connectWatch. The checks read broadcasts recorded by the shadow
 * application, commands the watch received, manager state and log output. Asynchronous outcomes
 * are awaited with Host.idleUntil and a time limit.
 */
package cn.solvodor.indroidsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.SystemCmds;
import cn.solvodor.indroidsync.updater.UpdaterRemoteServiceImpl;

import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The link to the watch, through DefaultSyncManager as SyncApp sets it up. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	private Application app;
	private Watch watch;
	private DefaultSyncManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		manager = DefaultSyncManager.getDefault();
	}

	/**
	 * Walks every recorded broadcast and keeps the last one with the matching action. Returns null
	 * when none has been sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void bindLocksTheWatchAndBringsTheLinkUp() {
		// The stored number is what the bind request carries to the watch, as the assertions below
		// check.
		ActivationConfig.setPhoneNumber(app, Phone.LINE_NUMBER);
		assertTrue(Host.connectWatch());
		CmdProjo request = watch.awaitCmd(SystemCmds.ADDRESS_REQUEST);
		assertEquals(Phone.LINE_NUMBER, request.get(SystemCmds.COL_PHONENUM));
		// The request must carry version 5.
		assertEquals(5, request.get(SystemCmds.COL_VERSION));
		Intent verify = lastBroadcast("receiver.action.ACTION_VERIFY_RESULT");
		assertTrue(verify.getBooleanExtra("res", false));
		assertEquals(Watch.ADDRESS, verify.getStringExtra("remote_address"));
		assertEquals(Watch.SN, verify.getStringExtra("watch_sn"));
		// After a successful bind, the manager keeps the watch's address as its locked address.
		assertEquals(Watch.ADDRESS, manager.getLockedAddress());
		Intent state = lastBroadcast(DefaultSyncManager.RECEIVER_ACTION_STATE_CHANGE);
		// The last state change must report 12, coming from 11.
		assertEquals(12, state.getIntExtra("extra_state", 0));
		assertEquals(11, state.getIntExtra("extra_state_old", 0));
	}

	@Test
	public void refusedBondEndsTheLink() {
		// With the bond refused, connectWatch fails, the verify broadcast reports false, the state
		// ends at 10 and no address is locked.
		watch.refuseBond(true);
		assertFalse(Host.connectWatch());
		assertFalse(lastBroadcast("receiver.action.ACTION_VERIFY_RESULT").getBooleanExtra("res", true));
		assertEquals(10, manager.getState());
		assertFalse(manager.hasLockedAddress());
	}

	@Test
	public void requestReachesTheWatchModuleAndCallsBack() {
		// Records msg.arg1 from each callback message delivered on the main looper.
		final List<Integer> results = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.arg1);
			}
		};
		Config config = new Config("SYSTEM");
		config.mCallback = handler.obtainMessage();
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(new CmdProjo(SystemCmds.SEARCH_DEVICE_REQUEST));
		// With no connection, the request returns non-zero at once, and its callback also reports
		// non-zero.
		assertNotEquals(0, manager.request(config, datas));
		// The callback is posted, so the main looper must be drained before results holds it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(0, (int) results.get(0));

		assertTrue(Host.connectWatch());
		// The first Message has already been sent, so a fresh one is needed for the second
		// request.
		config.mCallback = handler.obtainMessage();
		// Once connected, the request returns 0, reaches the watch, and later calls back with 0 as
		// the second result.
		assertEquals(0, manager.request(config, datas));
		assertNotNull(watch.awaitCmd(SystemCmds.SEARCH_DEVICE_REQUEST));
		assertTrue(Host.idleUntil(() -> results.size() == 2, 5000));
		assertEquals(0, (int) results.get(1));
	}

	@Test
	public void watchBatchesReachTheirTransactions() {
		assertTrue(Host.connectWatch());
		Projo steps = new CmdProjo(SystemCmds.PEDOMETER_DATA_TRANSFER);
		steps.put(SystemCmds.COL_PEDOMETER_SEX, "Male");
		steps.put(SystemCmds.COL_PEDOMETER_height, "170");
		steps.put(SystemCmds.COL_PEDOMETER_weight, "60");
		steps.put(SystemCmds.COL_PEDOMETER_STEPS_TOTAL, 4321);
		steps.put(SystemCmds.COL_PEDOMETER_CALORIES, 120.5f);
		steps.put(SystemCmds.COL_PEDOMETER_DISTANCE, 3.2f);
		steps.put(SystemCmds.COL_PEDOMETER_METRICS, 0);
		steps.put(SystemCmds.COL_PEDOMETER_DAILY_GOAL, 8000);
		// The unbind command follows the pedometer data in the same batch. Its broadcast shows the
		// batch was handled, and by then the steps total is expected in a Sync2 log line.
		watch.send("SYSTEM", steps, new CmdProjo(SystemCmds.REMOTE_UNBIND));
		assertTrue(Host.idleUntil(() -> lastBroadcast("com.landevia.ACTION_REMOTE_UNBIND") != null, 5000));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sync2")) {
			logged |= item.msg.contains("stepsTotal:4321");
		}
		assertTrue(logged);
	}

	@Test
	public void filesGoBothWays() throws Exception {
		assertTrue(Host.connectWatch());
		// 40000 bytes in a repeating pattern, because the cast to byte wraps each index into a
		// byte.
		byte[] photo = new byte[40000];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) i;
		}
		// Phone to watch: the completion broadcast must name the file, and the watch must end up
		// holding identical bytes.
		manager.sendFile("DCIMFILE", "a.jpg", photo.length, new ByteArrayInputStream(photo));
		assertTrue(Host.idleUntil(() -> lastBroadcast(CommonFile.ACTION_FILE_SEND_COMPLETE) != null, 5000));
		assertEquals("a.jpg", lastBroadcast(CommonFile.ACTION_FILE_SEND_COMPLETE).getStringExtra("file_name"));
		assertTrue(Host.idleUntil(() -> watch.file("DCIMFILE", "a.jpg") != null, 5000));
		assertArrayEquals(photo, watch.file("DCIMFILE", "a.jpg"));

		final File copy = new File("/sdcard/DCIM/from-watch.jpg");
		// Deleting first means the length check below can pass only on a newly written copy, not
		// on one left from an earlier run.
		copy.delete();
		watch.sendFile("DCIMFILE", "from-watch.jpg", photo);
		assertTrue(Host.idleUntil(() -> copy.length() == photo.length, 5000));
		copy.delete();
	}

	@Test
	public void remoteCallReturnsTheWatchAnswer() {
		assertTrue(Host.connectWatch());
		// The watch's answer for currentVersion comes back through the UPDATER module's remote
		// service, and a key with no answer comes back as "key error".
		watch.setAnswer("currentVersion", "2.0.1");
		IRemoteBinder binder = manager.getModule("UPDATER").getRemoteService("UpdaterRemoteService");
		assertEquals("2.0.1", UpdaterRemoteServiceImpl.asRemoteInterface(binder).get("currentVersion"));
		assertEquals("key error", UpdaterRemoteServiceImpl.asRemoteInterface(binder).get("shoe size"));
	}

	@Test
	public void disconnectAndABrokenLinkEndInStateTen() {
		assertTrue(Host.connectWatch());
		// A deliberate disconnect reports state 10 immediately, without any idling.
		manager.disconnect();
		assertEquals(10, lastBroadcast(DefaultSyncManager.RECEIVER_ACTION_STATE_CHANGE).getIntExtra("extra_state", 0));
		assertFalse(DefaultSyncManager.isConnect());

		assertTrue(Host.connectWatch());
		watch.breakLink();
		// A broken link reaches state 10 asynchronously, and connect must bring the link back
		// within 10000.
		assertTrue(Host.idleUntil(() -> manager.getState() == 10, 5000));
		// the app's own reconnect, to the locked watch
		manager.connect();
		assertTrue(Host.idleUntil(DefaultSyncManager::isConnect, 10000));
	}
}
