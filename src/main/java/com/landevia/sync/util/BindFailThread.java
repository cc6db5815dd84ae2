/*
 * Reports a failed or finished watch–phone connection attempt to the sync server on its own
 * thread. run checks connectivity and then calls sendInfo, which builds a GET URL through getUrl,
 * sends it via HttpChannel and reads a boolean "Info" from the JSON reply. getUrl picks the query
 * fields from errorCode and throws for any code it does not handle. sendInfo catches that and
 * every other exception, so a failed report is only logged. When the server accepts a
 * connect-result report, the stored connect record is cleared and the upload time saved.
 */
package com.landevia.sync.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.cfg.SettingConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * Class Desc: the thread report to server when watch failed to connect mobile
 * 
 */
public class BindFailThread extends Thread {
	private Context mContext;
	private int errorCode;
	/**
	 * Free text from the caller; getUrl replaces it with its URL-encoded form.
	 */
	private String memo;

	public BindFailThread(Context context, int errorCode, String memo) {
		LogUtil.d("--- errorCode:" + errorCode + ", memo:" + memo);
		mContext = context;
		this.errorCode = errorCode;
		this.memo = memo;
	}
	@Override
	public void run() {
		super.run();

		// With no network the report is dropped, not retried.
		if(!PhoneUtils.isNetworkConnect(mContext)) {
			LogUtil.d("network is not connect, undo send bind fail info.");
			return;
		}
		
		sendInfo();
	}
	
	private void sendInfo() {
		LogUtil.d("########## send bind failed info ---");
		HttpChannel httpChannel = HttpChannel.getInstance();
		String url;
		try {
			url = getUrl();
			LogUtil.d("=== url ---" + url);
			String result = httpChannel.get(url, null);
			LogUtil.d("=== result:" + result);
			JSONObject mJsonObject = new JSONObject(result);
			if (mJsonObject.has("Info")) {
				boolean flag = mJsonObject.getBoolean("Info");
				LogUtil.d("--- flag ---" + flag);
				if(flag) {
					// Only the connect-result code changes stored state; an accepted report for
					// either of the other two codes leaves the settings untouched.
					if(errorCode == Consts.ERROR_CODE_CONNECT_RESULT) {
						SettingConfig.resetConnectRecord(mContext);
						SettingConfig.saveLastUploadRecordTime(mContext,
								System.currentTimeMillis());
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---" + e.getMessage(), e);
		}
	}

	/**
	 * Builds the bind log request URL for the current error code (1000, 2000 or 3000).
	 * @return
	 */
	private String getUrl() {
		String imeiNo = PhoneUtils.getDeviceId(mContext);
		String phoneNo = ActivationConfig.getPhoneNumber(mContext);
		// Null build fields become empty strings so URLEncoder.encode always gets a value; a
		// RELEASE of "4.4" gives "android4.4".
		String mobileModel = Build.MODEL == null ? "" : Build.MODEL;
		String mobileSystem = Build.VERSION.RELEASE == null ? ""
				: "android" + Build.VERSION.RELEASE;
		try {
			// URLEncoder turns spaces into "+" and reserved characters into %XX escapes, so a
			// model name "A 5" is sent as "A+5".
			imeiNo = URLEncoder.encode(imeiNo, "UTF-8");
			if(!TextUtils.isEmpty(phoneNo)) {
				phoneNo = URLEncoder.encode(phoneNo, "UTF-8");
			}
			if(memo != null) {
				memo = URLEncoder.encode(memo, "UTF-8");
			}
			mobileModel = URLEncoder.encode(mobileModel, "UTF-8");
			mobileSystem = URLEncoder.encode(mobileSystem, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.d("--- ERROR ---" + e.getMessage());
		}

		StringBuilder builder = new StringBuilder();
		builder.append("http://sync.vendor.example/Rest/WatchFacade/addMobileBindLog?format=json&");
		// Each branch fixes the errorCode query value (1000, 2000 or 3000) and the isOK flag. The
		// 2000 branch sends mobileNo but no Memo. The 3000 branch adds watchSn and sets isOK=1.
		if(Consts.ERROR_CODE_WAO_FAIL == errorCode) {
			builder.append("mobileSn=" + imeiNo + "&isOK=0&");
			builder.append("Memo=" + memo + "&");
			builder.append("mobileModel=" + mobileModel + "&");
			builder.append("mobileSystem=" + mobileSystem + "&");
			builder.append("errorCode=1000");
		} else if(Consts.ERROR_CODE_BIND_FAIL == errorCode) {
			builder.append("mobileSn=" + imeiNo
					+ "&mobileNo=" + phoneNo +"&isOK=0&");
			builder.append("mobileModel=" + mobileModel + "&");
			builder.append("mobileSystem=" + mobileSystem + "&");
			builder.append("errorCode=2000");
		} else if(Consts.ERROR_CODE_CONNECT_RESULT == errorCode) {
			String watchNo = ActivationConfig.getWatchSN(mContext);
			builder.append("watchSn=" + watchNo + "&");
			builder.append("mobileSn=" + imeiNo + "&mobileNo=" + phoneNo + "&isOK=1&");
			builder.append("Memo=" + memo + "&");
			builder.append("mobileModel=" + mobileModel + "&");
			builder.append("mobileSystem=" + mobileSystem + "&");
			builder.append("errorCode=3000");
		} else {
			// Thrown before any request is made; sendInfo's catch logs it.
			throw new IllegalArgumentException("errorCode is " + errorCode + ", must be 1000,2000 or 3000.");
		}
		return builder.toString();
	}
}
