/*
 * Checks for a newer app build when opened and lets the user download it. CheckUpdateTask shows a
 * non-cancelable progress dialog. Its background step returns 0 without network, 1 when no newer
 * build exists and 2 when the fetched VersionModel has a higher version code than the installed
 * app. The post step closes the dialog and uses that code to pick one of three view states. The
 * update button needs an SD card, starts UpdateApkSevice and downloads from the model's URL on a
 * separate thread.
 */
package com.landevia.sync.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.service.UpdateApkSevice;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;
import com.landevia.sync.version.Version;
import com.landevia.sync.version.VersionModel;

public class CheckUpdateActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private TextView textAlreadyNewVersion;
	private TextView textNoteworkNotAvailable;
	private TextView textVersion;
	private TextView textDescription;
	/**
	 * Set by the background check and read later by detectedNewVersion and the download thread; it
	 * is null when Version.checkUpdate returns nothing.
	 */
	private VersionModel mVersionModel;
	private View panelNewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_update);
		mContext = this;
		initView();
		new CheckUpdateTask().execute();
	}

	private void initView() {
		textAlreadyNewVersion = (TextView) findViewById(R.id.text_already_new_version);
		textNoteworkNotAvailable = (TextView) findViewById(R.id.text_network_not_available);
		textVersion = (TextView) findViewById(R.id.text_version);
		panelNewVersion = findViewById(R.id.panel_new_version);
		textDescription = (TextView) findViewById(R.id.text_description);

		findViewById(R.id.btn_update).setOnClickListener(this);
	}

	/**
	 * This handler and the next two each make exactly one of the no-network text, the up-to-date
	 * text or the new-version panel visible and hide the other two.
	 */
	private void handleNetNotAvalivable() {
		textAlreadyNewVersion.setVisibility(View.GONE);
		textNoteworkNotAvailable.setVisibility(View.VISIBLE);
		panelNewVersion.setVisibility(View.GONE);
	}

	private void handleAlreayNewVersion() {
		textAlreadyNewVersion.setVisibility(View.VISIBLE);
		textNoteworkNotAvailable.setVisibility(View.GONE);
		panelNewVersion.setVisibility(View.GONE);
	}

	private void detectedNewVersion() {
		textAlreadyNewVersion.setVisibility(View.GONE);
		textNoteworkNotAvailable.setVisibility(View.GONE);
		panelNewVersion.setVisibility(View.VISIBLE);

		textVersion.setText(mVersionModel.getVersionName());
		textDescription.setText(mVersionModel.getDescription());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			// Without an SD card no download starts and only a short toast is shown.
			if (!PhoneUtils.isSDCardAvailable()) {
				ToastUtil.showShortToast(this, "SD卡不可用，无法下载新版本");
			} else {
				// Starts the service first, then downloads on a new thread so the network work
				// stays off the UI thread.
				startService(new Intent(this, UpdateApkSevice.class));
				new Thread(new Runnable() {
					@Override
					public void run() {
						LogUtil.d("download url: "
								+ mVersionModel.getUrl());
						Version.downApk(CheckUpdateActivity.this,
								mVersionModel.getUrl());
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	private class CheckUpdateTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(R.string.tip);
			progressDialog.setMessage(mContext
					.getString(R.string.checking_update));
			// Not cancelable, so the screen stays blocked until onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			super.onPreExecute();
		}

		/**
		 * 0 -- net not available 1 -- already new version 2 -- new version
		 * exist
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			if (!PhoneUtils.isNetAvailable(mContext)) {
				return 0;
			} else {
				mVersionModel = Version.checkUpdate(mContext);
				LogUtil.d("mVersionModel:" + mVersionModel);

				int version = PhoneUtils.getAppVersionCode(mContext);
				// A null model, or one whose version code is not higher, counts as up to date. For
				// example, with installed code 5, a remote 6 returns 2 and a remote 5 returns 1.
				if (mVersionModel != null && mVersionModel.getVersionCode() > version) {
					return 2;
				} else {
					return 1;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The isShowing check means a dialog that is already gone is not cancelled again.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (result) {
			case 0:
				// network not available
				handleNetNotAvalivable();
				break;
			case 1:
				// already new version
				handleAlreayNewVersion();
				break;
			case 2:
				// detected new version
				detectedNewVersion();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

}
