/*
 * Stand-in for the phone's media store, the system provider of authority "media" that
 * Robolectric lacks: its images only (content://media/external/images/media[/<id>]), one SQLite
 * table with the columns the app reads and writes. As the system's does, it derives bucket_id
 * (the lower-cased folder path's hash) and bucket_display_name (the folder's name) from _data.
 * The media store describes files on external storage, so install() also mounts that storage.
 */
package com.landevia.sync.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	/** Mounts external storage and registers a new, empty media store for the app. */
	public static MediaProvider install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Indexes an image file, as the media scanner does for a new file. */
	public static Uri addImage(File file) {
		ContentValues values = new ContentValues();
		values.put(ImageColumns.DATA, file.getAbsolutePath());
		values.put(ImageColumns.DATE_TAKEN, file.lastModified());
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, width INTEGER,"
				+ " height INTEGER, orientation INTEGER DEFAULT 0, datetaken INTEGER,"
				+ " bucket_id INTEGER, bucket_display_name TEXT)");
		return true;
	}

	private static boolean images(Uri uri) {
		return uri.getPathSegments().contains("images");
	}

	/** The id an id uri names, or null. */
	private static String id(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	/** selection, narrowed to the row an id uri names. */
	private static String where(Uri uri, String selection) {
		if (id(uri) == null) {
			return selection;
		}
		return "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	/** selectionArgs, after the id an id uri names. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		String id = id(uri);
		if (id == null) {
			return selectionArgs;
		}
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = id;
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!images(uri)) {
			return null;
		}
		return mDb.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		if (!images(uri)) {
			return null;
		}
		ContentValues values = new ContentValues(initial);
		File folder = new File(values.getAsString(ImageColumns.DATA)).getParentFile();
		values.put(ImageColumns.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
		values.put(ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
		long id = mDb.insert("images", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return images(uri) ? mDb.delete("images", where(uri, selection), args(uri, selectionArgs)) : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return images(uri) ? mDb.update("images", values, where(uri, selection), args(uri, selectionArgs)) : 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
