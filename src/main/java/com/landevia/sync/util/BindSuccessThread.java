/*
 * Reports a successful watch–phone binding to the sync server once, on its own thread. run skips
 * the request when there is no network or when the send flag stored in SettingConfig is already
 * false. sendInfo then sends the URL built by getUrl. If the JSON reply carries "Info" true, it
 * clears that flag so later runs return early.
 */
package com.landevia.sync.util;

import android.content.Context;
import android.os.Build;

import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.cfg.SettingConfig;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * Class Desc: the thread report to server when watch bind to mobile successly
 * 
 */
public class BindSuccessThread extends Thread {
	private Context mContext;
	public BindSuccessThread(Context context) {
		mContext = context;
	}
	@Override
	public void run() {
		super.run();
		
		if(!PhoneUtils.isNetworkConnect(mContext)) {
			LogUtil.d("network is not connect, undo send bind success info.");
			return;
		}
		
		// The flag reads true while the report is still pending; only a server reply with Info
		// true sets it to false.
		if(!SettingConfig.getIsSendUserInfo(mContext)) {
			LogUtil.d("already send bind success info,undo it again.");
			return;
		}
		
		sendInfo();
	}
	
	private void sendInfo() {
		LogUtil.d("send bind success info");
		HttpChannel httpChannel = HttpChannel.getInstance();
		String url = getUrl();
		LogUtil.d("url:" + url);
		String result = httpChannel.get(url, null);
		LogUtil.d("result:" + result);
		try {
			// A non-JSON reply, a missing "Info" key or Info false leaves the flag set, so the
			// next run sends again.
			JSONObject mJsonObject = new JSONObject(result);
			if(mJsonObject.has("Info")) {
				boolean flag = mJsonObject.getBoolean("Info");
				LogUtil.d("--- flag ---" + flag);
				if(flag) {
					SettingConfig.saveIsSendUserInfo(mContext, false);
				}
			}
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---" + e.getMessage(), e);
		}
	}

	/*
	 * Builds the bind success request URL.
	 * @return
	 */
	private String getUrl() {
		String imeiNo = PhoneUtils.getDeviceId(mContext);
		String watchNo = ActivationConfig.getWatchSN(mContext);
		String phoneNo = ActivationConfig.getPhoneNumber(mContext);
		// 1 when PhoneUtils reports a foreign SIM, otherwise 0.
		int isAborad = PhoneUtils.isForeignSim(mContext) ? 1 : 0;
		
		String mobileModel = Build.MODEL == null ? "" : Build.MODEL;
		String mobileSystem = Build.VERSION.RELEASE == null ? ""
				: "android" + Build.VERSION.RELEASE;
		
		try {
			imeiNo = URLEncoder.encode(imeiNo, "UTF-8");
			watchNo = URLEncoder.encode(watchNo, "UTF-8");
			// no number is often stored: it goes empty, and the fields after it are still encoded
			phoneNo = phoneNo == null ? "" : URLEncoder.encode(phoneNo, "UTF-8");
			mobileModel = URLEncoder.encode(mobileModel, "UTF-8");
			mobileSystem = URLEncoder.encode(mobileSystem, "UTF-8");
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---" + e.getMessage(), e);
		}
		StringBuilder builder = new StringBuilder();
		// Every parameter is sent on each request; there is no branching by error code as in the
		// failure report.
		builder.append("https://sync.vendor.example/Rest/WatchFacade/MobileBindNew?format=json&");
		builder.append("watchSn=" + watchNo + "&");
		builder.append("mobileSn=" + imeiNo + "&");
		builder.append("mobileNo=" + phoneNo + "&");
		builder.append("isAboradUser=" + isAborad + "&");
		builder.append("mobileModel=" + mobileModel + "&");
		builder.append("mobileSystem=" + mobileSystem);
		return builder.toString();
	}
}
