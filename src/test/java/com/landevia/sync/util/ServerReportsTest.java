package com.landevia.sync.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.activation.ActivationCheckActivity;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.host.AppServer;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;
import com.landevia.sync.ui.PrimaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issues 6 and 7: the bind report and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class ServerReportsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
	}

	@Test
	public void bindSuccessReportedOnce() {
		ActivationConfig.setWatchSN(app, Watch.SN);
		ActivationConfig.setPhoneNumber(app, "13812345678");
		DefaultSyncManager.getDefault().setLockedAddress(Watch.ADDRESS);
		Robolectric.buildActivity(PrimaryActivity.class).setup();
		// Runs the main looper for up to 10 s until the app clears its send-user-info flag; only
		// then is the second launch meaningful.
		assertTrue(Host.idleUntil(() -> !SettingConfig.getIsSendUserInfo(app), 10000));
		Robolectric.buildActivity(PrimaryActivity.class).setup();
		// requests matches by path suffix, so this counts bind requests from both launches
		// together.
		assertEquals(1, AppServer.requests("MobileBindNew").size());
		assertEquals(Watch.SN, AppServer.requests("MobileBindNew").get(0).query.get("watchSn"));
	}

	@Test
	public void startCheckNotifiesOnceADay() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(ActivationCheckActivity.class).setup();
		// Starting the activation screen runs the first update check; wait for the notification it
		// posts.
		assertTrue(Host.idleUntil(() -> shadowOf(nm).getNotification(Consts.NOTIFY_UPDATE_ID) != null, 10000));
		// Cleared so that a notification from the second check would show.
		nm.cancelAll();
		CheckUpdateTask again = new CheckUpdateTask(app);
		again.execute();
		// Waits for the task to finish rather than for a notification, since none is expected.
		assertTrue(Host.idleUntil(() -> again.getStatus() == AsyncTask.Status.FINISHED, 10000));
		// One detail request per check, so the second check did reach the server.
		assertEquals(2, AppServer.requests("AppGetDetail").size());
		assertNull(shadowOf(nm).getNotification(Consts.NOTIFY_UPDATE_ID));
	}
}
