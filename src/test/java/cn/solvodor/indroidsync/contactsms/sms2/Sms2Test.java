/*
 * Tests two-way SMS syncing over the SMS2 channel. Phone messages are inserted into the shadow SMS
 * provider and sent to the watch as tagged items; the watch's replies pair each phone_id with a
 * watch_id in a sync table, and later changes go out as insert, update and delete items. In the
 * other direction, the watch's batches fill a watch_sms table and mark phone messages read or
 * delete them. Helpers turn tables and received items into space-separated strings, so each check
 * is one string comparison, and every wait shares a limit of 10000.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import cn.solvodor.indroidsync.Utils;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.SmsProvider;
import com.landevia.sync.host.Watch;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Sms2Test {
	private Application app;
	private Watch watch;
	/** What the app broadcast: the sync-finished states and the progress steps. */
	private final StringBuilder finished = new StringBuilder();
	/**
	 * Each progress broadcast adds its tag, total and current step; a missing tag prints as null
	 * and missing sizes as 0.
	 */
	private final StringBuilder progress = new StringBuilder();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		assertTrue(Host.connectWatch());
		// Registered before each test body runs, so broadcasts from the whole test are recorded.
		IntentFilter filter = new IntentFilter(Utils.ACTION_SMS_SYNC_FINISHED);
		filter.addAction("sms_show_processbar_action");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				if (Utils.ACTION_SMS_SYNC_FINISHED.equals(i.getAction())) {
					// -1 marks a broadcast without a state extra.
					finished.append(i.getIntExtra("state", -1)).append(' ');
				} else {
					progress.append(i.getStringExtra("tag") + " " + i.getIntExtra("totle_size", 0) + " "
							+ i.getIntExtra("now_size", 0) + " ");
				}
			}
		}, filter);
	}

	@Test
	public void syncSendsPhoneSmsAndKeepsWatchIds() {
		final int a = sms("inbox", "10086", "one");
		final int b = sms("sent", "10010", "two");
		Utils.syncSms(app);
		List<Projo> got = awaitSms2(2);
		// Both go out as full-load items with watch_id -1, since no pairing exists yet.
		assertEquals("sms_insert_all_tag:" + a + ":-1:one sms_insert_all_tag:" + b + ":-1:two ",
				summary(got, 0));
		// The second message came from the sent box and carries type 2.
		assertEquals(2, got.get(1).get("type"));
		waitFor(() -> finished.toString().equals("1 "));
		watch.send("SMS2", item("response_phone", "phone_id", a, "watch_id", 101),
				item("response_phone", "phone_id", b, "watch_id", 102));
		// The response_phone replies fill the sync table: a paired with 101, b with 102.
		waitFor(() -> pairs().equals(a + ":101 " + b + ":102 "));

		// a is read, b deleted, c new: the watch asks for the changes
		ContentValues read = new ContentValues();
		read.put("read", 1);
		app.getContentResolver().update(Uri.parse("content://sms/" + a), read, null, null);
		app.getContentResolver().delete(Uri.parse("content://sms/" + b), null, null);
		final int c = sms("inbox", "10086", "three");
		watch.send("SMS2", item("sms_want_new_datas"));
		got = awaitSms2(5);
		// Items 2 to 4: c as a new insert, a as an update with its watch id, and b as a delete
		// with its watch id and no body.
		assertEquals("sms_insert_tag:" + c + ":-1:three sms_update_tag:" + a + ":101:one "
				+ "sms_delete_tag:" + b + ":102:null ", summary(got, 2));
		assertEquals(1, got.get(3).get("read"));
		// the watch's ids after the update; an item without ids is skipped
		watch.send("SMS2", item("update_response_tag", "phone_id", a, "watch_id", 101),
				item("update_response_tag", "phone_id", c));
		// a keeps 101; c's reply has no watch_id, so c stays at -1, and b's pair is gone after its
		// delete.
		waitFor(() -> pairs().equals(a + ":101 " + c + ":-1 "));

		watch.send("SMS2", item("sms_phone_have_send_changed_datas"));
		// When the watch reports that the changes were sent, the phone asks for new data in turn.
		assertEquals("sms_want_new_datas", awaitSms2(6).get(5).get("tag"));
		watch.send("SMS2", item("sms_want_sync_datas_message"));
		// A sync-all request resends the phone's current messages, a and c, as full-load items
		// with watch_id -1.
		assertEquals("sms_insert_all_tag:" + a + ":-1:one sms_insert_all_tag:" + c + ":-1:three ",
				summary(awaitSms2(8), 6));
	}

	@Test
	public void watchBatchesApplyOnPhone() {
		watch.send("SMS2", watchSms("sms_insert_tag", 7, "hi", 0), watchSms("sms_insert_tag", 8, "yo", 0));
		// Two items give steps 0 and 1 of 2, followed by a last broadcast with an empty tag and
		// sizes of -1.
		waitFor(() -> progress.toString().equals("insert_watch_tag 2 0 insert_watch_tag 2 1  -1 -1 "));
		assertEquals("7:0:hi 8:0:yo ", watchCopy());
		watch.send("SMS2", watchSms("sms_update_tag", 7, "hi", 1));
		waitFor(() -> watchCopy().equals("7:1:hi 8:0:yo "));
		watch.send("SMS2", item("sms_delete_tag", "watch_id", 8));
		waitFor(() -> watchCopy().equals("7:1:hi "));
		watch.send("SMS2", watchSms("sms_insert_all_tag", 9, "new", 0));
		// An insert_all batch replaces the watch copy, leaving only 9.
		waitFor(() -> watchCopy().equals("9:0:new "));

		// the phone's own SMS: read by address, and deleted by the watch id paired with it
		final int a = sms("inbox", "10086", "x");
		final int b = sms("inbox", "10086", "y");
		final int c = sms("inbox", "10010", "z");
		SmsSyncProvider syncDB = new SmsDB().getSyncSmsDB();
		ContentValues pair = new ContentValues();
		pair.put("phone_id", c);
		syncDB.insert(pair);
		// Pairs c with watch id 55 by hand, the way a watch reply would.
		syncDB.updateWatchId(c, 55);
		watch.send("SMS2", item("send_read", "address", "10086"));
		// Only messages from 10086 are marked read; c stays unread.
		waitFor(() -> local().equals(a + ":1 " + b + ":1 " + c + ":0 "));
		watch.send("SMS2", item("watch_delete_sms_action", "watch_id", 55));
		// The delete names the watch id, and the phone removes c through its pairing.
		waitFor(() -> local().equals(a + ":1 " + b + ":1 "));
	}

	@Test
	public void batchWithUnknownTagIsIgnored() {
		// The unknown tag is dropped, and the batch after it is still applied.
		watch.send("SMS2", watchSms("sms_unknown_tag", 6, "lost", 0));
		watch.send("SMS2", watchSms("sms_insert_tag", 7, "hi", 0));
		waitFor(() -> watchCopy().equals("7:0:hi "));
	}

	private int sms(String box, String address, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		// Returns the new row's id, parsed from the URI the insert returned.
		return (int) ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://sms/" + box), v));
	}

	private static Projo item(String tag, Object... keyValues) {
		// Fields are put by string name; keyValues must alternate a String key and its value.
		Projo p = new DefaultProjo<SmsColumn2>(null, ProjoType.DATA);
		p.put(SmsColumn2.tag, tag);
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put((String) keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	/** An SMS of the watch with every field the phone parses; id is its own id. */
	private static Projo watchSms(String tag, int id, String body, int read) {
		// phone_id and watch_id both take id; every other field has a fixed value.
		return item(tag, "phone_id", id, "watch_id", id, "errorcode", 0, "read", read, "date", "1400000000000",
				"address", "10086", "body", body, "type", 1, "threadid", "1", "status", "-1",
				"data_send", "0", "send", "1");
	}

	private static void waitFor(Callable<Boolean> condition) {
		assertTrue(Host.idleUntil(condition, 10000));
	}

	private List<Projo> awaitSms2(final int n) {
		waitFor(() -> watch.received("SMS2").size() >= n);
		return watch.received("SMS2");
	}

	private static String summary(List<Projo> items, int from) {
		StringBuilder s = new StringBuilder();
		for (Projo p : items.subList(from, items.size())) {
			// Fields an item lacks print as null, such as the body of a delete.
			s.append(p.get("tag") + ":" + p.get("phone_id") + ":" + p.get("watch_id") + ":" + p.get("body") + " ");
		}
		return s.toString();
	}

	private static String rows(Cursor c) {
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int k = 0; k < c.getColumnCount(); k++) {
				// Columns are joined by ':' and each row ends with a space, so an empty cursor
				// gives an empty string; the cursor is closed afterwards.
				s.append(c.getString(k)).append(k + 1 < c.getColumnCount() ? ":" : " ");
			}
		}
		c.close();
		return s.toString();
	}

	private String pairs() {
		return rows(new SmsDB().getSyncSmsDB().query(null, new String[] { "phone_id", "watch_id" }, null, null, null));
	}

	private String watchCopy() {
		// Ordered by watch_id, so the string does not depend on insert order.
		return rows(new SmsDB().getWatchSmsDB(app).getReadableDatabase().query("watch_sms",
				new String[] { "watch_id", "read", "body" }, null, null, null, null, "watch_id"));
	}

	private String local() {
		return rows(app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id", "read" },
				null, null, "_id"));
	}
}
