package com.landevia.sync.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.ExitUtil;

/**
 * The clean-bind that the about screen and the unbind screen both run: the binding is cleared on
 * the phone, the watch is told while connected, the link closed and every screen closed.
 */
abstract class CleanBindActivity extends BaseActivity {

	private ProgressDialog cleanBindPregress;
	/**
	 * Message 0 ends a clean-bind: it closes the progress dialog, disconnects if still connected
	 * and closes every screen. It comes either from the worker thread when it finishes or from the
	 * 10 s timeout, whichever is first.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (cleanBindPregress != null && cleanBindPregress.isShowing()) {
					cleanBindPregress.cancel();
				}
				if (DefaultSyncManager.isConnect()) {
					DefaultSyncManager.getDefault().disconnect();
				}
				ExitUtil.getInstance().popAllActivities();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cleanBindPregress = new ProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending timeout so the exit sequence does not run after this screen is gone.
		if (mHandler.hasMessages(0))
			mHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Clears the binding on the phone and, while connected, on the watch, then closes every
	 * screen. noticeCancelable: whether the not-connected notice may be dismissed without OK.
	 */
	protected void cleanBind(boolean noticeCancelable) {
		// NOTE: local data is cleaned first, before the locked address is
		// cleared on the watch and the connection is closed
		cleanLocalData();

		if (DefaultSyncManager.isConnect()) {
			showCleanBindProgress();
			// Fallback: if setLockedAddress never returns, message 0 still arrives after 10,000 ms
			// and the app exits.
			mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			new Thread() {
				public void run() {
					DefaultSyncManager.getDefault().setLockedAddress("", true);
					// Removes the pending timeout before the immediate send, so message 0 is
					// handled only once.
					if (mHandler.hasMessages(0))
						mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				};
			}.start();
		} else {
			// Disconnected: the locked address is cleared only on the phone, and the app exits
			// only after the user taps OK.
			DefaultSyncManager.getDefault().setLockedAddress("");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.not_connect_clean_bind_info_msg);
			builder.setCancelable(noticeCancelable);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ExitUtil.getInstance().popAllActivities();
						}
					});
			builder.create().show();
		}
	}

	private void showCleanBindProgress() {
		cleanBindPregress.setTitle(R.string.tip);
		cleanBindPregress.setMessage(getString(R.string.cleanning_bind_info));
		// Cannot be dismissed by the user; only message 0 closes it.
		cleanBindPregress.setCancelable(false);
		cleanBindPregress.show();
	}

	/**
	 * clean the binder info on Phone
	 */
	private void cleanLocalData() {
		// Only the SN is cleared; the stored phone number stays.
		ActivationConfig.setWatchSN(getApplicationContext(), null);
		SettingConfig.saveIsSendUserInfo(getApplicationContext(), true);
	}
}
