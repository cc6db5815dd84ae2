/*
 * Stand-in for the sign-in SDK (com.snda.woa.android.OpenAPI), a sign-in service that can't be had:
 * a plain stand-in, not a rebuild, with only the members the app calls. Sessions it issues name the
 * mobile number they were issued for, as "woa:<number>:<nonce>", which the app server stand-in
 * reads back. Callbacks come on the main thread.
 */
package com.snda.woa.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.MobileLoginCallBack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class OpenAPI {
	private static final String TAG = "WOA";
	/** The SIM has no line number: the user has to give one. */
	private static final int NO_NUMBER = -10801101;
	/** The code was sent by SMS; validateCodeLogin follows. */
	private static final int CODE_SENT = -10801102;
	/** The code SMS could not be sent. */
	private static final int SMS_FAILED = -10801006;
	/** The uuid or the code is wrong. */
	private static final int BAD_CODE = -10801103;
	private static final String SENDER = "1069000588";

	private static final Random random = new Random();
	/** uuid → {number, code} of each code sent and not yet used. */
	private static final Map<String, String[]> pending = new HashMap<String, String[]>();
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** Signs in the SIM's line number. */
	public static void simLogin(final MobileLoginCallBack callBack, boolean autoLogin,
			Activity activity, Object reserved) {
		TelephonyManager tm = (TelephonyManager) context(activity)
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String number = tm.getLine1Number();
		post(new Runnable() {
			@Override
			public void run() {
				if (number == null || number.length() == 0) {
					callBack.callBack(NO_NUMBER, "no line number", null);
				} else {
					callBack.callBack(0, "ok", session(number));
				}
			}
		});
	}

	/** account is "countryCode-number"; sends a 6-digit code to it by SMS. */
	public static void customMobileLogin(final CustomMobileLoginCallBack callBack, String account,
			boolean autoLogin, Activity activity, Object reserved) {
		final Context ctx = context(activity);
		int dash = account == null ? -1 : account.indexOf('-');
		String digits = dash < 0 ? "" : account.substring(dash + 1).replaceAll("\\D", "");
		final String number = digits.length() == 0 ? null : "+" + account.substring(0, dash) + digits;
		final String uuid = UUID.randomUUID().toString();
		final String code = String.format("%06d", random.nextInt(1000000));
		post(new Runnable() {
			@Override
			public void run() {
				if (number == null || !sendSms(ctx, code)) {
					callBack.callBack(SMS_FAILED, "sms not sent", null, null);
					return;
				}
				synchronized (pending) {
					pending.put(uuid, new String[] { number, code });
				}
				callBack.callBack(CODE_SENT, "code sent", uuid, null);
			}
		});
	}

	public static void validateCodeLogin(final CustomMobileLoginCallBack callBack, final String uuid,
			String code, Activity activity, boolean autoLogin) {
		String[] sent;
		synchronized (pending) {
			sent = pending.get(uuid);
			if (sent != null && sent[1].equals(code)) {
				pending.remove(uuid);
			} else {
				sent = null;
			}
		}
		final String number = sent == null ? null : sent[0];
		post(new Runnable() {
			@Override
			public void run() {
				if (number == null) {
					callBack.callBack(BAD_CODE, "wrong code", uuid, null);
				} else {
					callBack.callBack(0, "ok", uuid, session(number));
				}
			}
		});
	}

	/** The app tells the service how its own check of a session ended. */
	public static void loginFeedBack(Context ctx, boolean ok, int code, String token) {
		Log.d(TAG, "login feedback ok=" + ok + " code=" + code);
	}

	/** Country name → Country, in a fixed order. */
	public static Map<String, Country> getCountryCodes(Context ctx) {
		Map<String, Country> map = new LinkedHashMap<String, Country>();
		map.put("中国", new Country("86"));
		map.put("美国", new Country("1"));
		map.put("英国", new Country("44"));
		map.put("日本", new Country("81"));
		return map;
	}

	private static String session(String number) {
		return "woa:" + number + ":" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/** Delivers the code as a received message in the phone's SMS inbox. */
	private static boolean sendSms(Context ctx, String code) {
		ContentValues values = new ContentValues();
		values.put("address", SENDER);
		values.put("body", "【盛大网络】您的验证码是" + code + " (snda login code)");
		values.put("date", System.currentTimeMillis());
		values.put("read", 0);
		values.put("type", 1);
		try {
			return ctx.getContentResolver().insert(Uri.parse("content://sms"), values) != null;
		} catch (RuntimeException e) {
			Log.e(TAG, "sms not delivered: " + e);
			return false;
		}
	}

	private static Context context(Activity activity) {
		return activity != null ? activity : context;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
