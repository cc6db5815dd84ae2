package cn.solvodor.indroidsync.contactsms.sms2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The three stores of the SMS2 sync: the phone id / watch id pairs (SmsSyncProvider), the phone's
 * copy of the watch's SMS, and the phone's own SMS (content://sms).
 */
public class SmsDB {

	public static final Uri SMS_URI = Uri.parse("content://sms");

	private static Context sContext;
	private static SmsSyncProvider sSyncSmsDB;
	private static WatchSmsDB sWatchSmsDB;

	/**
	 * Called by SmsModule2 when the app starts; the stores open on first use.
	 */
	static synchronized void init(Context context) {
		sContext = context.getApplicationContext();
		sSyncSmsDB = null;
		sWatchSmsDB = null;
	}

	public SmsSyncProvider getSyncSmsDB() {
		synchronized (SmsDB.class) {
			if (sSyncSmsDB == null) {
				sSyncSmsDB = new SmsSyncProvider(sContext);
			}
			return sSyncSmsDB;
		}
	}

	/** The store opens in the context init gave, else in context's application. */
	public WatchSmsDB getWatchSmsDB(Context context) {
		synchronized (SmsDB.class) {
			if (sWatchSmsDB == null) {
				sWatchSmsDB = new WatchSmsDB(sContext != null ? sContext : context.getApplicationContext());
			}
			return sWatchSmsDB;
		}
	}

	public LocalSmsDB getLocalSmsDB(Context context) {
		return new LocalSmsDB(context);
	}

	/**
	 * The phone's copy of the watch's SMS, one row per watch id, with the fields the watch sends.
	 */
	public static class WatchSmsDB extends SQLiteOpenHelper {
		static final String TABLE = "watch_sms";

		WatchSmsDB(Context context) {
			super(context, "watchsms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (watch_id INTEGER PRIMARY KEY, address TEXT,"
					+ " body TEXT, date INTEGER, date_sent INTEGER, type INTEGER, read INTEGER,"
					+ " error_code INTEGER, thread_id INTEGER, status INTEGER, subject TEXT,"
					+ " service_center TEXT, protocol TEXT, reply_path_present TEXT, seen INTEGER,"
					+ " phone_mac_address TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}

		/** Writes the rows in one transaction; a row replaces the one with its watch id. */
		public void insert(List<ContentValues> rows) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				for (ContentValues row : rows) {
					db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		public void deleteAll() {
			getWritableDatabase().delete(TABLE, null, null);
		}

		public void deleteOneSmsById(int watchId) {
			getWritableDatabase().delete(TABLE, "watch_id=?",
					new String[] { String.valueOf(watchId) });
		}

		public void updateWatchSmsDB(int watchId, int read, int errorCode, int type) {
			ContentValues cv = new ContentValues();
			cv.put("read", read);
			cv.put("error_code", errorCode);
			cv.put("type", type);
			getWritableDatabase().update(TABLE, cv, "watch_id=?",
					new String[] { String.valueOf(watchId) });
		}
	}

	/**
	 * The phone's own SMS, through the system provider content://sms.
	 */
	public static class LocalSmsDB {
		/** The columns sent to the watch. */
		static final String[] COLUMNS = { "_id", "thread_id", "address", "date", "date_sent",
				"protocol", "read", "status", "type", "reply_path_present", "subject", "body",
				"service_center", "error_code", "seen" };

		private final Context mContext;

		LocalSmsDB(Context context) {
			mContext = context;
		}

		/** Every SMS, oldest first. */
		public Cursor queryAll() {
			return mContext.getContentResolver().query(SMS_URI, COLUMNS, null, null, "_id");
		}

		/** Marks every unread SMS from address as read. */
		public void updateRead(String address) {
			ContentValues cv = new ContentValues();
			cv.put("read", 1);
			mContext.getContentResolver().update(SMS_URI, cv, "address=? AND read=0",
					new String[] { address });
		}

		public void deleteOneSmsById(int phoneId) {
			mContext.getContentResolver().delete(SMS_URI, "_id=?",
					new String[] { String.valueOf(phoneId) });
		}
	}
}
