/*
 * Handles kit commands that arrive from the other device. onStart walks each received projo, skips
 * those that are not of CMD type, casts the CMD ones to KitProjo, and switches on the code. The
 * default-message command wakes the screen, optionally vibrates and plays the notification sound,
 * then shows a system alert dialog. The custom command rebroadcasts the message under the action
 * it carries. Each handler call sits in its own try block, so a failure on one projo is logged and
 * the loop continues with the next.
 */
package com.landevia.kit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import java.util.ArrayList;
import java.util.Locale;

public class KitTransaction extends Transaction {
	private static final String TAG = KitModule.KIT;

	@Override
	public void onStart(ArrayList<Projo> datas) {
		// Calls the base Transaction.onStart before handling any data.
		super.onStart(datas);
		ProjoType type;
		int code;
		KitProjo kitProjo;
		for (Projo projo : datas) {
			type = projo.getType();
			if (ProjoType.CMD == type) {
				// This cast is outside the try blocks, so a CMD projo that is not a KitProjo would
				// throw a ClassCastException here and end the loop.
				kitProjo = (KitProjo) projo;
				// The byte code widens to an int so it can be matched against the byte constants
				// in the switch.
				code = kitProjo.getCode();
				Log.i(TAG, "###### KitTransaction get code:" + code);
				switch (code) {
				case KitCmds.CMD_SEND_DEFAULT_MSG:
					Log.i(TAG, "###### CMD_SEND_TEXT get: code-" + code);
					try {
						processCmdDefaultMsg(kitProjo);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
					break;
				case KitCmds.CMD_SEND_CUSTOM_MSG:
					Log.i(TAG, "###### CMD_SEND_CUSTOM_MSG get: code-" + code);
					try {
						processCmdCustomMsg(kitProjo);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
					break;
				default:
					Log.w(TAG, "not support code:" + code);
					break;
				}
			} else {
				Log.w(TAG, "received projo is not cmd ProjoType in KitTransaction::onStart()");
			}
		}
	}

	/**
	 * 处理默认信息框
	 * @param kitProjo
	 */
	private void processCmdDefaultMsg(KitProjo kitProjo) {
		String title = (String) kitProjo.get(KitCmds.COL_DEFAULT_MSG_TITLE);
		String message = (String) kitProjo.get(KitCmds.COL_DEFAULT_MSG_MESSAGE);
		String appName = (String) kitProjo.get(KitCmds.COL_DEFAULT_MSG_APP_NAME);
		// Unboxing a missing (null) flag throws an exception. onStart catches and logs it, so in
		// that case no dialog appears.
		boolean isShock = (Boolean) kitProjo.get(KitCmds.COL_DEFAULT_MSG_IS_SHOCK);
		boolean isTang = (Boolean) kitProjo.get(KitCmds.COL_DEFAULT_MSG_IS_TANG);
		Log.i(TAG, "=== title:" + title + ", message:" + message + ", appName:" + appName + ", isTang:" + isTang
				+ ", isTang:" + isTang);
		// 如果手机黑屏，则打开屏幕
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock w = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			// The wake lock releases itself after 2000 ms, so no explicit release call follows.
			w.acquire(2000);
		}
		// 是否震动
		if (isShock) {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
		}
		// 是否响玲
		if (isTang) {
			Ringtone ringtone = RingtoneManager.getRingtone(mContext, Settings.System.DEFAULT_NOTIFICATION_URI);
			ringtone.play();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// The button label follows the language of the default locale: "zh" gets the Chinese label
		// and every other language gets "OK". The null listener means the button simply dismisses
		// the dialog.
		if ("zh".equals(Locale.getDefault().getLanguage().toLowerCase())) {
			builder.setNegativeButton("确定", null);
		} else {
			builder.setNegativeButton("OK", null);
		}
		Dialog dialog = builder.create();
		// The window type is set to a system alert so the dialog can be shown from a context that
		// is not an activity.
		dialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Touches outside the dialog do not dismiss it, so the user has to press the button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 处理自定义信息
	 * @param kitProjo
	 */
	private void processCmdCustomMsg(KitProjo kitProjo) {
		String action = (String) kitProjo.get(KitCmds.COL_CUSTOM_MSG_ACTION);
		String message = (String) kitProjo.get(KitCmds.COL_CUSTOM_MSG_MESSAGE);
		Intent intent = new Intent();
		intent.setAction(action);
		// The text goes into the extra named "message", where receivers registered for the custom
		// action must read it.
		intent.putExtra("message", message);
		mContext.sendBroadcast(intent);
	}
}
