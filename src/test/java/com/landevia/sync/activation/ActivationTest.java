/*
 * Exercises activation: the launcher's routing, sign-in by SIM or by typed number and SMS code,
 * and the failure screen. Each test sets up the phone, opens screens with open, and follows the
 * app from screen to screen with started, which polls until the expected screen is launched.
 * AppServer records the requests the app makes and can be set to refuse sessions, so tests check
 * both what the server saw and what the user is shown.
 */
package com.landevia.sync.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.host.AppServer;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.SmsProvider;
import com.landevia.sync.host.Watch;
import com.landevia.sync.service.NotifyControlService;
import com.landevia.sync.ui.PrimaryActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: the launcher's routes, sign-in by SIM or by number and SMS code, the failure screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the phone until the app starts screen; its intent. */
	static Intent started(final Application app, final Class<?> screen) {
		final Intent[] got = new Intent[1];
		Host.idleUntil(() -> {
			// Each poll drains all started activities, keeping the last match; other intents are
			// consumed and lost to later checks.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					got[0] = i;
				}
			}
			return got[0] != null;
		}, 10000);
		// idleUntil's result is ignored, so a timeout fails here under the screen's name.
		assertNotNull(screen.getSimpleName() + " not started", got[0]);
		return got[0];
	}

	private void signIn(Intent intent) {
		open(ActivationActivity.class, intent);
		// One second of main-looper time lets delayed sign-in steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String route() {
		open(ActivationCheckActivity.class, null);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherRoutesBySavedActivationAndLockedWatch() {
		// Without a saved activation this phone is routed to the no-network screen.
		Phone.setUp(app, Phone.Sim.CHINA, false);
		assertEquals(NoNetworkActivity.class.getName(), route());
		boolean notifier = false;
		// Among the services the router started, the notification control service must appear.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			notifier |= i.getComponent().getClassName().equals(NotifyControlService.class.getName());
		}
		assertTrue(notifier);
		// Saving number and subscriber id counts as activated; a locked watch address then routes
		// to the main screen.
		ActivationConfig.setPhoneNumber(app, Phone.LINE_NUMBER);
		ActivationConfig.setSubscriberId(app, Phone.IMSI);
		assertEquals(SearchWatchMainActivity.class.getName(), route());
		DefaultSyncManager.getDefault().setLockedAddress(Watch.ADDRESS);
		assertEquals(PrimaryActivity.class.getName(), route());
	}

	@Test
	public void chinaSimSignsInChecksSessionAndStoresNumber() {
		Phone.setUp(app);
		open(ActivationRemindActivity.class, null).findViewById(R.id.btn_bind_immediately).performClick();
		Intent intent = started(app, ActivationActivity.class);
		assertEquals("action_activation_china_sim", intent.getAction());
		ActivationActivity screen = open(ActivationActivity.class, intent);
		// The sign-in pager has four pages.
		assertEquals(4, ((ViewPager) screen.findViewById(R.id.pager_actiovation)).getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		started(app, SearchWatchMainActivity.class);
		assertEquals(Phone.LINE_NUMBER, ActivationConfig.getPhoneNumber(app));
		assertEquals(Phone.IMSI, ActivationConfig.getSubscriberId(app));
		// The session check sends the device id as "sn".
		assertEquals(Phone.DEVICE_ID, AppServer.requests("WoaSessionValidate").get(0).query.get("sn"));
	}

	@Test
	public void simWithoutLineNumberAsksForTheNumber() {
		Phone.setUp(app, Phone.Sim.CHINA_NO_NUMBER, true);
		signIn(new Intent("action_activation_china_sim"));
		// A SIM without a line number sends the user to type one.
		started(app, ForeignSimActivity.class);
	}

	@Test
	public void typedNumberSignsInWithTheSmsCode() {
		Phone.setUp(app, Phone.Sim.FOREIGN, true);
		ForeignSimActivity screen = open(ForeignSimActivity.class, null);
		screen.findViewById(R.id.btn_ok).performClick();
		// An empty number only shows a toast and starts nothing.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		screen.findViewById(R.id.btn_select_country_code).performClick();
		AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(countries).clickOnItem(1);
		// Choosing the second country and confirming sets the code the later intents carry.
		countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.edit_input_number)).setText("2025550100");
		// Cancel keeps the country the button shows
		screen.findViewById(R.id.btn_select_country_code).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals("1", started(app, ActivationActivity.class).getStringExtra("countryCode"));
		// so does a tap then Back
		screen.findViewById(R.id.btn_select_country_code).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_ok).performClick();
		Intent intent = started(app, ActivationActivity.class);
		// Tapping another country and then backing out leaves the code at "1".
		assertEquals("1", intent.getStringExtra("countryCode"));
		signIn(intent);
		started(app, SearchWatchMainActivity.class);
		assertEquals(Phone.FOREIGN_LINE_NUMBER, ActivationConfig.getPhoneNumber(app));
	}

	@Test
	public void refusedSessionShowsFailureAndReportsIt() {
		Phone.setUp(app);
		AppServer.refuseSessions(true);
		signIn(new Intent("action_activation_china_sim"));
		Intent intent = started(app, ActivationFailedActivity.class);
		// The failure screen gets the server's refusal code and hides the error detail.
		assertEquals(AppServer.SESSION_REFUSED, intent.getIntExtra("code", 0));
		assertEquals(View.GONE, open(ActivationFailedActivity.class, intent)
				.findViewById(R.id.text_activation_error_detail).getVisibility());
		assertTrue(Host.idleUntil(() -> !AppServer.requests("addMobileBindLog").isEmpty(), 10000));
		Map<String, String> report = AppServer.requests("addMobileBindLog").get(0).query;
		assertEquals("1000", report.get("errorCode"));
		// The bind report carries error code 1000 and a memo of the refusal code plus a fixed
		// text.
		assertEquals(AppServer.SESSION_REFUSED + ",app server check fail", report.get("Memo"));
	}

	@Test
	public void learnAboutTheWatchOpensTheBrowserOrTellsOfNone() {
		Phone.setUp(app);
		ActivationRemindActivity remind = open(ActivationRemindActivity.class, null);
		remind.findViewById(R.id.img_know_geak_watch).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://m.vendor.example", intent.getDataString());
		// With checking on, a view intent no app can handle fails, and the screen must show a
		// dialog instead.
		shadowOf(app).checkActivities(true);
		remind.findViewById(R.id.img_know_geak_watch).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
