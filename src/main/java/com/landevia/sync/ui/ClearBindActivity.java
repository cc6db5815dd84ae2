package com.landevia.sync.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.ExitUtil;

/**
 * Unbinds the watch from the main screen, as the about screen's clean-bind does: the binding is
 * cleared on the phone, the watch is told while connected, the link closed and every screen
 * closed.
 */
public class ClearBindActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog mProgress;

	/**
	 * Message 0 ends the unbind, from the worker thread or from the 10 s timeout, whichever is
	 * first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mProgress.isShowing()) {
					mProgress.cancel();
				}
				if (DefaultSyncManager.isConnect()) {
					DefaultSyncManager.getDefault().disconnect();
				}
				ExitUtil.getInstance().popAllActivities();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_bind);
		mProgress = new ProgressDialog(this);
		findViewById(R.id.panel_clean_bind).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			finish();
			return;
		}
		ActivationConfig.setWatchSN(getApplicationContext(), null);
		SettingConfig.saveIsSendUserInfo(getApplicationContext(), true);
		if (DefaultSyncManager.isConnect()) {
			mProgress.setTitle(R.string.tip);
			mProgress.setMessage(getString(R.string.cleanning_bind_info));
			mProgress.setCancelable(false);
			mProgress.show();
			mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			new Thread() {
				public void run() {
					// Tells the watch (REMOTE_UNBIND), then forgets its address.
					DefaultSyncManager.getDefault().setLockedAddress("", true);
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				};
			}.start();
		} else {
			DefaultSyncManager.getDefault().setLockedAddress("");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.not_connect_clean_bind_info_msg);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExitUtil.getInstance().popAllActivities();
				}
			});
			builder.create().show();
		}
	}
}
