package com.landevia.sync.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.landevia.sync.activation.util.HttpUtil;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.service.UpdateApkSevice;
import com.landevia.sync.util.HttpChannel;
import com.landevia.sync.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The update server: which version it offers for this app, and the APK download.
 */
public class Version {
	private static final int TIMEOUT = 40000;

	/**
	 * Asks the update server for this package. Null when there is no answer, or the server knows
	 * no version for it (RetCode other than 0).
	 */
	public static VersionModel checkUpdate(Context context) {
		String result = HttpChannel.getInstance().get(
				Consts.URL_CHECK_UPDATE + context.getPackageName(), null);
		LogUtil.d("check update result:" + result);
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("RetCode") != 0) {
				return null;
			}
			JSONObject info = json.getJSONObject("Info");
			return new VersionModel(info.getInt("VersionCode"), info.getString("VersionName"),
					info.optString("Description"), info.getString("DownloadUrl"));
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---" + e.getMessage());
			return null;
		}
	}

	/**
	 * Downloads the APK at url to external storage (blocks: call it off the main thread), then
	 * tells UpdateApkSevice, with the file's uri, or none on failure, to install it.
	 */
	public static void downApk(Context context, String url) {
		File file = new File(Environment.getExternalStorageDirectory(),
				url.substring(url.lastIndexOf('/') + 1));
		InputStream in = HttpUtil.getInputStreamFromUrl(url, TIMEOUT);
		boolean ok = false;
		if (in != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
				ok = true;
			} catch (Exception e) {
				LogUtil.e("--- ERROR ---" + e.getMessage());
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					LogUtil.e("--- ERROR ---" + e.getMessage());
				}
			}
		}
		Intent intent = new Intent(context, UpdateApkSevice.class);
		intent.setAction(UpdateApkSevice.ACTION_DOWNLOADED);
		if (ok) {
			intent.setData(Uri.fromFile(file));
		}
		context.startService(intent);
	}
}
