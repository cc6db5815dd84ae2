/*
 * Robolectric tests of the main screen and the screens it leads to. They cover the connect switch
 * and its image, where each tile goes, a watch that refuses the bond, Bluetooth off, finding the
 * watch by ringing it, unbinding, and syncing chosen items. Tests that need a bound watch either
 * set DefaultSyncManager's locked address to the watch's address or call Host.connectWatch first.
 * Dialogs are answered by pressing their positive button and idling the main looper, so the
 * dialog's effects have run before the asserts.
 */
package com.landevia.sync.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.photo.PhotoCategoryActivity;

import com.landevia.sync.R;
import com.landevia.sync.activation.SearchWatchActivity;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the main screen, find the watch, unbind, sync info. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryScreensTest {
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The resource id the switch drawable was created from; comparing it with btn_switch_connect
	 * or btn_switch_unconnect reads the link state off the screen.
	 */
	private static int switchImage(PrimaryActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.switch_connect)).getDrawable()).getCreatedFromResId();
	}

	private static AlertDialog clickOk() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is returned so the caller can still read its message after it has been
		// dismissed.
		return d;
	}

	@Test
	public void switchAndTiles() {
		// The locked address must be set before the activity is built, since resuming connects to
		// it.
		DefaultSyncManager.getDefault().setLockedAddress(Watch.ADDRESS);
		PrimaryActivity a = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		assertEquals(Watch.NAME, text(a, R.id.text_bl_name));
		// on resume it connects to the bound watch
		assertTrue(Host.idleUntil(() -> switchImage(a) == R.drawable.btn_switch_connect, 10000));
		assertEquals(a.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
		// tiles and screens are parallel arrays: tile i must open screens[i], and the loop below
		// relies on both having five entries.
		int[] tiles = { R.id.primary_file_manage, R.id.primary_sync, R.id.primary_setting,
				R.id.primary_search_watch, R.id.primary_unbind };
		Class<?>[] screens = { PhotoCategoryActivity.class, SyncInfoActivity.class, SettingActivity.class,
				SearchDeviceActivity.class, ClearBindActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			// Each getNextStartedActivity call consumes that start, so the next pass sees only its
			// own tile's.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// Switching off drops the link; after that the sync tile shows use_after_connect and
		// starts nothing.
		a.findViewById(R.id.switch_connect).performClick();
		assertTrue(Host.idleUntil(() -> switchImage(a) == R.drawable.btn_switch_unconnect, 5000));
		assertFalse(DefaultSyncManager.isConnect());
		a.findViewById(R.id.primary_sync).performClick();
		assertEquals(a.getString(R.string.use_after_connect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void switchOffAndAtOnceOnConnectsAgain() {
		DefaultSyncManager.getDefault().setLockedAddress(Watch.ADDRESS);
		PrimaryActivity a = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		assertTrue(Host.idleUntil(DefaultSyncManager::isConnect, 10000));
		// Off and then on again straight away, with no idling in between; the link must still come
		// back.
		a.findViewById(R.id.switch_connect).performClick();
		a.findViewById(R.id.switch_connect).performClick();
		assertTrue(Host.idleUntil(DefaultSyncManager::isConnect, 10000));
	}

	@Test
	public void refusedWatchAsksToBindAgain() {
		DefaultSyncManager.getDefault().setLockedAddress(Watch.ADDRESS);
		watch.refuseBond(true);
		PrimaryActivity a = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		String rebind = a.getString(R.string.bind_info_change_message);
		// Waits until a dialog exists and its message matches; String.valueOf turns a null message
		// into "null" instead of throwing.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && rebind.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		clickOk();
		assertEquals(SearchWatchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Confirming starts SearchWatchActivity and finishes the main screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void bluetoothOffPromptsThenEnables() {
		// With no locked address, the main screen finishes itself at once.
		assertTrue(Robolectric.buildActivity(PrimaryActivity.class).setup().get().isFinishing());
		DefaultSyncManager.getDefault().setLockedAddress(Watch.ADDRESS);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		// Both the enabled flag and the adapter state are set to off.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		PrimaryActivity a = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		a.findViewById(R.id.switch_connect).performClick();
		// The switch shows the Bluetooth-off tip; pressing OK must turn the adapter on.
		assertEquals(a.getString(R.string.primary_bl_not_open_tip), shadowOf(clickOk()).getMessage());
		assertTrue(adapter.isEnabled());
	}

	@Test
	public void findTheWatch() {
		assertTrue(Host.connectWatch());
		SearchDeviceActivity a = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
		a.findViewById(R.id.btn_search_watch).performClick();
		// The search button sends code 14; code 15 back from the watch shows btn_stop_ring and the
		// connected state.
		assertNotNull(watch.awaitCmd((byte) 14));
		watch.send("SYSTEM", new CmdProjo((byte) 15));
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.btn_stop_ring).getVisibility() == View.VISIBLE, 5000));
		assertEquals(a.getString(R.string.search_state_connected), text(a, R.id.text_search_state));
		a.findViewById(R.id.btn_stop_ring).performClick();
		// Stopping sends code 16 and shows the success state.
		assertNotNull(watch.awaitCmd((byte) 16));
		assertEquals(a.getString(R.string.search_state_success), text(a, R.id.text_search_state));
		a.findViewById(R.id.btn_search_watch).performClick();
		// A second search answered by code 17 also ends in success.
		watch.send("SYSTEM", new CmdProjo((byte) 17));
		assertTrue(Host.idleUntil(() -> a.getString(R.string.search_state_success).equals(
				text(a, R.id.text_search_state)), 5000));
		// the search's time-out does not turn that success into a failure
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(a.getString(R.string.search_state_success), text(a, R.id.text_search_state));
		// no answer within 20 s
		a.findViewById(R.id.btn_search_watch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// A search with no reply ends failed, with text_search_fail visible.
		assertEquals(a.getString(R.string.search_state_failed), text(a, R.id.text_search_state));
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_search_fail).getVisibility());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a.findViewById(R.id.btn_search_watch).performClick();
		// With Bluetooth off, a search shows the no_connection toast instead.
		assertEquals(a.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unbindTellsTheWatchAndClosesTheApp() {
		assertTrue(Host.connectWatch());
		PrimaryActivity p = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		// Both screens are built so the unbind can be checked to finish each of them.
		ClearBindActivity a = Robolectric.buildActivity(ClearBindActivity.class).setup().get();
		a.findViewById(R.id.panel_clean_bind).performClick();
		// Unbinding must unbind the watch, drop the link and finish both screens within 10000 ms;
		// the locked address is then cleared.
		assertTrue(Host.idleUntil(() -> !watch.isBound() && !DefaultSyncManager.isConnect()
				&& p.isFinishing() && a.isFinishing(), 10000));
		assertFalse(DefaultSyncManager.getDefault().hasLockedAddress());
	}

	@Test
	public void syncInfoSyncsTheChosenItems() {
		assertTrue(Host.connectWatch());
		SyncInfoActivity a = Robolectric.buildActivity(SyncInfoActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.check_sync_time)).setChecked(true);
		((CheckBox) a.findViewById(R.id.check_sync_wifi_pwd)).setChecked(true);
		a.findViewById(R.id.btn_sync).performClick();
		// The watch must receive something on its DEVICE channel.
		assertTrue(Host.idleUntil(() -> !watch.received("DEVICE").isEmpty(), 5000));
		assertTrue(Host.idleUntil(() -> a.getString(R.string.sync_status).equals(text(a, R.id.text_time_state)), 5000));
		// this phone has no Wi-Fi configuration to send
		assertEquals(a.getString(R.string.sync_failed), text(a, R.id.text_wifi_state));
		assertEquals("", text(a, R.id.text_sms_state));
		// The time choice is also saved.
		assertTrue(SettingConfig.getSyncTime(app));
	}
}
