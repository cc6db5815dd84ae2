/*
 * Stand-in for the phone's SMS store, the system provider content://sms (authority "sms") that
 * Robolectric lacks: one SQLite table with the columns the app reads and writes, the paths
 * content://sms, content://sms/<box> (inbox, sent, ... as the type) and content://sms/[<box>/]<id>,
 * a thread id per address, and a change notice on content://sms after each write.
 */
package com.landevia.sync.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

public class SmsProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
	/** The boxes by their type number. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox",
			"failed", "queued");

	private SQLiteDatabase mDb;

	/** Registers a new, empty SMS store for the app under Robolectric. */
	public static SmsProvider install() {
		return Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
				+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER DEFAULT 1,"
				+ " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
				+ " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
		return true;
	}

	/** The where clause of the rows uri and selection name; args gets its values. */
	private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
		if (selectionArgs != null) {
			Collections.addAll(args, selectionArgs);
		}
		for (String segment : uri.getPathSegments()) {
			int box = BOXES.indexOf(segment);
			where.append(box > 0 ? " AND type=?" : " AND _id=?");
			args.add(box > 0 ? String.valueOf(box) : segment);
		}
		return where.toString();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> args = new ArrayList<String>();
		Cursor c = mDb.query("sms", projection, where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		ContentValues values = new ContentValues(initial);
		List<String> segments = uri.getPathSegments();
		if (!segments.isEmpty() && BOXES.indexOf(segments.get(0)) > 0) {
			values.put("type", BOXES.indexOf(segments.get(0)));
		}
		if (!values.containsKey("date")) {
			values.put("date", System.currentTimeMillis());
		}
		if (!values.containsKey("thread_id")) {
			String address = values.getAsString("address");
			long thread = DatabaseUtils.longForQuery(mDb,
					"SELECT IFNULL((SELECT thread_id FROM sms WHERE address=? LIMIT 1),"
							+ " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
					new String[] { address == null ? "" : address });
			values.put("thread_id", thread);
		}
		long id = mDb.insert("sms", null, values);
		if (id < 0) {
			return null;
		}
		changed();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		int count = mDb.update("sms", values, where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]));
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		int count = mDb.delete("sms", where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]));
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
