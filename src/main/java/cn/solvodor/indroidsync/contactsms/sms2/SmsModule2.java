package cn.solvodor.indroidsync.contactsms.sms2;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.Utils;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The SMS2 module. It sends the phone's SMS to the watch in the SmsColumn2 shape: all of them on
 * syncData or the watch's sms_want_sync_datas_message, the changes since on its
 * sms_want_new_datas. SmsSyncProvider keeps a row per SMS sent (phone id, watch id once the watch
 * answers, and the read/type/error state sent). The watch's batches go to Sms2Transaction.
 */
public class SmsModule2 extends Module {

	private static final String TAG = "SmsModule2";
	public static final String NAME = "SMS2";
	private static final int BATCH_SIZE = 50;

	private Context mContext;
	private Handler mSyncHandler;
	private final SmsDB mSmsDB = new SmsDB();

	public SmsModule2() {
		super(NAME);
	}

	@Override
	protected void onCreate(Context context) {
		mContext = context;
		SmsDB.init(context);
		HandlerThread thread = new HandlerThread("sms2_sync");
		thread.start();
		mSyncHandler = new Handler(thread.getLooper());

		// What Sms2Transaction broadcasts for the watch's requests.
		IntentFilter filter = new IntentFilter();
		filter.addAction("sms_sync_action");
		filter.addAction("sms_want_datas_action");
		filter.addAction("sms_save_power_changed_message_action");
		filter.addAction("sms_phone_have_send_changed_datas_action");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "receive " + action);
				if ("sms_sync_action".equals(action)) {
					syncData();
				} else if ("sms_phone_have_send_changed_datas_action".equals(action)) {
					// The watch has changes: ask for them.
					ArrayList<Projo> list = new ArrayList<Projo>();
					list.add(newProjo("sms_want_new_datas"));
					send(list);
				} else {
					sync(false);
				}
			}
		}, filter);
	}

	@Override
	protected Transaction createTransaction() {
		return new Sms2Transaction();
	}

	/**
	 * Sends all the phone's SMS, then broadcasts ACTION_SMS_SYNC_FINISHED with state 1, or 0
	 * when it could not be sent.
	 */
	@Override
	public void syncData() {
		sync(true);
	}

	private void sync(final boolean all) {
		mSyncHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean ok = DefaultSyncManager.isConnect() && (all ? sendAll() : sendChanges());
				Log.i(TAG, (all ? "sync" : "changes") + " sent: " + ok);
				if (all) {
					Intent intent = new Intent(Utils.ACTION_SMS_SYNC_FINISHED);
					intent.putExtra("state", ok ? 1 : 0);
					mContext.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * The first batch is tagged sms_insert_all_tag, so that the watch first clears its copy; the
	 * sync rows start again from the SMS sent.
	 */
	private boolean sendAll() {
		SmsSyncProvider syncDB = mSmsDB.getSyncSmsDB();
		syncDB.deleteAll();
		ArrayList<Projo> batch = new ArrayList<Projo>();
		String tag = "sms_insert_all_tag";
		String address = phoneAddress();
		Cursor c = mSmsDB.getLocalSmsDB(mContext).queryAll();
		try {
			while (c.moveToNext()) {
				syncDB.insert(syncRow(c));
				batch.add(toProjo(c, tag, -1, address));
				if (batch.size() == BATCH_SIZE) {
					if (!send(batch)) {
						return false;
					}
					batch = new ArrayList<Projo>();
					tag = "sms_insert_tag";
				}
			}
		} finally {
			c.close();
		}
		return batch.isEmpty() || send(batch);
	}

	/**
	 * Compares the phone's SMS with the sync rows: a new SMS is sent as sms_insert_tag, one whose
	 * read, type or error code changed as sms_update_tag with its watch id, and a row whose SMS
	 * is gone as sms_delete_tag.
	 */
	private boolean sendChanges() {
		SmsSyncProvider syncDB = mSmsDB.getSyncSmsDB();
		// phone id -> {read, type, error code, watch id}
		HashMap<Integer, int[]> rows = new HashMap<Integer, int[]>();
		Cursor s = syncDB.queryAll();
		while (s.moveToNext()) {
			rows.put(s.getInt(0), new int[] { s.getInt(1), s.getInt(6), s.getInt(3), s.getInt(4) });
		}
		s.close();

		ArrayList<Projo> inserts = new ArrayList<Projo>();
		ArrayList<Projo> updates = new ArrayList<Projo>();
		ArrayList<Projo> deletes = new ArrayList<Projo>();
		String address = phoneAddress();
		Cursor c = mSmsDB.getLocalSmsDB(mContext).queryAll();
		try {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				int read = c.getInt(c.getColumnIndex("read"));
				int type = c.getInt(c.getColumnIndex("type"));
				int error = c.getInt(c.getColumnIndex("error_code"));
				int[] row = rows.remove(id);
				if (row == null) {
					syncDB.insert(syncRow(c));
					inserts.add(toProjo(c, "sms_insert_tag", -1, address));
				} else if (row[0] != read || row[1] != type || row[2] != error) {
					updates.add(toProjo(c, "sms_update_tag", row[3], address));
					// These also clear the watch id until the watch's update_response_tag.
					syncDB.updateRead(read, id);
					syncDB.updateType(type, id);
					syncDB.updateError(error, id);
				}
			}
		} finally {
			c.close();
		}
		for (Map.Entry<Integer, int[]> gone : rows.entrySet()) {
			if (gone.getValue()[3] != -1) {
				Projo p = newProjo("sms_delete_tag");
				p.put(SmsColumn2.phone_id, gone.getKey());
				p.put(SmsColumn2.watch_id, gone.getValue()[3]);
				deletes.add(p);
			}
			syncDB.deleteOneSms(gone.getKey());
		}
		return sendInBatches(inserts) && sendInBatches(updates) && sendInBatches(deletes);
	}

	private boolean sendInBatches(ArrayList<Projo> list) {
		for (int i = 0; i < list.size(); i += BATCH_SIZE) {
			if (!send(new ArrayList<Projo>(list.subList(i, Math.min(list.size(), i + BATCH_SIZE))))) {
				return false;
			}
		}
		return true;
	}

	private boolean send(ArrayList<Projo> list) {
		return DefaultSyncManager.getDefault().request(new Config(NAME), list) == 0;
	}

	private static Projo newProjo(String tag) {
		Projo p = new DefaultProjo<SmsColumn2>(EnumSet.allOf(SmsColumn2.class), ProjoType.DATA);
		p.put(SmsColumn2.tag, tag);
		return p;
	}

	private static ContentValues syncRow(Cursor c) {
		ContentValues values = new ContentValues();
		values.put(SmsSyncDatabaseHelper.SmsColumns.phone_id, c.getInt(c.getColumnIndex("_id")));
		values.put(SmsSyncDatabaseHelper.SmsColumns.read, c.getInt(c.getColumnIndex("read")));
		values.put(SmsSyncDatabaseHelper.SmsColumns.type, c.getInt(c.getColumnIndex("type")));
		values.put(SmsSyncDatabaseHelper.SmsColumns.error_code,
				c.getInt(c.getColumnIndex("error_code")));
		return values;
	}

	/** One SMS in the shape Sms2Transaction reads; address is the phone's (phoneAddress). */
	private static Projo toProjo(Cursor c, String tag, int watchId, String address) {
		Projo p = newProjo(tag);
		p.put(SmsColumn2.phone_id, c.getInt(c.getColumnIndex("_id")));
		p.put(SmsColumn2.watch_id, watchId);
		p.put(SmsColumn2.errorcode, c.getInt(c.getColumnIndex("error_code")));
		p.put(SmsColumn2.read, c.getInt(c.getColumnIndex("read")));
		p.put(SmsColumn2.date, String.valueOf(c.getLong(c.getColumnIndex("date"))));
		p.put(SmsColumn2.address, c.getString(c.getColumnIndex("address")));
		String body = c.getString(c.getColumnIndex("body"));
		p.put(SmsColumn2.body, body == null ? "" : body);
		p.put(SmsColumn2.type, c.getInt(c.getColumnIndex("type")));
		p.put(SmsColumn2.threadid, String.valueOf(c.getInt(c.getColumnIndex("thread_id"))));
		p.put(SmsColumn2.subject, c.getString(c.getColumnIndex("subject")));
		p.put(SmsColumn2.status, String.valueOf(c.getInt(c.getColumnIndex("status"))));
		p.put(SmsColumn2.phone_mac_address, address);
		p.put(SmsColumn2.service_center, c.getString(c.getColumnIndex("service_center")));
		p.put(SmsColumn2.data_send, String.valueOf(c.getLong(c.getColumnIndex("date_sent"))));
		p.put(SmsColumn2.protocol, c.getString(c.getColumnIndex("protocol")));
		p.put(SmsColumn2.send, String.valueOf(c.getInt(c.getColumnIndex("seen"))));
		p.put(SmsColumn2.reply_path_present, c.getString(c.getColumnIndex("reply_path_present")));
		return p;
	}

	/** The phone's Bluetooth address, which tells the watch whose SMS these are. */
	private static String phoneAddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			return adapter == null ? null : adapter.getAddress();
		} catch (SecurityException e) {
			return null;
		}
	}
}
