/*
 * Checks the email relay between phone and watch on the channel named by EmailModule.NAME. A
 * change to the email body provider, made with the screen off, is reported to the watch; messages
 * from the watch become local broadcasts, and a local sync request goes to the watch. Two database
 * files sent by the watch lead to a broadcast naming the directory they landed in. The broadcast
 * helper finds each result by polling the recorded broadcasts.
 */
package cn.solvodor.indroidsync.email;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.io.File;
import java.time.Duration;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmailModuleTest {
	private Application app;

	private Intent broadcast(String action) {
		Intent[] found = new Intent[1];
		// Keeps the last matching broadcast and returns null if none arrives within the limit,
		// since the wait's result is not asserted.
		Host.idleUntil(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (action.equals(i.getAction())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	private static Projo message(String message, String reason) {
		Projo p = new DefaultProjo<MessageColumn>(EnumSet.allOf(MessageColumn.class), ProjoType.CMD);
		p.put(MessageColumn.message, message);
		p.put(MessageColumn.reason, reason);
		return p;
	}

	@Test
	public void emailMessagesBothWays() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		final Watch watch = Watch.get();
		assertTrue(Host.connectWatch());

		// The change is reported with the screen off, and the looper then runs 5 seconds ahead
		// before the watch must hold a DATABASE_UPDATED message.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		app.getContentResolver().notifyChange(Uri.parse("content://com.android.email.provider/body"), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Host.idleUntil(() -> !watch.received(EmailModule.NAME).isEmpty(), 5000));
		assertEquals(EmailModule.ACTION_EMAIL_DATABASE_UPDATED,
				watch.received(EmailModule.NAME).get(0).get(MessageColumn.message));

		watch.send(EmailModule.NAME, message(EmailModule.ACTION_EMAIL_SYNC_FAILED, "no account"));
		watch.send(EmailModule.NAME, message(EmailModule.ACTION_EMAIL_DATABASE_UPDATED, null));
		// Each message from the watch comes back as a broadcast of the same action, with reason as
		// an extra.
		assertEquals("no account", broadcast(EmailModule.ACTION_EMAIL_SYNC_FAILED).getStringExtra("reason"));
		assertNotNull(broadcast(EmailModule.ACTION_EMAIL_DATABASE_UPDATED));

		app.sendBroadcast(new Intent(EmailModule.ACTION_EMAIL_SYNC_REQUEST));
		// The local sync request is the second message the watch receives.
		assertTrue(Host.idleUntil(() -> watch.received(EmailModule.NAME).size() == 2, 5000));
		assertEquals(EmailModule.ACTION_EMAIL_SYNC_REQUEST,
				watch.received(EmailModule.NAME).get(1).get(MessageColumn.message));
		watch.sendFile(EmailModule.NAME, EmailModule.DATABASE_NAME, new byte[] { 1 });
		watch.sendFile(EmailModule.NAME, EmailModule.BODY_DATABASE_NAME, new byte[] { 2 });
		// After both database files arrive, the broadcast names the app's files dir joined with
		// NAME.
		assertEquals(new File(app.getFilesDir(), EmailModule.NAME).getPath(),
				broadcast(EmailModule.ACTION_DATABASE_ARRIVED).getStringExtra("db_dir"));
	}

	@Test
	public void watchSyncRequestWithoutRootFails() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		final Watch watch = Watch.get();
		assertTrue(Host.connectWatch());
		// A sync request from the watch is refused with SYNC_FAILED and a fixed reason text.
		watch.send(EmailModule.NAME, message(EmailModule.ACTION_EMAIL_SYNC_REQUEST, null));
		assertTrue(Host.idleUntil(() -> !watch.received(EmailModule.NAME).isEmpty(), 5000));
		Projo answer = watch.received(EmailModule.NAME).get(0);
		assertEquals(EmailModule.ACTION_EMAIL_SYNC_FAILED, answer.get(MessageColumn.message));
		assertEquals("The device's Email can't be sync.", answer.get(MessageColumn.reason));
	}
}
