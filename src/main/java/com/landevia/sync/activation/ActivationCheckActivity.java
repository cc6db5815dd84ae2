/*
 * Picks the first screen at launch from the SIM and the stored activation state, then finishes. It
 * also starts an update check and NotifyControlService whichever route is taken. With no IMSI it
 * opens NoSimActivity. A missing stored number or IMSI, or an IMSI that differs from the stored
 * one, goes through the network check to ActivationRemindActivity or NoNetworkActivity. An
 * unchanged SIM opens PrimaryActivity when the sync manager has a locked address, otherwise
 * SearchWatchMainActivity.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.activation.util.StringUtils;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.service.NotifyControlService;
import com.landevia.sync.ui.PrimaryActivity;
import com.landevia.sync.util.CheckUpdateTask;
import com.landevia.sync.util.LogUtil;

public class ActivationCheckActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doCheck();

		new CheckUpdateTask(this).execute();
		Intent i = new Intent(this,NotifyControlService.class);
		startService(i);
	}

	private void doCheck() {
		if (!checkSimState()) {
			startActivity(new Intent(this, NoSimActivity.class));// no sim
			finish();
		} else {	
			String mNumber = ActivationConfig.getPhoneNumber(this);
			String mImsi = ActivationConfig.getSubscriberId(this);
			PhoneUtils.getSubscriberId(this);
			if (StringUtils.isEmpty(mNumber) || StringUtils.isEmpty(mImsi)) {
				LogUtil.d("get phone number fail");
				checkNetwork();
			} else {
				LogUtil.d("get phone number success");
				String imsi = PhoneUtils.getSubscriberId(this);
				if (imsi.equals(mImsi)) {
					LogUtil.d("not change SIM");
					DefaultSyncManager dsm = DefaultSyncManager.getDefault();
					if (dsm.hasLockedAddress()) {
						startActivity(new Intent(this, PrimaryActivity.class));
					} else {
						startActivity(new Intent(this, SearchWatchMainActivity.class));
					}
					finish();
				} else {
					// A new SIM clears the stored number, saves the new IMSI and sets the
					// send-user-info setting before reactivation.
					LogUtil.d("change SIM == ReActivation");
					ActivationConfig.setPhoneNumber(this, "");
					ActivationConfig.setSubscriberId(this,imsi);
					SettingConfig.saveIsSendUserInfo(this, true);
					checkNetwork();
				}
			}
		}
	}

	private boolean checkSimState() {
		String imsi = PhoneUtils.getSubscriberId(this);
		boolean simState = true;
		// TextUtils.isEmpty treats both null and "" as no SIM.
		if (TextUtils.isEmpty(imsi)) {
			simState = false;
			LogUtil.d("=== get imsi is empty");
		}
		return simState;
	}

	private void checkNetwork() {
		if (PhoneUtils.isNetworkConnect(this)) {
			Intent intent = new Intent();
			intent.setClass(ActivationCheckActivity.this,
					ActivationRemindActivity.class);
			startActivity(intent);
			finish();
		} else {
			LogUtil.d("network not available == can not use");
			startActivity(new Intent(this, NoNetworkActivity.class));// have no
																		// network
			finish();
		}

	}
}
