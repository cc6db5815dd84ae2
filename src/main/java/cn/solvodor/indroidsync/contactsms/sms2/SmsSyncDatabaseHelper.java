/*
 * Creates and versions a local SQLite database with one table, sms_sync, whose integer columns
 * pair a message id on the phone with an id on the watch, along with read, delete, type,
 * youni_type and error-code values. getInstance hands out one shared helper. The platform calls
 * onCreate when the database is first opened and onUpgrade when the stored version differs from
 * DATABASE_VERSION.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SmsSyncDatabaseHelper extends SQLiteOpenHelper {

    private static String SMS_SYNC_DATABASE = "smssync.db";

    /**
     * Created lazily and shared. getInstance is synchronized, so two threads calling it at the
     * same time still build only one helper.
     */
    private static SmsSyncDatabaseHelper sSingleton = null;
    private static final int DATABASE_VERSION = 706;
    private static SQLiteDatabase db = null;
    private String smsTable = "sms_table";

    public interface Tables {
        public static final String SMSTSYNC = "sms_sync";
    }

    public interface SmsColumns {
        public static final String phone_id = "phone_id";
        public static final String watch_id = "watch_id";
        public static final String read = "_read";
        public static final String delete = "sync_delete";
        public static final String type = "_type";
        public static final String error_code = "_error_code";
        public static final String youni_type = "youni_type";
    }

    public SmsSyncDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Only the context from the first call is used to build the helper. Later calls return the
     * same instance whatever context they pass.
     */
    public static synchronized SmsSyncDatabaseHelper getInstance(
            Context context) {
        if (sSingleton == null) {
            Log.i("jdoe", "in SmsSyncDatabaseHelper getInstance");
            sSingleton = new SmsSyncDatabaseHelper(context, SMS_SYNC_DATABASE,
                    null, DATABASE_VERSION);
        }

        return sSingleton;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is NOT NULL with a default. An insert that leaves a column out gets -1 for
        // phone_id, watch_id, _read, youni_type and _error_code, or 0 for sync_delete and _type.
        String CREATE_TABLE_SMS_SYNC = "CREATE TABLE IF NOT EXISTS  "
                + Tables.SMSTSYNC + " (" + SmsColumns.phone_id
                + " INTEGER NOT NULL DEFAULT -1," + SmsColumns.watch_id
                + " INTEGER NOT NULL DEFAULT -1," + SmsColumns.read
                + " INTEGER NOT NULL DEFAULT -1," + SmsColumns.delete
                + " INTEGER NOT NULL DEFAULT 0," + SmsColumns.type
                + " INTEGER NOT NULL DEFAULT 0," + SmsColumns.youni_type
                + " INTEGER NOT NULL DEFAULT -1," + SmsColumns.error_code
                + " INTEGER NOT NULL DEFAULT -1" + ");";

        db.execSQL(CREATE_TABLE_SMS_SYNC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so every stored pairing is
        // lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SMSTSYNC + ";");
        onCreate(db);
    }

}
