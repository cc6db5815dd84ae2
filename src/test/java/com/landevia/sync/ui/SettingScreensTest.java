/*
 * Robolectric tests for the settings list and each screen behind it. They cover the seven rows,
 * bind information read from the watch, weather city and air station picking, step counter height,
 * quick replies, the update check and download, and the about screen. A screen that changes a
 * setting is checked twice: for the value saved in SettingConfig and for the command the simulated
 * watch receives. Pickers are built from the intent the previous screen started, and their result
 * intent is handed back to the same controller with newIntent.
 */
package com.landevia.sync.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd.WriteGeakSettingCmdColumn;
import cn.solvodor.indroidsync.phone.PhoneColumn;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.model.AirCity;
import com.landevia.sync.activation.model.City;
import com.landevia.sync.activation.model.MonitorStation;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;
import com.landevia.sync.service.UpdateApkSevice;
import com.landevia.sync.weiget.wheel.WheelView;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the settings list and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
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

	private static String started(Activity a) {
		// Consumes the next started activity; throws NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits for the watch to get a setting (WRITE_GEAK_SETTING) with that value. */
	private boolean watchGot(WriteGeakSettingCmdColumn column, String value) {
		// Any WriteGeakSettingCmd the watch received on SYSTEM counts, including earlier ones; the
		// value is compared as a string for up to 5000 ms.
		return Host.idleUntil(() -> watch.received("SYSTEM").stream().anyMatch(p -> p instanceof WriteGeakSettingCmd
				&& value.equals(p.get(column))), 5000);
	}

	@Test
	public void settingRowsOpenTheirScreens() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_settings);
		assertEquals(7, list.getAdapter().getCount());
		// With no link, row 0 only shows use_after_connect and starts nothing.
		list.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.use_after_connect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(Host.connectWatch());
		// Index 5 is null because that row is checked separately below; the loop skips it.
		Class<?>[] screens = { BindInfoActivity.class, WeatherCityInfoActivity.class, StepCounterSettingActivity.class,
				MsgQuickFeedbackSettingActivity.class, CheckUpdateActivity.class, null, AboutWatchActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				list.performItemClick(null, i, i);
				assertEquals(screens[i].getName(), started(a));
			}
		}
		ActivationConfig.setWatchSN(app, Watch.SN);
		// With the serial stored, row 5 starts an intent whose data is the feedback page with the
		// serial appended as the sn parameter.
		list.performItemClick(null, 5, 5);
		assertEquals("http://feedback.example/feedback/index.html?sn=" + Watch.SN,
				shadowOf(a).getNextStartedActivity().getDataString());
		// From now on startActivity throws ActivityNotFoundException for an intent no activity
		// resolves, and the screen then shows the need_borwser dialog.
		shadowOf(app).checkActivities(true);
		list.performItemClick(null, 5, 5);
		assertEquals(a.getString(R.string.need_borwser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void bindInfoAsksTheWatch() {
		// GregorianCalendar months start at 0, so this is 15 January 1990 at local midnight, which
		// the screen shows as "1990-01-15".
		long birthday = new GregorianCalendar(1990, 0, 15).getTimeInMillis();
		watch.setAnswer("nickname", "Tom");
		watch.setAnswer("birthday", String.valueOf(birthday));
		// Shown masked: the first three and last four digits are kept, giving "138****5678".
		ActivationConfig.setPhoneNumber(app, "13812345678");
		ActivationConfig.setWatchSN(app, Watch.SN);
		assertTrue(Host.connectWatch());
		ListView list = (ListView) Robolectric.buildActivity(BindInfoActivity.class).setup().get()
				.findViewById(R.id.list_bind_info);
		String[] want = { "Tom", "1990-01-15", "138****5678", Watch.SN };
		// The answers arrive asynchronously, so the first row is awaited before all four rows are
		// read.
		assertTrue(Host.idleUntil(() -> "Tom".equals(((ContentValues) list.getAdapter().getItem(0)).get("detail")), 10000));
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], ((ContentValues) list.getAdapter().getItem(i)).getAsString("detail"));
		}
	}

	private static SelectCityMonitorActivity picker(Activity from) {
		// Each call consumes the start that the screen given as from made last.
		return Robolectric.buildActivity(SelectCityMonitorActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
	}

	private static Object tap(Activity picker, int item) {
		ListView list = (ListView) picker.findViewById(R.id.list_cities);
		list.performItemClick(null, item, item);
		// Returns the clicked entry so the test can compare it with what was saved.
		return list.getAdapter().getItem(item);
	}

	@Test
	public void weatherCityAndStationPicked() {
		assertTrue(Host.connectWatch());
		ActivityController<WeatherCityInfoActivity> c = Robolectric.buildActivity(WeatherCityInfoActivity.class).setup();
		ListView rows = (ListView) c.get().findViewById(R.id.listview);
		rows.performItemClick(null, 0, 0);
		SelectCityMonitorActivity hot = picker(c.get());
		hot.findViewById(R.id.panel_get_more_cities).performClick();
		SelectCityMonitorActivity provinces = picker(hot);
		// Tapping province row 2 starts the city list that the next picker opens.
		tap(provinces, 2);
		SelectCityMonitorActivity cities = picker(provinces);
		City city = (City) tap(cities, 0);
		// The city picker's result intent goes back to the weather screen through newIntent, which
		// saves the code and updates row 0.
		c.newIntent(shadowOf(cities).getNextStartedActivity());
		assertEquals(city.getCode(), SettingConfig.getCityCode(app));
		assertEquals(city.getName(), rows.getAdapter().getItem(0));
		assertTrue(watchGot(WriteGeakSettingCmdColumn.weatherCityCode, city.getCode()));

		rows.performItemClick(null, 1, 1);
		SelectCityMonitorActivity air = picker(c.get());
		// Row 1 opens the air city picker, and row 2 then opens the station list for that city.
		AirCity airCity = (AirCity) tap(air, 2);
		c.newIntent(shadowOf(air).getNextStartedActivity());
		rows.performItemClick(null, 2, 2);
		SelectCityMonitorActivity stations = picker(c.get());
		MonitorStation station = (MonitorStation) tap(stations, 1);
		c.newIntent(shadowOf(stations).getNextStartedActivity());
		assertEquals(airCity.getCityCode(), SettingConfig.getMonitorCityCode(app));
		assertEquals(station.getMonitorId(), SettingConfig.getMonitorId(app));
		assertEquals(station.getMonitorName(), rows.getAdapter().getItem(2));
		assertTrue(watchGot(WriteGeakSettingCmdColumn.airStation, station.getMonitorId()));
	}

	@Test
	public void defaultCitiesAndStationShowTheirNames() {
		ListView rows = (ListView) Robolectric.buildActivity(WeatherCityInfoActivity.class).setup().get()
				.findViewById(R.id.listview);
		// With nothing picked yet, the three rows show the default city, air city and station
		// names.
		assertEquals("上海", rows.getAdapter().getItem(0));
		assertEquals("上海", rows.getAdapter().getItem(1));
		assertEquals("浦东新区", rows.getAdapter().getItem(2));
	}

	@Test
	public void stepCounterHeightPicked() {
		assertTrue(Host.connectWatch());
		ActivityController<StepCounterSettingActivity> c = Robolectric.buildActivity(StepCounterSettingActivity.class).setup();
		// Defaults before any change: height 170 and weight 60, with their units.
		assertEquals("170 厘米", text(c.get(), R.id.text_height));
		assertEquals("60 公斤", text(c.get(), R.id.text_weight));
		c.get().findViewById(R.id.panel_select_height).performClick();
		SelectHeightActivity s = Robolectric.buildActivity(SelectHeightActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup().get();
		WheelView tens = (WheelView) s.findViewById(R.id.wheel_2);
		// The tens wheel shows item 7 for 170; setting item 8 turns the height into 180.
		assertEquals(7, tens.getCurrentItem());
		tens.setCurrentItem(8);
		s.findViewById(R.id.btn_ok).performClick();
		assertTrue(s.isFinishing());
		// Pausing and resuming reloads the saved height into the text.
		c.pause().resume();
		assertEquals("180 厘米", text(c.get(), R.id.text_height));
		assertTrue(watchGot(WriteGeakSettingCmdColumn.height, "180"));
		c.get().findViewById(R.id.panel_select_weight).performClick();
		// The weight panel starts SelectWeightActivity.
		assertEquals(SelectWeightActivity.class.getName(), started(c.get()));
	}

	@Test
	public void quickReplyEditReachesTheWatch() {
		assertTrue(Host.connectWatch());
		ActivityController<MsgQuickFeedbackSettingActivity> c = Robolectric.buildActivity(MsgQuickFeedbackSettingActivity.class).setup();
		// The second reply first shows the default text from resources.
		assertEquals(app.getString(R.string.respond_via_sms_canned_response_2), text(c.get(), R.id.text_feedback_2));
		c.get().findViewById(R.id.panel_feedback_2).performClick();
		MsgQuickFeedbackEditActivity e = Robolectric.buildActivity(MsgQuickFeedbackEditActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup().get();
		((EditText) e.findViewById(R.id.edit_feedback)).setText("On my way");
		e.findViewById(R.id.btn_ok).performClick();
		assertTrue(Host.idleUntil(() -> !watch.received("PHONE").isEmpty(), 5000));
		Projo p = watch.received("PHONE").get(0);
		// The first PHONE item carries state 30, the preference key in the name column and the new
		// text in the phoneNumber column.
		assertEquals(30, p.get(PhoneColumn.state));
		assertEquals("canned_response_pref_2", p.get(PhoneColumn.name));
		assertEquals("On my way", p.get(PhoneColumn.phoneNumber));
		c.pause().resume();
		assertEquals("On my way", text(c.get(), R.id.text_feedback_2));
	}

	@Test
	public void newerVersionShownAndDownloaded() {
		// External storage is mounted before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.panel_new_version).getVisibility() == View.VISIBLE, 10000));
		// The offered version is "1.1".
		assertEquals("1.1", text(a, R.id.text_version));
		a.findViewById(R.id.btn_update).performClick();
		Intent[] done = new Intent[1];
		// first the start with no extras, then the one with the downloaded file
		for (int i = 0; i < 2; i++) {
			// getNextStartedService consumes starts, so after two matches done[0] holds the second
			// start, which carries the file.
			assertTrue(Host.idleUntil(() -> (done[0] = shadowOf(app).getNextStartedService()) != null
					&& done[0].getComponent().getClassName().equals(UpdateApkSevice.class.getName()), 10000));
		}
		// The downloaded file is 20480 bytes.
		assertEquals(20480, new File(done[0].getData().getPath()).length());
		// Running that start must launch an install activity with the APK MIME type.
		Robolectric.buildService(UpdateApkSevice.class, done[0]).create().startCommand(0, 1);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noNetworkThenAlreadyNewest() {
		// Set up with false as the third argument, the check ends with text_network_not_available
		// shown.
		Phone.setUp(app, Phone.Sim.CHINA, false);
		CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> a.findViewById(R.id.text_network_not_available).getVisibility() == View.VISIBLE, 10000));
		Phone.setUp(app);
		// Raising the installed versionCode to 2 makes the next check report already_new_version
		// and keep panel_new_version hidden.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		CheckUpdateActivity b = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> b.findViewById(R.id.text_already_new_version).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, b.findViewById(R.id.panel_new_version).getVisibility());
	}

	@Test
	public void aboutShowsVersionsAndCleansTheBinding() {
		ActivationConfig.setWatchSN(app, Watch.SN);
		assertTrue(Host.connectWatch());
		AboutWatchActivity a = Robolectric.buildActivity(AboutWatchActivity.class).setup().get();
		// The watch version arrives asynchronously, while the app version is shown at once.
		assertTrue(Host.idleUntil(() -> "1.0.5".equals(text(a, R.id.text_watch_version)), 10000));
		assertEquals("1.0", text(a, R.id.text_apk_version));
		a.findViewById(R.id.panel_clean_bind).performClick();
		// Confirming the dialog unbinds the watch, drops the link, finishes the screen and empties
		// the stored serial.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> !watch.isBound() && !DefaultSyncManager.isConnect() && a.isFinishing(), 10000));
		assertEquals("", ActivationConfig.getWatchSN(app));
	}
}
