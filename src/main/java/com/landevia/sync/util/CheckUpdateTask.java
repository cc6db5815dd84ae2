package com.landevia.sync.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.landevia.sync.R;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.ui.CheckUpdateActivity;
import com.landevia.sync.version.Version;
import com.landevia.sync.version.VersionModel;

/**
 * The update check at start: quiet, and when the server offers a newer version, a notification
 * (once a day) that opens CheckUpdateActivity.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, VersionModel> {
	private Context mContext;

	public CheckUpdateTask(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The server's version when it is newer than this app; null without network, without an
	 * answer, or when this app is the newest.
	 */
	public static VersionModel getNewVersion(Context context) {
		if (!PhoneUtils.isNetAvailable(context)) {
			return null;
		}
		VersionModel model = Version.checkUpdate(context);
		LogUtil.d("version model:" + model);
		// Offered only when the server's version code is strictly greater.
		if (model != null && model.getVersionCode() > PhoneUtils.getAppVersionCode(context)) {
			return model;
		}
		return null;
	}

	@Override
	protected VersionModel doInBackground(Void... params) {
		return getNewVersion(mContext);
	}

	@Override
	protected void onPostExecute(VersionModel model) {
		if (model == null) {
			return;
		}
		long now = System.currentTimeMillis();
		if (!DateFormat.format("yyyyMMdd", now).toString().equals(
				DateFormat.format("yyyyMMdd", SettingConfig.getLastNotifiedUpdateTime(mContext)).toString())) {
			SettingConfig.saveIsNotifyUpdateToday(mContext, false);
		}
		if (SettingConfig.getIsNotifyUpdateToday(mContext)) {
			return;
		}
		Intent intent = new Intent(mContext, CheckUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.notify_update);
		builder.setContentTitle(mContext.getString(R.string.detected_new_version));
		builder.setContentText(model.getVersionName());
		builder.setAutoCancel(true);
		builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(Consts.NOTIFY_UPDATE_ID, builder.build());
		SettingConfig.saveIsNotifyUpdateToday(mContext, true);
		SettingConfig.saveLastNotifiedUpdateTime(mContext, now);
	}
}
