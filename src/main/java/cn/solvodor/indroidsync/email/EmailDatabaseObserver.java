package cn.solvodor.indroidsync.email;

import android.app.KeyguardManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

public class EmailDatabaseObserver extends ContentObserver {
	private Context mContext = null;
	private EmailModule mModule = null;
	private EmailUpdateManager updateManager = null;
	
	public EmailDatabaseObserver(EmailModule module , Context context) {
		super(null);
		mModule = module;
		mContext = context;
		updateManager = new EmailUpdateManager();
	}
	
	public void onChange(boolean selfChange) {
		onChange(selfChange, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		/* if the mail content has not read by the user, then send changed request */
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		KeyguardManager kgm = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		
		if(pm.isScreenOn() && !kgm.inKeyguardRestrictedInputMode()) {
		}else {
			updateManager.emailUpdateArrived();
		}
	}
	
	private class EmailUpdateManager {
		private Handler mHandler = new Handler();
		
		Runnable noticeWatch = new Runnable() {
			@Override
			public void run() {
				synchronized(this) {
					mModule.sendMessage(EmailModule.ACTION_EMAIL_DATABASE_UPDATED, null);
				}
			}
		};
		
		public void emailUpdateArrived() {
			final long TimeToWait = 5000;
			synchronized(noticeWatch) {
				mHandler.removeCallbacks(noticeWatch);
				mHandler.postDelayed(noticeWatch, TimeToWait);
			}
		}
	}
}
