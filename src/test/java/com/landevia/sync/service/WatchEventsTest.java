/*
 * Robolectric tests for what the notification control service and SearchResponseService do around
 * the watch link. They cover the notification with id 7001 that opens PrimaryActivity, the
 * SET_DISCONNECT flag sent to the watch, and the connect record uploaded to the app server. They
 * also cover an unbind coming from the watch, broadcasts from another package that must change
 * nothing, and ringing the phone. setUp stores the watch serial and starts NotifyControlService
 * before each test, so every test begins with that service running. Helpers look through what the
 * watch received on its SYSTEM channel and wait for service starts.
 */
package com.landevia.sync.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.SystemCmds;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.host.AppServer;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;
import com.landevia.sync.ui.PrimaryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 6: the notification service, find the phone, the connect record report. */
@RunWith(RobolectricTestRunner.class)
public class WatchEventsTest {
	private Application app;
	private Watch watch;
	/**
	 * Its shadow is queried for notification id 7001, the one that follows the link.
	 */
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The serial is stored before the service starts, so every test begins as if a watch were
		// already bound.
		ActivationConfig.setWatchSN(app, Watch.SN);
		// startCommand(0, 1) delivers one start with flags 0 and startId 1.
		Robolectric.buildService(NotifyControlService.class).create().startCommand(0, 1);
	}

	/** Whether the watch got SET_DISCONNECT with that flag. */
	private boolean watchGot(boolean couldDisconnect) {
		// Searches every SYSTEM item the watch has received, so an earlier command also counts.
		// Boolean.valueOf(flag).equals gives false, not an exception, when the column is missing.
		return watch.received("SYSTEM").stream().anyMatch(p -> p instanceof CmdProjo
				&& ((CmdProjo) p).getCode() == SystemCmds.SET_DISCONNECT
				&& Boolean.valueOf(couldDisconnect).equals(p.get(SystemCmds.COL_DISCONNECT)));
	}

	@Test
	public void notificationFollowsTheLinkAndRecordIsUploaded() {
		assertTrue(Host.connectWatch());
		// Once the link is up, notification 7001 exists, and its content intent targets
		// PrimaryActivity.
		Notification n = shadowOf(nm).getNotification(7001);
		assertEquals(PrimaryActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// With a task running, the watch is first told false.
		assertTrue(Host.idleUntil(() -> watchGot(false), 5000));
		assertTrue(Host.idleUntil(() -> AppServer.requests("addMobileBindLog").size() == 1, 10000));
		AppServer.Request r = AppServer.requests("addMobileBindLog").get(0);
		// The single connect record carries errorCode "3000" and Memo "1".
		assertEquals("3000", r.query.get("errorCode"));
		assertEquals("1", r.query.get("Memo"));
		// Turning the screen off leads to a second SET_DISCONNECT, this time with true.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(Host.idleUntil(() -> watchGot(true), 5000));
		// Dropping the link from the sync manager must remove notification 7001.
		DefaultSyncManager.getDefault().disconnect();
		assertTrue(Host.idleUntil(() -> shadowOf(nm).getNotification(7001) == null, 5000));
	}

	@Test
	public void noRunningTaskLetsTheLinkRest() {
		// With an empty task list, the flag true is sent right after connecting, with no
		// screen-off needed.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<>());
		assertTrue(Host.connectWatch());
		assertTrue(Host.idleUntil(() -> watchGot(true), 5000));
	}

	@Test
	public void watchUnbindForgetsIt() {
		assertTrue(Host.connectWatch());
		watch.send("SYSTEM", new CmdProjo((byte) 11));
		// Both the locked address and the link must be gone before the confirmation dialog is
		// read.
		assertTrue(Host.idleUntil(() -> !DefaultSyncManager.getDefault().hasLockedAddress()
				&& !DefaultSyncManager.isConnect(), 5000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.clean_bind_info_message), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only confirming the dialog empties the stored serial.
		assertTrue(Host.idleUntil(() -> "".equals(ActivationConfig.getWatchSN(app)), 5000));
	}

	@Test
	public void otherAppsCannotUnbindOrFakeTheLink() throws Exception {
		assertTrue(Host.connectWatch());
		// Installing a second package and making a context for it means the following broadcasts
		// come from that package, not from the app.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		Context sender = app.createPackageContext(other.packageName, 0);
		sender.sendBroadcast(new Intent("com.landevia.ACTION_REMOTE_UNBIND"));
		// A state change from 11 to 10 is sent as a fake link event; after idling, the link, the
		// locked address and notification 7001 must all remain.
		sender.sendBroadcast(new Intent("receiver.action.STATE_CHANGE").putExtra("extra_state", 10)
				.putExtra("extra_state_old", 11));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DefaultSyncManager.isConnect() && DefaultSyncManager.getDefault().hasLockedAddress());
		assertNotNull(shadowOf(nm).getNotification(7001));
	}

	/** The watch sends code; returns the service start it leads to. */
	private Intent fromWatch(byte code) {
		// A one-element array lets the lambda hand back the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		watch.send("SYSTEM", new CmdProjo(code));
		// getNextStartedService removes each start it returns, so starts of other services seen
		// while polling are dropped.
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedService()) != null
				&& next[0].getComponent().getClassName().equals(SearchResponseService.class.getName()), 5000));
		return next[0];
	}

	/** Whether any media player the host made is playing. */
	private static boolean ringing(List<ShadowMediaPlayer> players) {
		// A player counts as ringing only in the STARTED state.
		return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void watchRingsThePhone() {
		// Every media source gets a 1000 ms duration and no preparation delay, so the service's
		// player can prepare and start under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every player created from here on, so ringing can inspect them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a sticky restart after the process was killed brings no intent
		Robolectric.buildService(SearchResponseService.class).create().get().onStartCommand(null, 0, 1);
		assertTrue(Host.connectWatch());
		// Code 14 from the watch starts SearchResponseService; running that start makes a player
		// ring and shows a dialog.
		SearchResponseService s = Robolectric.buildService(SearchResponseService.class, fromWatch((byte) 14))
				.create().startCommand(0, 1).get();
		assertTrue(ringing(players));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.search_dialog_title), shadowOf(d).getTitle());
		// the watch stops it (16)
		s.onStartCommand(fromWatch((byte) 16), 0, 2);
		// Code 16 stops the player, dismisses the dialog, sends code 17 back to the watch and
		// stops the service.
		assertFalse(ringing(players));
		assertFalse(d.isShowing());
		assertNotNull(watch.awaitCmd((byte) 17));
		assertTrue(shadowOf(s).isStoppedBySelf());
		// the phone's user stops it
		s = Robolectric.buildService(SearchResponseService.class, fromWatch((byte) 14)).create().startCommand(0, 1).get();
		assertTrue(ringing(players));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> !ringing(players), 5000));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
