package cn.solvodor.indroidsync.contactsms.contacts.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

/**
 * The two stores of the contact sync: the phone's contacts (the system contacts provider, read
 * only) and the sync table, one row per contact sent to the watch with its lookup key on the
 * phone and on the watch ("" until the watch answers), the raw contact version sent, and
 * sync_delete = 1 for a delete the watch still has to get.
 */
public class OperateDB {
	private static SyncDB sSyncDB;

	/**
	 * Opens the sync table of the application that context belongs to; later calls share it.
	 */
	public static synchronized SyncDB getContactSyncProvider(Context context) {
		Context app = context.getApplicationContext();
		if (sSyncDB == null || sSyncDB.mContext != app) {
			sSyncDB = new SyncDB(app);
		}
		return sSyncDB;
	}

	public ContactDB getContactDB(Context context) {
		return new ContactDB(context.getContentResolver());
	}

	public SyncDB getSyncDB(Context context) {
		return getContactSyncProvider(context);
	}

	/**
	 * The phone's contacts.
	 */
	public static class ContactDB {
		private final ContentResolver mResolver;

		ContactDB(ContentResolver resolver) {
			mResolver = resolver;
		}

		/** Every contact: _id and lookup. */
		public Cursor queryAllDB() {
			return mResolver.query(Contacts.CONTENT_URI,
					new String[] { Contacts._ID, Contacts.LOOKUP_KEY }, null, null, null);
		}

		public int getLocalCursorId(Cursor cursor) {
			return cursor.getInt(cursor.getColumnIndex(Contacts._ID));
		}

		public String getLocalCursorLookupKey(Cursor cursor) {
			return cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		}

		/** The contact with this lookup key; _id is column 0. */
		public Cursor queryLocalContactId(String lookupKey) {
			return mResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
					Contacts.LOOKUP_KEY + "=?", new String[] { lookupKey }, null);
		}

		/** The version of the contact's raw contacts, in column 0. */
		public Cursor queryRawContactVersion(int contactId) {
			return mResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.VERSION },
					RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) },
					null);
		}
	}

	/**
	 * The sync table.
	 */
	public static class SyncDB extends SQLiteOpenHelper {
		private static final String TABLE = "contact_sync";
		private static final String PHONE_KEY = "_phone_lookup_key";
		private static final String WATCH_KEY = "_watch_lookup_key";
		private static final String VERSION = "_version";
		private static final String DELETE = "sync_delete";

		private final Context mContext;

		SyncDB(Context context) {
			super(context, "contactsync.db", null, 1);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ PHONE_KEY + " TEXT, " + WATCH_KEY + " TEXT, " + VERSION + " INTEGER, "
					+ DELETE + " INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public Cursor queryAllDB() {
			return getWritableDatabase().query(TABLE, null, null, null, null, null, null);
		}

		public Cursor querySyncContactByPhoneKey(String phoneKey) {
			return getWritableDatabase().query(TABLE, null, PHONE_KEY + "=?",
					new String[] { phoneKey }, null, null, null);
		}

		public void deleteAll() {
			getWritableDatabase().delete(TABLE, null, null);
		}

		public void insertDB(String phoneKey, String watchKey, int version) {
			ContentValues cv = new ContentValues();
			cv.put(PHONE_KEY, phoneKey);
			cv.put(WATCH_KEY, watchKey);
			cv.put(VERSION, version);
			getWritableDatabase().insert(TABLE, null, cv);
		}

		public void updateContactByPhoneKey(String phoneKey, String watchKey, int version) {
			ContentValues cv = new ContentValues();
			cv.put(WATCH_KEY, watchKey);
			cv.put(VERSION, version);
			getWritableDatabase().update(TABLE, cv, PHONE_KEY + "=?", new String[] { phoneKey });
		}

		public void deleteSyncContactByPhonekey(String phoneKey) {
			getWritableDatabase().delete(TABLE, PHONE_KEY + "=?", new String[] { phoneKey });
		}

		/**
		 * A delete that did not reach the watch: the contact's row stays with no watch key and
		 * sync_delete = 1, so the next round of watch-needed data sends it again.
		 */
		public void addDeleteFailedDatas(String phoneKey) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(TABLE, PHONE_KEY + "=?", new String[] { phoneKey });
			ContentValues cv = new ContentValues();
			cv.put(PHONE_KEY, phoneKey);
			cv.put(WATCH_KEY, "");
			cv.put(VERSION, -1);
			cv.put(DELETE, 1);
			db.insert(TABLE, null, cv);
		}
	}
}
