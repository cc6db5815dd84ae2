/*
 * Tests the kit that carries app messages between phone and watch. Apps reach it by broadcast and
 * read its state through a content provider; watch messages come back as a dialog, a vibration and
 * a rebroadcast. setUp leaves the watch unconnected, so each test decides when the link comes up.
 */
package com.landevia.kit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import cn.solvodor.indroidsync.data.Projo;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KitTest {
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
	}

	/**
	 * Reads the first column of the provider's first row at path as an int.
	 */
	private int query(String path) {
		Cursor c = app.getContentResolver().query(
				Uri.parse("content://com.landevia.kit.provider/" + path), null, null, null, null);
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}

	private void sendDefault() {
		// Sets the shock flag but never the tang flag.
		app.sendBroadcast(new Intent(Constants.ACTION_SEND_DEFAULT_MSG)
				.putExtra(Constants.COL_DEFAULT_MSG_TITLE, "Mail")
				.putExtra(Constants.COL_DEFAULT_MSG_MESSAGE, "2 new")
				.putExtra(Constants.COL_DEFAULT_MSG_APP_NAME, "Mailer")
				.putExtra(Constants.COL_DEFAULT_MSG_IS_SHOCK, true));
		// Lets the broadcast receivers run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appMessagesReachTheWatch() {
		assertTrue(Host.connectWatch());
		// Connected, the provider reports 12 and 1; unconnected, 10 and 0.
		assertEquals(12, query("connect_state"));
		assertEquals(1, query("kit_support"));
		sendDefault();
		app.sendBroadcast(new Intent(Constants.ACTION_SEND_CUSTOM_MSG)
				.putExtra(Constants.COL_CUSTOM_MSG_ACTION, "com.example.NOTE")
				.putExtra(Constants.COL_CUSTOM_MSG_MESSAGE, "hello"));
		// Both broadcasts arrive as two messages, in the order sent.
		assertTrue(Host.idleUntil(() -> watch.received(KitModule.KIT).size() == 2, 5000));
		List<Projo> got = watch.received(KitModule.KIT);
		KitProjo msg = (KitProjo) got.get(0);
		assertEquals(KitCmds.CMD_SEND_DEFAULT_MSG, msg.getCode());
		assertEquals("Mail", msg.get(KitCmds.COL_DEFAULT_MSG_TITLE));
		assertEquals("2 new", msg.get(KitCmds.COL_DEFAULT_MSG_MESSAGE));
		assertEquals("Mailer", msg.get(KitCmds.COL_DEFAULT_MSG_APP_NAME));
		assertEquals(true, msg.get(KitCmds.COL_DEFAULT_MSG_IS_SHOCK));
		// The tang flag, absent from the broadcast, reaches the watch as false.
		assertEquals(false, msg.get(KitCmds.COL_DEFAULT_MSG_IS_TANG));
		KitProjo custom = (KitProjo) got.get(1);
		assertEquals(KitCmds.CMD_SEND_CUSTOM_MSG, custom.getCode());
		assertEquals("com.example.NOTE", custom.get(KitCmds.COL_CUSTOM_MSG_ACTION));
		assertEquals("hello", custom.get(KitCmds.COL_CUSTOM_MSG_MESSAGE));
	}

	@Test
	public void appMessageWithoutLink() {
		sendDefault();
		assertEquals(10, query("connect_state"));
		assertEquals(0, query("kit_support"));
		// A message broadcast before the link came up is not delivered afterwards.
		assertTrue(Host.connectWatch());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(watch.received(KitModule.KIT).isEmpty());
	}

	@Test
	public void watchMessagesShowAndRebroadcast() {
		assertTrue(Host.connectWatch());
		KitProjo msg = new KitProjo(KitCmds.CMD_SEND_DEFAULT_MSG);
		msg.put(KitCmds.COL_DEFAULT_MSG_TITLE, "Reminder");
		msg.put(KitCmds.COL_DEFAULT_MSG_MESSAGE, "Stand up");
		msg.put(KitCmds.COL_DEFAULT_MSG_APP_NAME, "Watch");
		msg.put(KitCmds.COL_DEFAULT_MSG_IS_SHOCK, true);
		msg.put(KitCmds.COL_DEFAULT_MSG_IS_TANG, true);
		KitProjo custom = new KitProjo(KitCmds.CMD_SEND_CUSTOM_MSG);
		custom.put(KitCmds.COL_CUSTOM_MSG_ACTION, "com.example.FROM_WATCH");
		custom.put(KitCmds.COL_CUSTOM_MSG_MESSAGE, "pong");
		// Both messages go in one send; the custom one comes back as a broadcast carrying its
		// action and a "message" extra.
		watch.send(KitModule.KIT, msg, custom);
		assertTrue(Host.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.example.FROM_WATCH".equals(i.getAction())
						&& "pong".equals(i.getStringExtra("message"))), 5000));
		// The default message shows as an alert with its title and text and vibrates for 1000 ms.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Reminder", shadowOf(dialog).getTitle().toString());
		assertEquals("Stand up", shadowOf(dialog).getMessage().toString());
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
	}
}
