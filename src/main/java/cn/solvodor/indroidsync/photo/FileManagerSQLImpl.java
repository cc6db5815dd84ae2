/*
 * SQLite helper over filemanager.db, version 1. It keeps five path tables (archives, apk,
 * documents, video, favourites) that share one schema of _id, path and folder_id, plus a
 * statistics table of fifteen integer totals. The public per-table methods only choose a table
 * name and delegate to the private byPath, list, insert and delete helpers. Every helper goes
 * through getWritableDatabase, so when the file does not exist yet, the first call of any of them
 * runs onCreate. Cursors returned here belong to the caller to close.
 */
package cn.solvodor.indroidsync.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The file manager's own tables: archives, apks, documents and videos the media store does not
 * index, favourites, and one row of statistics. List cursors give _id in column 0 and path in
 * column 1. The database opens on first use.
 */
public class FileManagerSQLImpl extends SQLiteOpenHelper {
	private static final String ARCHIVES = "archives";
	private static final String APK = "apk";
	private static final String DOCUMENTS = "documents";
	private static final String VIDEO = "video";
	private static final String FAVOURITES = "favourites";
	private static final String STATISTICS = "statistics";
	/**
	 * The order here is binding: statistics() pairs values[i] with the i-th name, and both
	 * insertStatistics and updateStatistics pass their arguments in this same order.
	 */
	private static final String[] STATISTICS_COLUMNS = { "documents_size", "apks_size",
			"archives_size", "photos_size", "musics_size", "videos_size", "documents_count",
			"apks_count", "archives_count", "photo_count", "music_count", "video_count",
			"apps_count", "download_count", "favorites_count" };

	public FileManagerSQLImpl(Context context) {
		// A null cursor factory selects SQLite's default cursors; version 1 is the number compared
		// against the stored schema version.
		super(context, "filemanager.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All five list tables get the same DDL, which is why the shared helpers can serve any of
		// them by table name.
		for (String table : new String[] { ARCHIVES, APK, DOCUMENTS, VIDEO, FAVOURITES }) {
			db.execSQL("CREATE TABLE " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, folder_id INTEGER)");
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE " + STATISTICS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : STATISTICS_COLUMNS) {
			sql.append(", ").append(column).append(" INTEGER");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns nothing; it only forces the database to be opened, and created if needed, ahead of
	 * the first query.
	 */
	public void open() {
		getWritableDatabase();
	}

	/**
	 * Exact match on path through a bound argument, so a path containing quotes needs no escaping.
	 */
	private Cursor byPath(String table, String path) {
		return getWritableDatabase().query(table, new String[] { "_id", "path" }, "path = ?",
				new String[] { path }, null, null, null);
	}

	private Cursor list(String table) {
		return getWritableDatabase().query(table, new String[] { "_id", "path" }, null, null,
				null, null, null);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; duplicate paths are not
	 * checked here, so callers look them up with byPath first.
	 */
	private long insert(String table, String path, int folderId) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("folder_id", folderId);
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Returns the number of rows deleted, 0 when no row has that id.
	 */
	private int delete(String table, long id) {
		return getWritableDatabase().delete(table, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Removes every row with that exact path, so duplicate entries all go at once.
	 */
	private int delete(String table, String path) {
		return getWritableDatabase().delete(table, "path = ?", new String[] { path });
	}

	public Cursor getArchiversByPath(String path) {
		return byPath(ARCHIVES, path);
	}

	public long insertArchiver(String path, int folderId) {
		return insert(ARCHIVES, path, folderId);
	}

	public Cursor getArchivers() {
		return list(ARCHIVES);
	}

	public int deleteArchiver(long id) {
		return delete(ARCHIVES, id);
	}

	public int deleteArchiver(String path) {
		return delete(ARCHIVES, path);
	}

	public Cursor getAPKByPath(String path) {
		return byPath(APK, path);
	}

	/**
	 * APK rows carry no folder, so folder_id is always stored as 0.
	 */
	public long insertAPK(String path) {
		return insert(APK, path, 0);
	}

	public Cursor getAPK() {
		return list(APK);
	}

	public int deleteAPK(long id) {
		return delete(APK, id);
	}

	public int deleteAPK(String path) {
		return delete(APK, path);
	}

	public Cursor getDocumentsByPath(String path) {
		return byPath(DOCUMENTS, path);
	}

	public long insertDocument(String path, int folderId) {
		return insert(DOCUMENTS, path, folderId);
	}

	public Cursor getDocuments() {
		return list(DOCUMENTS);
	}

	public int deleteDocument(long id) {
		return delete(DOCUMENTS, id);
	}

	public int deleteDocument(String path) {
		return delete(DOCUMENTS, path);
	}

	public Cursor getVideoByPath(String path) {
		return byPath(VIDEO, path);
	}

	public long insertVideo(String path, int folderId) {
		return insert(VIDEO, path, folderId);
	}

	public Cursor getVideos() {
		return list(VIDEO);
	}

	public int deleteVideo(long id) {
		return delete(VIDEO, id);
	}

	public int deleteVideo(String path) {
		return delete(VIDEO, path);
	}

	public Cursor getFavorites() {
		return list(FAVOURITES);
	}

	public int deleteFavorites(long id) {
		return delete(FAVOURITES, id);
	}

	public int deleteFavorites(String path) {
		return delete(FAVOURITES, path);
	}

	/**
	 * Projects only the fifteen total columns, so column index i of the cursor matches
	 * STATISTICS_COLUMNS[i], with _id left out.
	 */
	public Cursor getStatistics() {
		return getWritableDatabase().query(STATISTICS, STATISTICS_COLUMNS, null, null, null,
				null, null);
	}

	/**
	 * Expects at least fifteen values; the int counts arrive widened to long, for example index 6
	 * becomes documents_count.
	 */
	private static ContentValues statistics(long[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < STATISTICS_COLUMNS.length; i++) {
			cv.put(STATISTICS_COLUMNS[i], values[i]);
		}
		return cv;
	}

	public long insertStatistics(long documentsSize, long apksSize, long archivesSize,
			long photosSize, long musicsSize, long videosSize, int documentsCount,
			int apksCount, int archivesCount, int photoCount, int musicCount, int videoCount,
			int appsCount, int downloadCount, int favoritesCount) {
		// Each call adds one more row; the returned row id is -1 on failure.
		return getWritableDatabase().insert(STATISTICS, null, statistics(new long[] {
				documentsSize, apksSize, archivesSize, photosSize, musicsSize, videosSize,
				documentsCount, apksCount, archivesCount, photoCount, musicCount, videoCount,
				appsCount, downloadCount, favoritesCount }));
	}

	/**
	 * Writes the totals into every row; the table holds one.
	 */
	public int updateStatistics(long documentsSize, long apksSize, long archivesSize,
			long photosSize, long musicsSize, long videosSize, int documentsCount,
			int apksCount, int archivesCount, int photoCount, int musicCount, int videoCount,
			int appsCount, int downloadCount, int favoritesCount) {
		// A null where clause applies the values to all rows; the return value is the number of
		// rows changed.
		return getWritableDatabase().update(STATISTICS, statistics(new long[] { documentsSize,
				apksSize, archivesSize, photosSize, musicsSize, videosSize, documentsCount,
				apksCount, archivesCount, photoCount, musicCount, videoCount, appsCount,
				downloadCount, favoritesCount }), null, null);
	}
}
