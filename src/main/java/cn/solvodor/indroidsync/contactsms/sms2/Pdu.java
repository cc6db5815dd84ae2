package cn.solvodor.indroidsync.contactsms.sms2;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Takes the SMS of a watch batch into the phone's copy of the watch's SMS. sendBroadCase is
 * called once per SMS, then once with -1 as the id to end the batch: the batch is then written
 * in one go.
 */
public class Pdu {

	private static final String TAG = "Pdu";

	private final Context mContext;
	private final ArrayList<ContentValues> mBatch = new ArrayList<ContentValues>();

	public Pdu(Context context) {
		mContext = context;
	}

	/**
	 * phoneId is the sender's own id of the SMS, which the watch's later updates and deletes give
	 * as watch_id.
	 */
	public void sendBroadCase(int phoneId, byte[][] pdus, int errorCode, int read, long date,
			String address, String body, int type, int threadId, String subject, int status,
			String phoneMacAddress, String serviceCenter, long dateSent, String protocol,
			int send, String replyPathPresent) {
		if (phoneId == -1) {
			if (!mBatch.isEmpty()) {
				new SmsDB().getWatchSmsDB(mContext).insert(mBatch);
				Log.d(TAG, mBatch.size() + " watch SMS stored");
				mBatch.clear();
			}
			return;
		}
		ContentValues values = new ContentValues();
		values.put("watch_id", phoneId);
		values.put("error_code", errorCode);
		values.put("read", read);
		values.put("date", date);
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("thread_id", threadId);
		values.put("subject", subject);
		values.put("status", status);
		values.put("phone_mac_address", phoneMacAddress);
		values.put("service_center", serviceCenter);
		values.put("date_sent", dateSent);
		values.put("protocol", protocol);
		values.put("seen", send);
		values.put("reply_path_present", replyPathPresent);
		mBatch.add(values);
	}
}
