package cn.solvodor.indroidsync.contactsms.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.contactsms.contacts.phone.ContactSyncService;

/**
 * The CONTACT module: starts ContactSyncService, which keeps the watch's contacts in step with the
 * phone's, and tells it when the link comes and goes and when a sync is asked for. The watch's
 * replies go to ContactTransaction.
 */
public class ContactModule extends Module {
	public static final String NAME = "CONTACT";

	private Context mContext;

	public ContactModule() {
		super(NAME);
	}

	@Override
	protected void onCreate(Context context) {
		mContext = context;
		context.startService(new Intent(context, ContactSyncService.class));
		Log.d("ContactModule", "ContactSyncService started");
	}

	@Override
	protected Transaction createTransaction() {
		return new ContactTransaction();
	}

	@Override
	public void onConnectivityStateChange(boolean connected) {
		mContext.sendBroadcast(new Intent(connected ? "sync_connectivity_true_action"
				: "sync_connectivity_false_action"));
	}

	/**
	 * A user's sync: each time it is asked, ContactSyncService runs the change round, sending the
	 * watch the changes since the last round, and then broadcasts ACTION_CONTACT_SYNC_FINISHED.
	 */
	@Override
	public void syncData() {
		mContext.sendBroadcast(new Intent("contact_begin_sync"));
	}
}
