package cn.solvodor.indroidsync.email;

import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.data.Projo;

import java.util.ArrayList;

public class EmailTransaction extends Transaction {
	private EmailModule mModule;

	public EmailTransaction(EmailModule module) {
		mModule = module;
	}
	
	@Override
	public void onStart(ArrayList<Projo> datas) {
		Projo p = datas.get(0);
		String message = (String) p.get(MessageColumn.message);
		Log.d(EmailModule.TAG, "receive message " + message);
		if(message.equals(EmailModule.ACTION_EMAIL_SYNC_REQUEST)) {
			/* copy database to watch */
			if(mModule.isEmailSyncable()) {
				mModule.sendEmailDatabase(new String[]{EmailModule.DATABASE_NAME, EmailModule.BODY_DATABASE_NAME});
			}else {
				mModule.sendMessage(EmailModule.ACTION_EMAIL_SYNC_FAILED, "The device's Email can't be sync.");
			}
		}else if(message.equals(EmailModule.ACTION_EMAIL_SYNC_FAILED)) {
			/* receive failed reason broadcast */
			String reason = (String) p.get(MessageColumn.reason);
			mModule.broadcastFailReason(reason);
		}else if(message.equals(EmailModule.ACTION_EMAIL_DATABASE_UPDATED)) {
			mModule.sendBroadcast(new Intent(EmailModule.ACTION_EMAIL_DATABASE_UPDATED));
		}
	}
}
