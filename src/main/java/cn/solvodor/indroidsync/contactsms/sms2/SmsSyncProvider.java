/*
 * Wraps the sms_sync table in plain helper methods that callers use directly rather than through
 * content URIs. The constructor opens a writable database from the shared helper once, and every
 * method reuses that handle. Most methods pick rows by phone_id and bind the id as an argument.
 * The column has no unique constraint, so updates and deletes affect every row that carries that
 * phone_id. The read, error and type updates also set watch_id back to -1 along with the field
 * they change.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsSyncProvider extends ContentProvider {

    private SmsSyncDatabaseHelper mSmsSyncDatabaseHelper;
    private SQLiteDatabase mDb;

    /**
     * Columns returned by queryAll and queryAllYouniFileSendFail, in this order. Callers that read
     * cursor columns by index rely on this order.
     */
    private String[] syncProject = { SmsSyncDatabaseHelper.SmsColumns.phone_id,
            SmsSyncDatabaseHelper.SmsColumns.read,
            SmsSyncDatabaseHelper.SmsColumns.youni_type,
            SmsSyncDatabaseHelper.SmsColumns.error_code,
            SmsSyncDatabaseHelper.SmsColumns.watch_id,
            SmsSyncDatabaseHelper.SmsColumns.delete,
            SmsSyncDatabaseHelper.SmsColumns.type };

    public SmsSyncProvider(Context context) {
        mSmsSyncDatabaseHelper = SmsSyncDatabaseHelper.getInstance(context);
        // getWritableDatabase makes the helper run onCreate or onUpgrade when needed, so the table
        // exists before any method here uses mDb.
        mDb = mSmsSyncDatabaseHelper.getWritableDatabase();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public void delete(String selection, String[] selectionArgs) {
        // Passes the caller's selection through unchanged. A null selection deletes every row.
        mDb.delete(SmsSyncDatabaseHelper.Tables.SMSTSYNC, selection,
                selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public long insert(ContentValues values) {
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return mDb.insert(SmsSyncDatabaseHelper.Tables.SMSTSYNC, null, values);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // No sort order is passed, so rows come back in the table's natural order.
        return mDb.query(SmsSyncDatabaseHelper.Tables.SMSTSYNC, projection,
                selection, selectionArgs, null, null, null);
    }

    public Cursor queryAll() {
        return mDb.query(SmsSyncDatabaseHelper.Tables.SMSTSYNC, syncProject,
                null, null, null, null, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    public void updateRead(int read, int id) {
        // Example: updateRead(1, 42) sets _read to 1 and watch_id to -1 on each row whose phone_id
        // is 42, and leaves the other columns as they are.
        ContentValues cv = new ContentValues();
        cv.put(SmsSyncDatabaseHelper.SmsColumns.read, read);
        cv.put(SmsSyncDatabaseHelper.SmsColumns.watch_id, -1);
        mDb.update(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                cv,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "=?",
                new String[] { String.valueOf(id) });
    }

    public void updateError(int error, int id) {
        ContentValues cv = new ContentValues();
        cv.put(SmsSyncDatabaseHelper.SmsColumns.error_code, error);
        cv.put(SmsSyncDatabaseHelper.SmsColumns.watch_id, -1);
        mDb.update(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                cv,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "=?",
                new String[] { String.valueOf(id) });
    }

    public void updateType(int type, int id) {
        ContentValues cv = new ContentValues();
        cv.put(SmsSyncDatabaseHelper.SmsColumns.type, type);
        cv.put(SmsSyncDatabaseHelper.SmsColumns.watch_id, -1);
        mDb.update(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                cv,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "=?",
                new String[] { String.valueOf(id) });
    }

    public void deleteOneSms(int id) {
        mDb.delete(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "=?",
                new String[] { String.valueOf(id) });
    }

    public void updateOneSmsWatchId(int phoneId, ContentValues values) {
        // Writes whatever columns values holds. updateWatchId builds values with watch_id only.
        mDb.update(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                values,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "=?",
                new String[] { String.valueOf(phoneId) });
    }

    /**
     * Stores the watch's id for the message with this phone id.
     */
    public void updateWatchId(int phoneId, int watchId) {
        ContentValues cv = new ContentValues();
        cv.put(SmsSyncDatabaseHelper.SmsColumns.watch_id, watchId);
        updateOneSmsWatchId(phoneId, cv);
    }

    /**
     * The phone_id of the rows paired with this watch id.
     */
    public Cursor queryOneSmsPhoneIdByWatchId(int watchId) {
        // Returns an empty cursor when no row has this watch id. It returns several rows if the
        // same watch id was stored on more than one row.
        return mDb.query(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                new String[] { SmsSyncDatabaseHelper.SmsColumns.phone_id },
                SmsSyncDatabaseHelper.SmsColumns.watch_id + "=?",
                new String[] { String.valueOf(watchId) }, null, null, null);
    }

    public Cursor queryAllYouniFileSendFail() {
        // Selects full rows, with the syncProject columns, whose youni_type is 0.
        return mDb.query(SmsSyncDatabaseHelper.Tables.SMSTSYNC, syncProject,
                SmsSyncDatabaseHelper.SmsColumns.youni_type + "=?",
                new String[] { String.valueOf(0) }, null, null, null);
    }

    public void deleteAll() {
        // Deletes only rows whose phone_id is not -1. Rows still at the column default of -1 are
        // kept.
        mDb.delete(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "!=-1", null);
    }

    public void updateYouNiType(int type, String id) {
        // Here the id arrives as a string and is bound unchanged. Unlike the int-based updates,
        // watch_id is not reset.
        ContentValues cv = new ContentValues();
        cv.put(SmsSyncDatabaseHelper.SmsColumns.youni_type, type);
        mDb.update(SmsSyncDatabaseHelper.Tables.SMSTSYNC,
                cv,
                SmsSyncDatabaseHelper.SmsColumns.phone_id + "=?", new String[] { id });
    }
}
