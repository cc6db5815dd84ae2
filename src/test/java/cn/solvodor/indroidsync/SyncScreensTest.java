/*
 * Drives the settings, sync and watch screens as Robolectric activities against the simulated
 * watch. Each test checks what a click sends to the watch and what the app stores. Dialogs are
 * reached through ShadowAlertDialog and ShadowDialog, started activities through
 * getNextStartedActivity on the activity's shadow, and replies from the watch are awaited with
 * Host.idleUntil.
 */
package cn.solvodor.indroidsync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.FeatureConfigCmd;
import cn.solvodor.indroidsync.data.ModeSendCmd;
import cn.solvodor.indroidsync.data.SystemCmds;

import com.landevia.sync.R;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncScreensTest {
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
	}

	@Test
	public void settingsModeLinkAndClear() {
		assertTrue(Host.connectWatch());
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceScreen screen = s.getPreferenceScreen();

		// Clicking the mode preference opens its list dialog. Picking position 1 must send
		// MODE_SEND with mode 1 and store 1 as the current mode.
		s.findPreference("mode_settings").performClick(screen);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		list.getListView().performItemClick(null, 1, 1);
		list.dismiss(); // ListPreference posts it to the window, which Robolectric never runs
		CmdProjo mode = watch.awaitCmd(SystemCmds.MODE_SEND);
		assertEquals(1, mode.get(ModeSendCmd.ModeSendColumn.mode));
		assertEquals(1, Settings.getCurrentMode(app));

		s.findPreference("sync_settings").performClick(screen);
		// The sync preference only starts SyncSettings, and the test checks just the class name of
		// that intent.
		assertEquals(SyncSettings.class.getName(), shadowOf(s).getNextStartedActivity()
				.getComponent().getClassName());

		ClearSettingsDialogPreference clear = (ClearSettingsDialogPreference) s
				.findPreference("clear_settings");
		// The clear preference is enabled only while a watch is locked, which is why connectWatch
		// runs first here.
		assertTrue(clear.isEnabled());
		clear.performClick(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = (TextView) ((LinearLayout) dialog
				.findViewById(R.id.dialog_custom_content)).getChildAt(0);
		// The confirmation text must name the locked watch.
		assertTrue(message.getText().toString().contains(Watch.NAME));
		dialog.findViewById(R.id.dialog_custom_Ok).performClick();
		// Idling lets the clear finish: the lock and the connection are gone and the preference is
		// disabled again.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DefaultSyncManager.getDefault().hasLockedAddress());
		assertFalse(DefaultSyncManager.isConnect());
		assertFalse(clear.isEnabled());
	}

	@Test
	public void clearSettingsWithoutLockedWatch() {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		// Without Host.connectWatch no watch is locked, so the clear preference starts out
		// disabled.
		assertFalse(s.findPreference("clear_settings").isEnabled());
	}

	@Test
	public void syncSettingsReachWatchAndReaders() {
		assertTrue(Host.connectWatch());
		SyncSettings s = Robolectric.buildActivity(SyncSettings.class).setup().get();
		// The sync screen must list exactly seven preferences.
		assertEquals(7, s.getPreferenceScreen().getPreferenceCount());
		CheckBoxPreference sms = (CheckBoxPreference) s.findPreference(SyncSettings.MMS_KEY);
		// Unticking the MMS_KEY box must send FEATURE_CONFIG with false for that key in the
		// feature map. It must also be stored locally, leaving MMS_KEY as the only non-synced
		// entry.
		sms.performClick(s.getPreferenceScreen());
		assertFalse(sms.isChecked());
		CmdProjo cmd = watch.awaitCmd(SystemCmds.FEATURE_CONFIG);
		assertEquals(false, ((HashMap<?, ?>) cmd.get(FeatureConfigCmd.FeatureConfigColumn.feature_map))
				.get(SyncSettings.MMS_KEY));
		assertFalse(SyncSettings.isSync(app, SyncSettings.MMS_KEY));
		assertArrayEquals(new String[] { SyncSettings.MMS_KEY }, SyncSettings.getNonSyncArray(app));

		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		map.put(SyncSettings.MMS_KEY, true);
		map.put(SyncSettings.CONTACT_KEY, false);
		FeatureConfigCmd fromWatch = new FeatureConfigCmd();
		fromWatch.put(FeatureConfigCmd.FeatureConfigColumn.feature_map, map);
		// In the other direction, a feature map sent from the watch overwrites the stored flags:
		// CONTACT_KEY is turned off and MMS_KEY back on.
		watch.send("SYSTEM", fromWatch);
		// The test waits on the CONTACT_KEY flag, since it changes only when the message from the
		// watch is applied.
		assertTrue(Host.idleUntil(() -> !SyncSettings.getSyncMap(app).get(SyncSettings.CONTACT_KEY), 5000));
		assertTrue(SyncSettings.isSync(app, SyncSettings.MMS_KEY));
	}

	@Test
	public void watchListTestFileAndDeviceList() throws Exception {
		assertTrue(Host.connectWatch());
		File test = new File("/sdcard/recfm_2013_02_23_13_09_23.3gpp");
		test.getParentFile().mkdirs();
		// A file at the /sdcard root, which the send button is expected to deliver to the watch
		// under SYSTEM.
		Files.write(test.toPath(), new byte[] { 7, 8 });
		GeakSyncActivity g = Robolectric.buildActivity(GeakSyncActivity.class).setup().get();
		ListView history = (ListView) g.findViewById(R.id.history_list);
		View row = history.getAdapter().getView(0, null, history);
		// The first history row must show the watch's name.
		assertEquals(Watch.NAME, ((TextView) row.findViewById(R.id.watch_name)).getText().toString());
		g.findViewById(R.id.send_file_button).performClick();
		assertTrue(Host.idleUntil(() -> watch.file("SYSTEM", test.getName()) != null, 5000));
		test.delete();

		g.findViewById(R.id.watch_search_button).performClick();
		Intent pick = shadowOf(g).getNextStartedActivity();
		// The intent the search button started is reused to build DeviceListActivity, so that
		// activity gets whatever GeakSyncActivity put in it.
		DeviceListActivity d = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		ListView paired = (ListView) d.findViewById(R.id.paired_devices);
		// Paired devices are shown as the name and the address on two lines.
		assertEquals(Watch.NAME + "\n" + Watch.ADDRESS, paired.getAdapter().getItem(0));
		d.findViewById(R.id.button_scan).performClick();
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
		shadowOf(other).setName("Other");
		// A scan result is simulated by broadcasting ACTION_FOUND with a new device, then idling
		// so the receiver adds it to the list.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) d.findViewById(R.id.new_devices);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// Picking the found device returns RESULT_OK. Passing that result back to GeakSyncActivity
		// must lock the new address without connecting to it.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals("11:22:33:44:55:66", DefaultSyncManager.getDefault().getLockedAddress());
		assertFalse(DefaultSyncManager.isConnect());
	}
}
