/*
 * Small helpers for the activation flow: null-safe emptiness and whitespace checks, reading the
 * phone's line number, judging a callback result, and turning the server's JSON reply into an
 * AppServerResult.
 */
package com.landevia.sync.activation.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.landevia.sync.util.LogUtil;

import org.json.JSONObject;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Unlike isEmpty, a string of only whitespace such as " \t" counts as blank here.
	 */
	public static boolean isBlank(CharSequence str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String getMobileNum(Context ctx) {
		TelephonyManager mTelephonyMgr;
		String mobile = null;
		try {
			mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			mobile = mTelephonyMgr.getLine1Number();
			// A missing number becomes "", but if the lookup throws, the method returns null, so
			// callers can see either value.
			if (mobile == null) {
				mobile = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mobile;
	}

	public static boolean checkCallBackStat(int errorCode, String sessionId) {
		boolean stat = false;
		// True only for code 0 with a non-empty session id; code 0 with "" gives false.
		if (errorCode == 0 && !StringUtils.isEmpty(sessionId)) {
			stat = true;
		}
		return stat;
	}

	/**
	 * Returns null if the text is not valid JSON or if a present key cannot be read as the needed
	 * type; absent keys are skipped. For {"RetCode":0} the result has retCode 0, while
	 * woaReturnCode stays -1 and every string is null.
	 */
	public static AppServerResult parseResult(String strResult) {
		AppServerResult appResult = null;
		try {
			appResult = new AppServerResult();
			JSONObject result = new JSONObject(strResult);
			if (result.has("Info")) {
				JSONObject json = result.getJSONObject("Info");
				if (json.has("Token")) {
					appResult.setToken(json.getString("Token"));
				}
				if (json.has("Message")) {
					appResult.setMessage(json.getString("Message"));
				}
				if (json.has("WoaReturnCode")) {
					appResult
							.setWoaReturnCode(json.getInt("WoaReturnCode"));
				}
				if (json.has("Bbtk")) {
					appResult.setBbtk(json.getString("Bbtk"));
				}
				if (json.has("Mobile")) {
					appResult.setMobile(json.getString("Mobile"));
				}
			}
			if (result.has("RetCode")) {
				appResult.setRetCode(result.getInt("RetCode"));
			}
			if (result.has("RetMessage")) {
				appResult.setRetMessage(result.getString("RetMessage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("--->" + e.getMessage());
			appResult = null;
		}
		return appResult;
	}
}
