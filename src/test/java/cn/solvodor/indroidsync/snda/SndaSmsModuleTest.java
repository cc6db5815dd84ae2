/*
 * Tests the module that lets the watch send texts through the phone. The watch sends a command,
 * SmsManager sends the text, the test reports a radio result, and only then does the module reply
 * to the watch and write the sent box. So each send command must be followed by sendAndReport, and
 * replies are counted from 1 in arrival order.
 */
package cn.solvodor.indroidsync.snda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.services.SyncData;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Radio;
import com.landevia.sync.host.SmsProvider;
import com.landevia.sync.host.Watch;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SndaSmsModuleTest {
	private static final String MODULE = "SndaSmsModule";
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		assertTrue(Host.connectWatch());
	}

	@Test
	public void watchSendsSmsThroughPhone() throws Exception {
		watch.send(MODULE, cmd(2));
		// Command 2 is answered with cmd 3 and a HasYouNi value of 0.
		assertEquals("3 0 ", reply(1, "cmd", "HasYouNi"));
		watch.send(MODULE, cmd(1, "number", "138 0013 8000", "Content", "hello"));
		ShadowSmsManager.TextSmsParams sent = sendAndReport(Activity.RESULT_OK);
		// Spaces in the given number are removed before sending.
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("hello", sent.getText());
		assertEquals("4 true ", reply(2, "cmd", "res"));
		// the next text, long enough to go in two parts, keeps its own address and body
		String longText = String.join("", Collections.nCopies(20, "0123456789"));
		watch.send(MODULE, cmd(1, "number", "13900139000", "Content", longText));
		sendAndReport(Activity.RESULT_OK);
		assertEquals("4 true ", reply(3, "cmd", "res"));
		// Both texts are stored in send order with the status given to a successful send.
		assertEquals("13800138000:hello:-1 13900139000:" + longText + ":-1 ", sentBox());
	}

	@Test
	public void failedSendIsReported() throws Exception {
		watch.send(MODULE, cmd(1, "number", "13800138000", "Content", "lost"));
		sendAndReport(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("4 false ", reply(1, "cmd", "res"));
		// A failed send is still stored, with a different status from a successful one.
		assertEquals("13800138000:lost:128 ", sentBox());
		// out of coverage
		watch.send(MODULE, cmd(1, "number", "13800138000", "Content", "again"));
		sendAndReport(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("4 false ", reply(2, "cmd", "res"));
	}

	private static SyncData cmd(int cmd, String... keyValues) {
		SyncData data = new SyncData();
		data.putInt("cmd", cmd);
		// keyValues holds key, value pairs; an odd count makes keyValues[i + 1] run past the end.
		for (int i = 0; i < keyValues.length; i += 2) {
			data.putString(keyValues[i], keyValues[i + 1]);
		}
		return data;
	}

	/** Waits for the phone's SmsManager send, then reports result for it as the radio would. */
	private static ShadowSmsManager.TextSmsParams sendAndReport(int result) throws Exception {
		assertTrue(Host.idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null,
				10000));
		return Radio.deliverSent(result);
	}

	/** The keys' values in the watch's n-th reply. */
	private String reply(final int n, String... keys) {
		assertTrue(Host.idleUntil(() -> watch.received(MODULE).size() >= n, 10000));
		Projo p = watch.received(MODULE).get(n - 1);
		StringBuilder s = new StringBuilder();
		for (String key : keys) {
			// Each value is followed by one space, giving strings such as "4 true ".
			s.append(p.get(key)).append(' ');
		}
		return s.toString();
	}

	private String sentBox() {
		// Each row becomes address:body:status plus a space, in the provider's order.
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms/sent"),
				new String[] { "address", "body", "status" }, null, null, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2) + " ");
		}
		c.close();
		return s.toString();
	}
}
