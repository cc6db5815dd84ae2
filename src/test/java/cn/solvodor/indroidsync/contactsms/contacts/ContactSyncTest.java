/*
 * Exercises contact syncing from phone to watch: contacts go into a fake contacts provider,
 * ContactSyncService is started as the system would start it, and the tests read the CONTACT
 * messages the watch received, grouped by tag. A full load sends every contact as
 * to_watch_insert_all; the watch answers with its own key per contact, the sync database stores
 * it, and later changes go out as inserts, updates and deletes carrying those keys. The tests
 * cover the delayed change round, the manual sync button, contacts changing while a round reads
 * them, and a resend once the link returns. setUp does not connect the watch, so each test chooses
 * when the link exists.
 */
package cn.solvodor.indroidsync.contactsms.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.solvodor.indroidsync.Utils;
import cn.solvodor.indroidsync.contactsms.contacts.phone.ContactSyncService;
import cn.solvodor.indroidsync.contactsms.contacts.provider.OperateDB;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import com.landevia.sync.R;
import com.landevia.sync.host.ContactsProvider;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;
import com.landevia.sync.ui.SyncInfoActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
	private Application app;
	private Watch watch;
	/**
	 * Phone keys the provider returned for the two contacts every test starts with; received items
	 * are matched against them through phonekey.
	 */
	private String zhang, li;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		zhang = ContactsProvider.add("张三", "138 0000 0001");
		li = ContactsProvider.add("Li Lei", "13800000002");
	}

	/** The service ContactModule started, brought up as the system would. */
	private void startService() {
		Intent started;
		// Skips starts of other services and fails the test if the queue runs out before a
		// ContactSyncService start.
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("ContactModule started no ContactSyncService", started);
		} while (!ContactSyncService.class.getName().equals(started.getComponent().getClassName()));
		// The controller is not kept, so each test starts the service only once.
		Robolectric.buildService(ContactSyncService.class, started).create().startCommand(0, 1);
	}

	private List<Projo> items(String tag) {
		List<Projo> found = new ArrayList<Projo>();
		for (Projo p : watch.received("CONTACT")) {
			if (tag.equals(p.get(ContactColumn.tag))) {
				found.add(p);
			}
		}
		return found;
	}

	private List<Projo> await(final String tag, final int n) {
		// Returns every item with the tag, which may be more than n by the time the wait ends.
		assertTrue("no " + tag, Host.idleUntil(() -> items(tag).size() >= n, 10000));
		return items(tag);
	}

	private String watchKey(String phoneKey) {
		Cursor c = new OperateDB().getSyncDB(app).querySyncContactByPhoneKey(phoneKey);
		// Null when the sync database has no row for the phone key yet.
		String key = c.moveToFirst() ? c.getString(c.getColumnIndex("_watch_lookup_key")) : null;
		c.close();
		return key;
	}

	/** The watch answers the full load with its own keys for both contacts. */
	private void fullLoadAnswered() {
		await("to_watch_insert_all", 2);
		// Both replies go in one send; waiting for li's stored key makes sure the keys are saved
		// before the caller changes any contact.
		watch.send("CONTACT", reply(zhang, "w-zhang"), reply(li, "w-li"));
		assertTrue(Host.idleUntil(() -> "w-li".equals(watchKey(li)), 5000));
	}

	private static Projo reply(String phoneKey, String watchKey) {
		Projo p = new DefaultProjo<ContactColumn>(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
		p.put(ContactColumn.phonekey, phoneKey);
		p.put(ContactColumn.watchkey, watchKey);
		return p;
	}

	@Test
	public void fullLoadReachesWatch() {
		assertTrue(Host.connectWatch());
		startService();
		List<Projo> all = await("to_watch_insert_all", 2);
		assertEquals(2, all.size());
		assertEquals(zhang, all.get(0).get(ContactColumn.phonekey));
		assertEquals(li, all.get(1).get(ContactColumn.phonekey));
		// Each item carries the Bluetooth address of the phone's default adapter.
		assertEquals(BluetoothAdapter.getDefaultAdapter().getAddress(), all.get(0).get(ContactColumn.address));
		// each contact's own card, under its own key
		assertTrue(((String) all.get(0).get(ContactColumn.onevcard)).contains("138 0000 0001"));
		assertTrue(((String) all.get(1).get(ContactColumn.onevcard)).contains("13800000002"));
	}

	@Test
	public void addChangeDeleteReachWatch() {
		assertTrue(Host.connectWatch());
		startService();
		fullLoadAnswered();
		String wang = ContactsProvider.add("Wang Wu", "13800000003");
		ContactsProvider.change(zhang, "张三丰", "13800000009");
		ContactsProvider.delete(li);
		// the service waits a second after the last change
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		// Three changes made within the delay yield exactly one insert, one update and one delete,
		// as the counts below check.
		Projo insert = await("to_watch_insert", 1).get(0);
		assertEquals(wang, insert.get(ContactColumn.phonekey));
		assertTrue(((String) insert.get(ContactColumn.onevcard)).contains("FN:Wang Wu"));
		Projo update = await("to_watch_update", 1).get(0);
		assertEquals(zhang, update.get(ContactColumn.phonekey));
		// The update and the delete carry the watch keys stored by fullLoadAnswered.
		assertEquals("w-zhang", update.get(ContactColumn.watchkey));
		assertTrue(((String) update.get(ContactColumn.onevcard)).contains("TEL;CELL:13800000009"));
		Projo delete = await("to_watch_delete", 1).get(0);
		assertEquals(li, delete.get(ContactColumn.phonekey));
		assertEquals("w-li", delete.get(ContactColumn.watchkey));
		assertEquals(1, items("to_watch_insert").size());
		assertEquals(1, items("to_watch_update").size());
		assertEquals(1, items("to_watch_delete").size());
	}

	@Test
	public void syncNowRunsARoundEachTap() {
		assertTrue(Host.connectWatch());
		startService();
		fullLoadAnswered();
		SyncInfoActivity screen = Robolectric.buildActivity(SyncInfoActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.check_sync_contact)).setChecked(true);
		TextView state = (TextView) screen.findViewById(R.id.text_contact_state);
		// Each tap must bring the state text back to sync_status before the next; the first round
		// has no change to send, the second sends zhang's new number.
		for (int tap = 1; tap <= 2; tap++) {
			if (tap == 2) {
				ContactsProvider.change(zhang, "张三丰", "13800000009");
			}
			screen.findViewById(R.id.btn_sync).performClick();
			assertTrue(Host.idleUntil(() -> screen.getString(R.string.sync_status).equals(
					state.getText().toString()), 5000));
		}
		Projo update = await("to_watch_update", 1).get(0);
		assertTrue(((String) update.get(ContactColumn.onevcard)).contains("TEL;CELL:13800000009"));
	}

	private long roundsDone() {
		// Counts finished rounds by the ACTION_CONTACT_SYNC_FINISHED broadcasts recorded so far.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> Utils.ACTION_CONTACT_SYNC_FINISHED.equals(i.getAction())).count();
	}

	@Test
	public void contactDeletedAsTheFullLoadReadsItLeavesTheRestSent() {
		assertTrue(Host.connectWatch());
		// Li Lei is deleted as the full load reads his version
		ContactsProvider.whenVersionAsked(li, () -> ContactsProvider.delete(li));
		startService();
		List<Projo> all = await("to_watch_insert_all", 1);
		// The await returns once one item is there; the size check confirms li did not join it, so
		// only zhang reached the watch.
		assertEquals(1, all.size());
		assertEquals(zhang, all.get(0).get(ContactColumn.phonekey));
	}

	@Test
	public void contactsChangingAsARoundReadsThemLeaveItsUpdateSent() {
		assertTrue(Host.connectWatch());
		startService();
		await("to_watch_insert_all", 2);
		// Waits for the first round to end, so the changes below fall into a later round.
		assertTrue(Host.idleUntil(() -> roundsDone() >= 1, 10000));
		// one added as the round reads another's version waits for the next round
		String wang = ContactsProvider.add("Wang Wu", "13800000003");
		ContactsProvider.whenVersionAsked(wang, () -> ContactsProvider.add("赵六", "13800000004"));
		ContactsProvider.change(zhang, "张三丰", "13800000009");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The update for zhang still goes out although a contact was added during the read.
		assertEquals(zhang, await("to_watch_update", 1).get(0).get(ContactColumn.phonekey));
		// one deleted as the round reads its version
		ContactsProvider.whenVersionAsked(wang, () -> ContactsProvider.delete(wang));
		ContactsProvider.change(zhang, "张三", "13800000001");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The second update holds zhang's restored number, so deleting a contact during the read
		// did not stop it.
		assertTrue(((String) await("to_watch_update", 2).get(1).get(ContactColumn.onevcard)).contains("13800000001"));
	}

	@Test
	public void failedSendIsRetriedWhenLinkReturns() {
		// No connectWatch before the start, so the first round runs without a link.
		startService();
		// the service's first round (full load, then changes) finds no link
		assertTrue(Host.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> Utils.ACTION_CONTACT_SYNC_FINISHED.equals(i.getAction())), 5000));
		assertTrue(Host.connectWatch());
		// Once connected, both contacts are resent as send_watch_need_contacts, zhang then li,
		// each with delete 0 and a full card.
		List<Projo> resent = await("send_watch_need_contacts", 2);
		assertEquals(zhang, resent.get(0).get(ContactColumn.phonekey));
		assertEquals(li, resent.get(1).get(ContactColumn.phonekey));
		assertEquals(0, resent.get(1).get(ContactColumn.delete));
		assertTrue(((String) resent.get(1).get(ContactColumn.onevcard)).contains("FN:Li Lei"));
		// The reconnect resends through send_watch_need_contacts and sends no full-load items.
		assertEquals(0, items("to_watch_insert_all").size());
	}
}
