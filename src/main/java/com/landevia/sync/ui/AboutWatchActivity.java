/*
 * Shows the paired watch's firmware version and this app's version name, and offers a panel that
 * clears the stored binding. GetWatchVersionTask fetches the watch version on a worker thread
 * through the sync manager's UPDATER module and stores it in currentVersion, which its post step
 * then writes into versionText on the UI thread. Tapping the clean-bind panel opens a dialog. It
 * only informs when neither a phone number nor a watch SN is stored, and otherwise asks for
 * confirmation before calling the inherited cleanBind.
 */
package com.landevia.sync.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.IRemoteBinder;
import cn.solvodor.indroidsync.updater.IUpdaterRemoteService;
import cn.solvodor.indroidsync.updater.UpdaterRemoteServiceImpl;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.activation.util.StringUtils;

public class AboutWatchActivity extends CleanBindActivity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Written by GetWatchVersionTask on its worker thread and read in onPostExecute on the UI
	 * thread. It holds the watch's reply, the not-connected text or a "key error" reply.
	 */
	private String currentVersion;
	private TextView versionText;
	private TextView apkVersionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_watch);

		mContext = this;

		findViewById(R.id.panel_clean_bind).setOnClickListener(this);

		versionText = (TextView) findViewById(R.id.text_watch_version);

		apkVersionText = (TextView) findViewById(R.id.text_apk_version);

		// Started only after mContext and versionText are assigned, because the background step
		// reads mContext and the post step writes versionText.
		new GetWatchVersionTask().execute();

	}

	@Override
	protected void onResume() {
		// Set in onResume rather than onCreate, so the app version name is refreshed each time the
		// screen returns to the foreground.
		apkVersionText.setText(PhoneUtils.getAppVersionName(this));
		super.onResume();
	}

	/**
	 * get current version number from watch through RemoteService
	 */
	private String getCurrentVersion() {
		// Runs on the task's worker thread. When linked, it asks the watch's updater service for
		// the currentVersion key; otherwise it returns the localized not-connected text so the
		// caller can display it unchanged.
		String s = null;
		if (DefaultSyncManager.isConnect()) {
			IRemoteBinder binder = DefaultSyncManager.getDefault()
					.getModule("UPDATER")
					.getRemoteService("UpdaterRemoteService");
			IUpdaterRemoteService service = UpdaterRemoteServiceImpl
					.asRemoteInterface(binder);
			s = service.get("currentVersion");
		} else {
			s = mContext.getString(R.string.watch_not_connect);
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_clean_bind:
			// NOTE: on both phone and watch, clean binder info and clear
			// connect info
			handleCleanBind();
			break;
		default:
			break;
		}
	}

	private void handleCleanBind() {
		String number = ActivationConfig.getPhoneNumber(this);
		String sn = ActivationConfig.getWatchSN(this);
		// The nothing-to-unbind dialog appears only when both the stored SN and the number are
		// empty; either one being present is enough to offer the confirmation.
		if (StringUtils.isEmpty(sn) && StringUtils.isEmpty(number)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.bind_info_not_exist);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.clean_bind_dialog_msg);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cleanBind is inherited from CleanBindActivity and runs only after
							// the user presses OK.
							cleanBind(true);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	}

	private class GetWatchVersionTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			currentVersion = getCurrentVersion();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A "key error" reply is shown as the unknown-version text; any other result,
			// including the not-connected text, is shown as it is.
			if ("key error".equals(currentVersion)) {
				versionText.setText(R.string.unknown_version);
			} else {
				versionText.setText(currentVersion);
			}
			super.onPostExecute(result);
		}
	}

}
