/*
 * A started service with two roles, chosen by the intent's action. A start without
 * ACTION_DOWNLOADED, a null intent included, posts an ongoing download notification and leaves the
 * service running. A start with ACTION_DOWNLOADED removes that notification, opens the package
 * installer on the intent's data URI or shows a failure toast when there is none, then stops the
 * service.
 */
package com.landevia.sync.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.landevia.sync.R;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

/**
 * Runs while the new APK downloads (Version.downApk), with its notification; once the download
 * ends it opens the installer on the file, or tells of the failure, and stops.
 */
public class UpdateApkSevice extends Service {

	public static final String ACTION_DOWNLOADED = "com.landevia.sync.ACTION_APK_DOWNLOADED";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (intent == null || !ACTION_DOWNLOADED.equals(intent.getAction())) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.notify_update);
			builder.setContentTitle(getString(R.string.app_label));
			builder.setContentText(getString(R.string.download_title));
			builder.setOngoing(true);
			// Uses Consts.NOTIFY_UPDATE_ID so the ACTION_DOWNLOADED start can cancel this same
			// notification.
			nm.notify(Consts.NOTIFY_UPDATE_ID, builder.build());
			return START_NOT_STICKY;
		}
		nm.cancel(Consts.NOTIFY_UPDATE_ID);
		LogUtil.d("apk downloaded:" + intent.getData());
		if (intent.getData() != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(intent.getData(), "application/vnd.android.package-archive");
			// Required because the installer is started from a Service context, not from an
			// Activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} else {
			ToastUtil.showShortToast(this, R.string.check_file_failed);
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
