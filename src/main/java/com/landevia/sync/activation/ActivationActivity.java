/*
 * Runs device activation while a four-page image pager advances on a timer. One second after
 * creation it logs in through OpenAPI on a background thread: a SIM login for the China action, or
 * a custom mobile login with the country code and number from the intent for the foreign action. A
 * returned token or session goes to the app server check. On success that check stores the number
 * and IMSI and opens SearchWatchMainActivity; on failure it opens ActivationFailedActivity. For
 * the foreign action an SMS observer takes a six-digit code from a matching message and sends it
 * through validateCodeLogin.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landevia.sync.R;
import com.landevia.sync.activation.adapter.ViewPagerAdapter;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.cfg.CodeConsts;
import com.landevia.sync.activation.util.AppServerResult;
import com.landevia.sync.activation.util.HttpUtil;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.activation.util.StringUtils;
import com.landevia.sync.util.BindFailThread;
import com.landevia.sync.util.LogUtil;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.MobileLoginCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationActivity extends Activity {
	private static final Uri SMS_CONTENT = Uri.parse("content://sms");
	/**
	 * Index of the page the timer shows next; both user swipes in onPageSelected and the timer
	 * update it.
	 */
	private int currentPage = 0;
	private String countryCode;// 国家码
	private String mobileNum;// 手机号码
	private ViewPager viewPager;
	private ImageView bulletImg;
	private String action;
	private SmsContentObserver smsContentObserver;
	private ContentResolver contentResolver;
	/**
	 * uuid from the latest custom mobile callback; doValidateCodeLogin sends it with the SMS code,
	 * so that callback must have run first.
	 */
	private String customMobileUUID;

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeping currentPage in step with manual swipes makes the timer continue from the
			// page the user chose; positions 0 to 3 each select their own bullet image.
			currentPage = position;
			switch (position) {
			case 0:
				bulletImg.setImageResource(R.drawable.bullet1);
				break;
			case 1:
				bulletImg.setImageResource(R.drawable.bullet2);
				break;
			case 2:
				bulletImg.setImageResource(R.drawable.bullet3);
				break;
			case 3:
				bulletImg.setImageResource(R.drawable.bullet4);
				break;
			}
		}
	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 starts the login; message 1 is the pager timer, which re-posts itself
			// every 3 seconds until onDestroy removes it.
			switch (msg.what) {
			case 0:
				dologin();
				break;
			case 1:
				// Once currentPage has reached 4 it becomes 0, so the pages shown run 0, 1, 2, 3,
				// 0 and so on.
				currentPage = currentPage > 3 ? 0 : currentPage;
				viewPager.setCurrentItem(currentPage, true);
				currentPage++;
				mHandler.sendEmptyMessageDelayed(1, 3000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activation);

		OpenAPI.init(this);

		Intent intent = getIntent();
		action = intent.getAction();
		LogUtil.d("=== activation action: " + action);

		if ("action_activation_foreign_sim".equals(action)) {
			countryCode = intent.getStringExtra("countryCode");
			mobileNum = intent.getStringExtra("mobileNum");
			LogUtil.d("==countryCode:" + countryCode);
			LogUtil.d("==mobileNum:" + mobileNum);

			contentResolver = getContentResolver();
			smsContentObserver = new SmsContentObserver(new Handler());
			contentResolver.registerContentObserver(SMS_CONTENT, true,
					smsContentObserver);
		}
		
		initView();
		// The delayed message runs dologin on the main thread after one second; dologin then moves
		// the login call off it.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void initView() {
		List<View> list = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView view0 = new ImageView(this);
		view0.setLayoutParams(mParams);
		view0.setImageResource(R.drawable.active1);
		view0.setScaleType(ImageView.ScaleType.FIT_XY);
		list.add(view0);

		ImageView view1 = new ImageView(this);
		view1.setLayoutParams(mParams);
		view1.setImageResource(R.drawable.active2);
		view1.setScaleType(ImageView.ScaleType.FIT_XY);
		list.add(view1);

		ImageView view3 = new ImageView(this);
		view3.setLayoutParams(mParams);
		view3.setImageResource(R.drawable.active3);
		view3.setScaleType(ImageView.ScaleType.FIT_XY);
		list.add(view3);

		ImageView view4 = new ImageView(this);
		view4.setLayoutParams(mParams);
		view4.setImageResource(R.drawable.active4);
		view4.setScaleType(ImageView.ScaleType.FIT_XY);
		list.add(view4);

		bulletImg = (ImageView) findViewById(R.id.img_bullet);
		viewPager = (ViewPager) findViewById(R.id.pager_actiovation);
		viewPager.setAdapter(new ViewPagerAdapter(list));
		viewPager.setOnPageChangeListener(pageChangeListener);

		// Replace the pager's scroller to control the page switch speed
		try {
			Field mScroller;
			// Swaps ViewPager's private mScroller field for FixedSpeedScroller to set the paging
			// speed; if the field cannot be read or set, the error is logged and the pager keeps
			// its own scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this);
			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---" + e.getMessage());
		}

		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	protected void onDestroy() {
		// Uses the same action check as onCreate, because the observer and resolver exist only for
		// the foreign action; removing both message kinds stops any later login or page step.
		if ("action_activation_foreign_sim".equals(action)) {
			contentResolver.unregisterContentObserver(smsContentObserver);
		}
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * use openApi login woa
	 */
	private void dologin() {
		LogUtil.d("begin register WOA");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Any other action starts no login, and the pager keeps running with no result.
				if ("action_activation_china_sim".equals(action)) {
					LogUtil.d("===Chinese user login");
					OpenAPI.simLogin(mobileLoginCallBack, false,
							ActivationActivity.this, null);
				} else if ("action_activation_foreign_sim".equals(action)) {
					LogUtil.d("===foreign user login");
					// The account string is countryCode + "-" + mobileNum, e.g. "44" and
					// "7000000000" give "44-7000000000".
					OpenAPI.customMobileLogin(customMobileCallback, countryCode
							+ "-" + mobileNum, false,
							ActivationActivity.this, null);
				}
			}
		}).start();
	}

	/**
	 * WOA login call back
	 */
	private MobileLoginCallBack mobileLoginCallBack = new MobileLoginCallBack() {
		@Override
		public void callBack(int code, String msg, String token) {
			LogUtil.d("mobileLoginCallBack --- code:" + code + ", msg:" + msg);
			// CODE_NEED_INPUT_PHONE_NUMBER switches to ForeignSimActivity to collect a number;
			// code 0 goes to the server check only when checkCallBackStat accepts the token; all
			// else fails with a negative login feedback.
			switch (code) {
			case CodeConsts.CODE_NEED_INPUT_PHONE_NUMBER:
				startActivity(new Intent(ActivationActivity.this,
						ForeignSimActivity.class));
				finish();
				break;
			case 0:
				if (StringUtils.checkCallBackStat(code, token)) {
					doAppServerCheck(token);
					break;
				}
				// an empty token fails as below
			default:
				handleActivationFailed(code, msg);
				OpenAPI.loginFeedBack(ActivationActivity.this, false, code,
						token);
				break;
			}
		}
	};
	private CustomMobileLoginCallBack customMobileCallback = new CustomMobileLoginCallBack() {
		@Override
		public void callBack(int code, String msg, String uuid,
				String sessionId) {
			// Stored before the code is examined, so a later validateCodeLogin uses the uuid from
			// the most recent call; this callback also receives the result of that SMS code login.
			customMobileUUID = uuid;
			LogUtil.d("===customMobileCallback code:" + code + ", msg:" + msg);
			switch (code) {
			// This code is ignored: no screen opens and the activity keeps waiting.
			case -10801102:
				break;
			case 0:
				if (StringUtils.checkCallBackStat(code, sessionId)) {
					doAppServerCheck(sessionId);
					break;
				}
				// an empty session fails as below
			default:
				handleActivationFailed(code, msg);
				break;
			}
		}
	};

	/**
	 * do app server check
	 */
	private void doAppServerCheck(final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("begin app server check...");
				String imei = PhoneUtils.getDeviceId(ActivationActivity.this);
				LogUtil.d("IMEI-->" + imei);
				// Runs on its own thread because it reads from the network; the IMEI and login
				// token are sent and the reply is parsed into an AppServerResult.
				String jsonStr = HttpUtil.readStringFromUrl(imei, token,
						"utf-8", new Object[] { new Object() });
				LogUtil.d("---jsonStr--->" + jsonStr);
				AppServerResult result = StringUtils.parseResult(jsonStr);
				if (result != null) {
					LogUtil.d("resule: " + result);
					int resultCode = result.getWoaReturnCode();
					String myToken = result.getToken();
					String mobile = result.getMobile();
					// Success needs return code 0 plus a non-empty token and mobile; code 0 with
					// either one missing falls to the generic failure branch.
					if (resultCode == 0
							&& !StringUtils.isEmpty(myToken)
							&& !StringUtils.isEmpty(mobile)) {
						LogUtil.d("app server check success");
						OpenAPI.loginFeedBack(ActivationActivity.this, true,
								resultCode, myToken);
						handleActivationSuccess(mobile);

					} else if (resultCode == -10256330) {
						LogUtil.d("app server check fail --- code is -10256330 --- do login woa again");
						OpenAPI.loginFeedBack(ActivationActivity.this, false,
								resultCode, myToken);
						// The whole login and server check sequence repeats on a new thread.
						dologin();
					} else {
						LogUtil.d("app server check fail");
						OpenAPI.loginFeedBack(ActivationActivity.this, false,
								resultCode, myToken);
						handleActivationFailed(resultCode,
								"app server check fail");
					}
				} else {
					LogUtil.d("app server check fail");
					OpenAPI.loginFeedBack(ActivationActivity.this, false, -1,
							null);
					handleActivationFailed(CodeConsts.CODE_APP_SERVER_CHECK_ERROR,
							"app server return result is null");
				}
			}
		}).start();
	}

	private void handleActivationSuccess(String mobile) {

		LogUtil.d("get mobile number-->" + mobile);
		String imsi = PhoneUtils.getSubscriberId(this);
		// ActivationCheckActivity reads these two values at the next start and skips activation
		// while the SIM stays the same.
		ActivationConfig.setPhoneNumber(this, mobile);
		ActivationConfig.setSubscriberId(this, imsi);
		startActivity(new Intent(ActivationActivity.this,
				SearchWatchMainActivity.class));
		finish();

	}

	private void handleActivationFailed(int code, String errorMsg) {
		// Code and message are joined with a comma, e.g. 3 and "app server check fail" give "3,app
		// server check fail"; the code also goes to the failure screen as the "code" extra.
		String mome = code + "," + errorMsg;
		new BindFailThread(getApplicationContext(), 1000, mome).start();
		Intent intent = new Intent();
		intent.setClass(ActivationActivity.this,
				ActivationFailedActivity.class);
		LogUtil.d("code:" + code);
		intent.putExtra("code", code);
		startActivity(intent);
		finish();
	}

	private boolean isVerficationCode(String body) {
		// 提取验证码的关键字
		boolean flag = false;
		// Chinese SIMs need both fixed Chinese keywords in the body; foreign SIMs need a body
		// longer than four characters that holds both lowercase keywords. A null body fails either
		// way.
		if (!PhoneUtils.isForeignSim(ActivationActivity.this)) {
			flag = body != null && body.contains("验证码")
					&& body.contains("盛大网络");
			LogUtil.d("chinese sim  flag: " + flag);
		} else {
			flag = (body != null) && (body.length() > 4)
					&& body.contains("code") && body.contains("snda");
			LogUtil.d("foreign sim  flag: " + flag);
		}
		return flag;
	}

	public String getValidateCode(String body) {
		// matches() must fit the whole body, and the greedy leading .* makes the group the
		// rightmost six digits in a row, e.g. "code 12345678" gives "345678"; a body with no
		// six-digit run, or one with a line break, gives null.
		String pattern = ".*(\\d{6}).*";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(body);
		return m.matches() ? m.group(1) : null;
	}

	private void doValidateCodeLogin(String code) {
		LogUtil.d("begin do validate code login");
		if (code == null) {
			// A matching message without a six-digit code ends activation at once.
			handleActivationFailed(CodeConsts.CODE_VALIDATE_CODE_NULL, "validate code is null");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("code-----> received");
					// The result arrives in customMobileCallback, where code 0 with a session
					// leads to the app server check.
					OpenAPI.validateCodeLogin(customMobileCallback,
							customMobileUUID, code, ActivationActivity.this,
							false);
				}
			}).start();
		}
	}

	public class SmsContentObserver extends ContentObserver {

		public SmsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.d("SmsContentObserver onchange=====>" + selfChange);
			// The descending _id sort with limit 1 fetches only the newest row, so each change
			// looks at the latest message alone.
			Cursor cursor = contentResolver.query(SMS_CONTENT, null, null,
					null, "_id desc limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				// Type 1 is the SMS provider's inbox type; sent, draft and other rows are skipped.
				if (type != 1) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				int _id = cursor.getInt(0);
				String body = cursor.getString(cursor
						.getColumnIndexOrThrow("body"));
				cursor.close();
				try {
					// Re-decodes the body bytes as UTF-8 and trims it; if that throws, the
					// undecoded body is used.
					body = new String(body.getBytes(), "utf8").trim();
					LogUtil.d("body to  utf-8");
				} catch (Exception e) {
					LogUtil.e(e.getMessage());
				}

				if (isVerficationCode(body)) {
					LogUtil.d("body=====> verification sms");
					String code = getValidateCode(body);
					doValidateCodeLogin(code);
					// The verification message is deleted by the row id read from column 0 once
					// its code is taken; non-matching messages stay.
					contentResolver.delete(SMS_CONTENT, "_id=?",
							new String[] { _id + "" });
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
}
