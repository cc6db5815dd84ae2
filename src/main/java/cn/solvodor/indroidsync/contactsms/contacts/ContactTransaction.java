package cn.solvodor.indroidsync.contactsms.contacts;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.contactsms.contacts.provider.OperateDB;
import cn.solvodor.indroidsync.data.Projo;

import java.util.ArrayList;

/**
 * The watch's replies on the CONTACT module: for each phone contact it has stored, the watch
 * gives the phone's lookup key (phonekey) and its own (watchkey). They go into the sync table,
 * so later rounds send the watch only what it does not have yet.
 */
public class ContactTransaction extends Transaction {
	private static final String TAG = "ContactTransaction";
	private static final String PREF_FILE = "contact_sync";
	private static final String PREF_PHONE_ADDRESS = "local_phone_address";

	@Override
	public void onStart(ArrayList<Projo> datas) {
		super.onStart(datas);
		if (datas == null) {
			return;
		}
		OperateDB.SyncDB syncDB = new OperateDB().getSyncDB(mContext);
		for (Projo projo : datas) {
			Object phoneKey = projo.get(ContactColumn.phonekey);
			Object watchKey = projo.get(ContactColumn.watchkey);
			if (phoneKey == null || watchKey == null) {
				continue;
			}
			Cursor row = syncDB.querySyncContactByPhoneKey(phoneKey.toString());
			if (row.moveToFirst()) {
				int version = row.getInt(row.getColumnIndex("_version"));
				syncDB.updateContactByPhoneKey(phoneKey.toString(), watchKey.toString(), version);
			} else {
				Log.w(TAG, "no sync row for " + phoneKey);
			}
			row.close();
		}
	}

	/**
	 * The address of the peer the phone last synced with; "" when none.
	 */
	public static String getLocalPhoneAddress(Context context) {
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(
				PREF_PHONE_ADDRESS, "");
	}

	public static void setLocalPhoneAddress(String address, Context context) {
		context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
				.putString(PREF_PHONE_ADDRESS, address).commit();
	}
}
