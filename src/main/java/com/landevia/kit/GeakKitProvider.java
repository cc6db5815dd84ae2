/*
 * Query-only content provider that answers two questions about the sync link. The connect_state
 * path returns the DefaultSyncManager state. The kit_support path returns 1 when both the remote
 * and the local protocol versions are at least 5, and 0 otherwise. onCreate builds the UriMatcher
 * that query depends on, and each matched query returns a one-row, one-column MatrixCursor.
 */
package com.landevia.kit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.PhoneEnviroment;

/**
 * 向第三方提供手机同步状态和同步Module支持状态
 *
 */
public class GeakKitProvider extends ContentProvider {
	private static final String AUTHORITY = "com.landevia.kit.provider";
	private static final int CODE_CONNECT_STATE = 1;
	private static final int CODE_KIT_SUPPORT = 2;
	/**
	 * The column names double as the URI paths matched in onCreate, so each path and its cursor
	 * column are the same string.
	 */
	private static String COL_CONNECT_STATE = "connect_state";
	private static String COL_KIT_SUPPORT = "kit_support";

	private UriMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, COL_CONNECT_STATE, CODE_CONNECT_STATE);
		mUriMatcher.addURI(AUTHORITY, COL_KIT_SUPPORT, CODE_KIT_SUPPORT);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// A URI that matches neither path yields NO_MATCH, hits no case, and returns a null
		// cursor.
		int code = mUriMatcher.match(uri);
		switch (code) {
		case CODE_CONNECT_STATE:
			cursor = processConnectState();
			break;
		case CODE_KIT_SUPPORT:
			cursor = processKitSupport();
			break;
		}
		return cursor;
	}
	/**
	 * 处理查询当前手表是否和手机连接
	 */
	private Cursor processConnectState(){
		MatrixCursor cursor = new MatrixCursor(new String[] { COL_CONNECT_STATE });
		int state = DefaultSyncManager.getDefault().getState();
		// The raw int state is passed through unchanged; its meaning is defined by
		// DefaultSyncManager.
		cursor.addRow(new Object[] { state });
		return cursor;
	}
	/**
	 * 处理查询当前手表是否支持Kit同步
	 */
	private Cursor processKitSupport(){
		MatrixCursor cursor = new MatrixCursor(new String[] { COL_KIT_SUPPORT });
		int versionWatch = DefaultSyncManager.getDefault().getRemoteSyncVersion();
		int versionPhone = PhoneEnviroment.PROTOCOL_VERSION;
		Log.d(KitModule.KIT,"versionWatch:"+versionWatch+", versionPhone:"+versionPhone);
		int kitSupport = 0;
		// For example, a watch version of 5 with a phone version of 6 gives 1, while a watch
		// version of 4 gives 0 whatever the phone reports.
		if ((versionWatch >= 5) && (versionPhone >= 5)) {
			kitSupport = 1;
		}
		cursor.addRow(new Object[] { kitSupport });
		return cursor;
	}
	/**
	 * Writes are not supported: delete and update report 0 rows, and insert and getType return
	 * null.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
