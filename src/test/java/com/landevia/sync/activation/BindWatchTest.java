/*
 * Robolectric tests that walk through binding a watch and the set-up after it. They cover the home
 * screen before binding, the search screen with Bluetooth off, discovery and bonding, a bond the
 * watch refuses, the success screen, and the set-up chain of nickname, city, station and body
 * size. That chain ends with settings commands reaching the simulated watch. setUp runs before
 * each test and prepares the phone and the shared watch handle. Helpers feed discovery broadcasts
 * and tap list rows, and each following screen is opened from the intent the previous screen
 * started.
 */
package com.landevia.sync.activation;

import static com.landevia.sync.activation.ActivationTest.open;
import static com.landevia.sync.activation.ActivationTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.Utils;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd.WriteGeakSettingCmdColumn;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.host.AppServer;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;
import com.landevia.sync.ui.PrimaryActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: binding a watch, and the set-up that follows. */
@RunWith(RobolectricTestRunner.class)
public class BindWatchTest {
	/**
	 * Robolectric's application; its shadow records the broadcasts and activity starts that the
	 * helpers and asserts read.
	 */
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, ahead of fetching the watch handle the tests then drive.
		Phone.setUp(app);
		watch = Watch.get();
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean sent(String action) {
		// Scans every broadcast the application has sent so far, not only new ones, so a match
		// from earlier in the same test also counts.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** Discovery finds the watch (in bondState) and the user taps its row. */
	private BluetoothDevice findAndTap(SearchWatchActivity screen, int bondState) {
		// A shadow device at the watch's address and name, in the bond state the caller chose, is
		// what the screen's discovery receiver sees.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(Watch.ADDRESS);
		shadowOf(device).setName(Watch.NAME);
		shadowOf(device).setBondState(bondState);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling the main looper lets the screen's receiver handle ACTION_FOUND and fill the list
		// before row 0 is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.list_watch);
		// Row 0 is inflated straight from the adapter, so the found watch must be the first entry.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Watch.NAME, text(row, R.id.text_watch_name));
		// Passing the row view runs the screen's item click listener just as a user tap would.
		list.performItemClick(row, 0, 0);
		return device;
	}

	@Test
	public void unboundHomeOnlyOpensBinding() {
		SearchWatchMainActivity home = open(SearchWatchMainActivity.class, null);
		home.findViewById(R.id.primary_sync).performClick();
		// Before any watch is bound, the sync tile only shows the not-bound toast.
		assertEquals(app.getString(R.string.not_bind_tip), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.primary_bind).performClick();
		started(app, SearchWatchActivity.class);
	}

	@Test
	public void bluetoothOffShowsTheTipAndTurnsItOn() {
		// The adapter is turned off before the screen opens, so it starts with layout_tip visible;
		// btn_open_bl must enable the adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		SearchWatchActivity screen = open(SearchWatchActivity.class, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tip).getVisibility());
		screen.findViewById(R.id.btn_open_bl).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void tappedWatchBondsConnectsAndIsStored() {
		SearchWatchActivity screen = open(SearchWatchActivity.class, null);
		// The device starts unbonded, so tapping it begins pairing.
		BluetoothDevice device = findAndTap(screen, BluetoothDevice.BOND_NONE);
		// The shadow is set to bonded, and the broadcast then reports the move from BOND_BONDING
		// to BOND_BONDED.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
		// Three seconds of looper time let delayed main-thread work run before the success screen
		// and stored serial are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		started(app, ActivationSuccessActivity.class);
		assertEquals(Watch.SN, ActivationConfig.getWatchSN(app));
	}

	@Test
	public void refusedBindShowsFailureAndReportsIt() {
		// The device is reported as already bonded, so the tap skips pairing and goes straight to
		// a link the watch refuses.
		watch.refuseBond(true);
		findAndTap(open(SearchWatchActivity.class, null), BluetoothDevice.BOND_BONDED);
		// one report for the refusal, none more for the link it drops
		assertTrue(Host.idleUntil(() -> AppServer.requests("addMobileBindLog").size() == 1, 10000));
		// This wait must end false after 3000 ms, which shows that no second addMobileBindLog
		// request was made.
		assertFalse(Host.idleUntil(() -> AppServer.requests("addMobileBindLog").size() > 1, 3000));
		assertEquals("2000", AppServer.requests("addMobileBindLog").get(0).query.get("errorCode"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// After a refusal, the stored serial stays the empty string.
		assertEquals("", ActivationConfig.getWatchSN(app));
	}

	@Test
	public void successOffersSetUpOrUse() {
		// Each button starts another screen, so a fresh success screen is opened for each of the
		// two checks.
		open(ActivationSuccessActivity.class, null).findViewById(R.id.btn_watch_setting).performClick();
		started(app, SetNickNameActivity.class);
		open(ActivationSuccessActivity.class, null).findViewById(R.id.btn_use_now).performClick();
		started(app, PrimaryActivity.class);
	}

	@Test
	public void nicknameMustBeOfAllowedCharactersAndLength() {
		SetNickNameActivity screen = open(SetNickNameActivity.class, null);
		EditText name = (EditText) screen.findViewById(R.id.edit_nickname);
		// A name with a character outside the allowed set gets the first error message.
		name.setText("Tom!");
		screen.findViewById(R.id.btn_next).performClick();
		assertEquals(app.getString(R.string.set_nickname_error1), ShadowToast.getTextOfLatestToast());
		// Letters only, but only three of them, gives the second message, while the
		// seven-character name in setUpReachesTheWatch is accepted.
		name.setText("Tom");
		screen.findViewById(R.id.btn_next).performClick();
		assertEquals(app.getString(R.string.set_nickname_error2), ShadowToast.getTextOfLatestToast());
		// Neither rejected name starts another screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Picks row of the picker that intent opens; the intent the pick starts. */
	private Intent pick(Intent intent, int row) {
		// The clicked row is passed as a null view; the result is the intent the pick started, or
		// null if it started none.
		ListView list = (ListView) open(SelectCityActivity.class, intent).findViewById(R.id.list_cities);
		list.performItemClick(null, row, 0);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void setUpReachesTheWatch() {
		// The link must be up first so the commands sent at the end of set-up reach the watch.
		assertTrue(Host.connectWatch());
		SetNickNameActivity nick = open(SetNickNameActivity.class, null);
		((EditText) nick.findViewById(R.id.edit_nickname)).setText("Tom Lee");
		nick.findViewById(R.id.btn_next).performClick();
		// A controller keeps this one SetCityActivity alive, so each pick's result intent is
		// delivered to it with newIntent rather than opening a new screen.
		ActivityController<SetCityActivity> city = Robolectric.buildActivity(SetCityActivity.class,
				started(app, SetCityActivity.class)).setup();
		city.get().findViewById(R.id.btn_select_city).performClick();
		SelectCityActivity hot = open(SelectCityActivity.class, shadowOf(app).getNextStartedActivity());
		// "More cities" starts the province list, and row 3 there starts the city list that the
		// next pick opens.
		hot.findViewById(R.id.panel_get_more_cities).performClick();
		Intent cities = pick(shadowOf(app).getNextStartedActivity(), 3); // 广东
		city.newIntent(pick(cities, 0)); // 广州
		city.get().findViewById(R.id.btn_select_station).performClick();
		// btn_select_station starts the station picker, and its row 0 result comes back through
		// newIntent.
		city.newIntent(pick(shadowOf(app).getNextStartedActivity(), 0));
		assertEquals("广雅中学", text(city.get().getWindow().getDecorView(), R.id.btn_select_station));
		city.get().findViewById(R.id.btn_next).performClick();
		// The city and station codes are stored only once btn_next is pressed.
		assertEquals("59287", SettingConfig.getCityCode(app));
		assertEquals("1345A", SettingConfig.getMonitorId(app));
		SetHeightWeigetActivity body = open(SetHeightWeigetActivity.class, shadowOf(app).getNextStartedActivity());
		((EditText) body.findViewById(R.id.edit_height)).setText("175");
		((EditText) body.findViewById(R.id.edit_weight)).setText("65");
		body.findViewById(R.id.btn_next).performClick();
		// Height is stored as an int, while the watch command below carries weight as the string
		// "65".
		assertEquals(175, SettingConfig.getHeight(app));
		open(ActivationSetCompleteActivity.class, shadowOf(app).getNextStartedActivity())
				.findViewById(R.id.btn_use_now).performClick();
		// awaitCmd returns the command the watch received with code 9; its columns hold the
		// nickname, station and weight gathered on the earlier screens.
		CmdProjo setting = watch.awaitCmd((byte) 9);
		assertEquals("Tom Lee", setting.get(WriteGeakSettingCmdColumn.nickName));
		assertEquals("1345A", setting.get(WriteGeakSettingCmdColumn.airStation));
		assertEquals("65", setting.get(WriteGeakSettingCmdColumn.weight));
		// A command with code 10 follows, and only then does PrimaryActivity start.
		assertNotNull(watch.awaitCmd((byte) 10));
		started(app, PrimaryActivity.class);
	}

	@Test
	public void chosenItemsAreSavedAndSynced() {
		assertTrue(Host.connectWatch());
		// SetSyncItemActivity reads a GeakSettingData extra under the key "geak_setting_data".
		Intent intent = new Intent().putExtra("geak_setting_data", new com.galnovik.setting.GeakSettingData());
		SetSyncItemActivity items = open(SetSyncItemActivity.class, intent);
		// performClick toggles the checkbox, so it must start checked for this tap to turn SMS
		// sync off.
		items.findViewById(R.id.check_sync_sms).performClick(); // off
		items.findViewById(R.id.btn_sync).performClick();
		assertFalse(SettingConfig.getSyncSms(app));
		// The done screen is built from the intent the sync button started.
		SetSyncCompleteActivity done = open(SetSyncCompleteActivity.class, started(app, SetSyncCompleteActivity.class));
		assertNotNull(watch.awaitCmd((byte) 9));
		// Both broadcasts must have been sent, in either order, within 5000 ms.
		assertTrue(Host.idleUntil(() -> sent(Utils.ACTION_TIME_SYNC_FINISHED) && sent("contact_begin_sync"), 5000));
		// A further three seconds let delayed main-thread work run before the completion panel is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, done.findViewById(R.id.panel_sync_complete).getVisibility());
	}
}
