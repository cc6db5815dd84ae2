/*
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * lacks: an in-memory SQLite store of contacts (_id, lookup, display_name), their raw contacts'
 * version and their data rows (mimetype, data1..data4: name, phones with the normalized number in
 * data4), read at content://com.android.contacts/contacts, /raw_contacts, /data and
 * /data/phones/filter/<number>. Read only for the app; a run adds, changes and deletes contacts
 * with the static methods, which notify the contacts' observers. whenVersionAsked has a run act
 * just as the app reads a contact's version, as a user may while a sync reads the contacts.
 */
package com.landevia.sync.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES_FILTER = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
	}

	private static ContactsProvider sInstance;
	private static Application sApp;
	private SQLiteDatabase mDb;
	/** The contact whose version is awaited, and what runs when the app asks it. */
	private static volatile String sAskedId;
	private static volatile Runnable sWhenAsked;

	/** Registers the provider for this run's application (once) and returns it. */
	public static synchronized ContactsProvider install() {
		if (sInstance == null || sApp != RuntimeEnvironment.getApplication()) {
			sInstance = Robolectric.setupContentProvider(ContactsProvider.class,
					ContactsContract.AUTHORITY);
			sApp = RuntimeEnvironment.getApplication();
			sWhenAsked = null;
		}
		return sInstance;
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
				+ " display_name TEXT)");
		mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " contact_id INTEGER, version INTEGER)");
		mDb.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
				+ " data4 TEXT)");
		mDb.execSQL("CREATE VIEW data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
				+ " d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, d.data3 AS data3,"
				+ " d.data4 AS data4, r.contact_id AS contact_id, c.display_name AS display_name,"
				+ " c.lookup AS lookup FROM data_rows d JOIN raw_contacts r ON d.raw_contact_id = r._id"
				+ " JOIN contacts c ON r.contact_id = c._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case RAW_CONTACTS:
			table = "raw_contacts";
			Runnable what = sWhenAsked;
			if (what != null && selectionArgs != null && selectionArgs[0].equals(sAskedId)) {
				sWhenAsked = null;
				what.run();
			}
			break;
		case DATA:
			table = "data";
			break;
		case PHONES_FILTER:
			// the phones whose normalized number is the one asked for
			table = "data";
			selection = "mimetype=? AND data4=?";
			selectionArgs = new String[] { Phone.CONTENT_ITEM_TYPE,
					PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()) };
			break;
		default:
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		Cursor c = mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only: use ContactsProvider.add");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only: use ContactsProvider.change");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only: use ContactsProvider.delete");
	}

	/** Adds a contact with a name and a mobile number; returns its lookup key. */
	public static String add(String name, String number) {
		ContactsProvider p = install();
		ContentValues cv = new ContentValues();
		cv.put("display_name", name);
		long contactId = p.mDb.insert("contacts", null, cv);
		cv.clear();
		cv.put("contact_id", contactId);
		cv.put("version", 1);
		long rawId = p.mDb.insert("raw_contacts", null, cv);
		String lookup = "0r" + rawId;
		cv.clear();
		cv.put("lookup", lookup);
		p.mDb.update("contacts", cv, "_id=?", new String[] { String.valueOf(contactId) });
		p.putData(rawId, name, number);
		p.changed();
		return lookup;
	}

	/** Gives the contact a new name and number; its raw contact's version goes up by one. */
	public static void change(String lookup, String name, String number) {
		ContactsProvider p = install();
		String rawId = p.rawId(lookup);
		p.mDb.execSQL("UPDATE contacts SET display_name=? WHERE lookup=?",
				new Object[] { name, lookup });
		p.mDb.execSQL("UPDATE raw_contacts SET version=version+1 WHERE _id=?",
				new Object[] { rawId });
		p.mDb.delete("data_rows", "raw_contact_id=?", new String[] { rawId });
		p.putData(Long.parseLong(rawId), name, number);
		p.changed();
	}

	public static void delete(String lookup) {
		ContactsProvider p = install();
		String rawId = p.rawId(lookup);
		p.mDb.delete("data_rows", "raw_contact_id=?", new String[] { rawId });
		p.mDb.delete("raw_contacts", "_id=?", new String[] { rawId });
		p.mDb.delete("contacts", "lookup=?", new String[] { lookup });
		p.changed();
	}

	/** Runs what once, just before the app's next read of the contact's raw contact version. */
	public static void whenVersionAsked(String lookup, Runnable what) {
		ContactsProvider p = install();
		Cursor c = p.mDb.rawQuery("SELECT _id FROM contacts WHERE lookup=?", new String[] { lookup });
		c.moveToFirst();
		sAskedId = c.getString(0);
		c.close();
		sWhenAsked = what;
	}

	private String rawId(String lookup) {
		Cursor c = mDb.rawQuery("SELECT r._id FROM raw_contacts r JOIN contacts c"
				+ " ON r.contact_id = c._id WHERE c.lookup=?", new String[] { lookup });
		try {
			if (!c.moveToFirst()) {
				throw new IllegalArgumentException("no contact " + lookup);
			}
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** The raw contact's data rows: its name, and its number as a mobile phone. */
	private void putData(long rawId, String name, String number) {
		putData(rawId, StructuredName.CONTENT_ITEM_TYPE, name, name, null);
		putData(rawId, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_MOBILE),
				PhoneNumberUtils.normalizeNumber(number));
	}

	private void putData(long rawId, String mimetype, String data1, String data2, String data4) {
		ContentValues cv = new ContentValues();
		cv.put("raw_contact_id", rawId);
		cv.put("mimetype", mimetype);
		cv.put("data1", data1);
		cv.put("data2", data2);
		cv.put("data4", data4);
		mDb.insert("data_rows", null, cv);
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
	}
}
