/*
 * Turns local broadcasts into sync requests. onReceive dispatches on the intent action to one of
 * two handlers, and each handler copies the intent extras into a single KitProjo command. That
 * command is passed, with a Config named after the kit module, to DefaultSyncManager. The default
 * path carries a title, a message, an app name and two flags; the custom path carries a target
 * action and a message. Intents with any other action are ignored, and the int result of the
 * request is only logged.
 */
package com.landevia.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.Projo;

import java.util.ArrayList;

public class GeakKitMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant sits on the left of equals, so a null action falls through both branches
		// without a NullPointerException.
		if(Constants.ACTION_SEND_DEFAULT_MSG.equals(action)){
			// 处理默认信息框
			processDefaultMsg(intent);
		}else if(Constants.ACTION_SEND_CUSTOM_MSG.equals(action)){
			// 处理自定义信息
			processCustomMsg(intent);
		}
	}
	/**
	 * 处理默认信息框
	 * @param intent
	 */
	private void processDefaultMsg(Intent intent){
		String title = intent.getStringExtra(Constants.COL_DEFAULT_MSG_TITLE);
		String message = intent.getStringExtra(Constants.COL_DEFAULT_MSG_MESSAGE);
		String appName = intent.getStringExtra(Constants.COL_DEFAULT_MSG_APP_NAME);
		// Missing boolean extras default to false, so a sender that omits them gets no vibration
		// or ringtone on the receiving side.
		boolean isShock = intent.getBooleanExtra(Constants.COL_DEFAULT_MSG_IS_SHOCK, false);
		boolean isTang = intent.getBooleanExtra(Constants.COL_DEFAULT_MSG_IS_TANG, false);
		Log.d(KitModule.KIT, "====title:"+title+", message:"+message+", appName:"+appName+", isShock:"+isShock+", isTang:"+isTang);
		// The Config is built with the same name that KitModule registers under.
		Config config = new Config(KitModule.KIT);
		ArrayList<Projo> datas = new ArrayList<Projo>();
		// KitTransaction switches on this code to choose processCmdDefaultMsg.
		Projo projo = new KitProjo( KitCmds.CMD_SEND_DEFAULT_MSG);
		projo.put(Constants.COL_DEFAULT_MSG_TITLE, title);
		projo.put(Constants.COL_DEFAULT_MSG_MESSAGE, message);
		projo.put(Constants.COL_DEFAULT_MSG_APP_NAME, appName);
		// KitTransaction reads these two keys back with a Boolean cast, so they must stay boolean
		// values.
		projo.put(Constants.COL_DEFAULT_MSG_IS_SHOCK, isShock);
		projo.put(Constants.COL_DEFAULT_MSG_IS_TANG, isTang);
		datas.add(projo);
		int result = DefaultSyncManager.getDefault().request(config, datas);
		Log.d(KitModule.KIT, "====result:"+result);
	}
	/**
	 * 处理自定义信息
	 * @param intent
	 */
	private void processCustomMsg(Intent intent){
		// getStringExtra returns null for a missing extra, and that null is put into the projo as
		// is.
		String action = intent.getStringExtra(Constants.COL_CUSTOM_MSG_ACTION);
		String message = intent.getStringExtra(Constants.COL_CUSTOM_MSG_MESSAGE);
		Log.d(KitModule.KIT, "====action:"+action+", message:"+message);
		Config config = new Config(KitModule.KIT);
		ArrayList<Projo> datas = new ArrayList<Projo>();
		Projo projo = new KitProjo( KitCmds.CMD_SEND_CUSTOM_MSG);
		projo.put(Constants.COL_CUSTOM_MSG_ACTION, action);
		projo.put(Constants.COL_CUSTOM_MSG_MESSAGE, message);
		datas.add(projo);
		int result = DefaultSyncManager.getDefault().request(config, datas);
		Log.d(KitModule.KIT, "====result:"+result);
	}

}
