/*
 * Stand-in for the watch ROM's settings provider (content://com.galnovik.setting.providers.SettingProvider/settings),
 * another app's provider that GeakSetting reads and writes. An in-memory SQLite table with one row
 * of the settings columns; install() registers it for a Robolectric run.
 */
package com.landevia.sync.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class RomSettingsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.galnovik.setting.providers.SettingProvider";
	private static final String TABLE = "settings";
	private static final String[] COLUMNS = { "nick_name", "gender", "age", "height", "weight",
			"weatherCitycode", "airCitycode", "airCityStation", "sync_content", "bind_phonenumber" };

	private SQLiteDatabase mDb;

	public static RomSettingsProvider install() {
		return Robolectric.setupContentProvider(RomSettingsProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY");
		ContentValues row = new ContentValues();
		for (String c : COLUMNS) {
			sql.append(", ").append(c).append(" TEXT");
			row.put(c, "");
		}
		mDb.execSQL(sql.append(")").toString());
		mDb.insert(TABLE, null, row);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mDb.query(TABLE, projection, null, null, null, null, null);
	}

	/** The selection names the setting written; the one row takes the values. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (selection == null || !values.containsKey(selection)) {
			return 0;
		}
		return mDb.update(TABLE, values, null, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
