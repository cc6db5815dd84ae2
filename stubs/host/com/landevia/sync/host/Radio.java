/*
 * Stand-in for the phone's radio, a device. install() puts up the telephony SMS service that
 * SmsManager asks before it splits a text (Robolectric has none): every call but asBinder gets
 * Robolectric's default answer, here the default subscription and no IMS. Robolectric's
 * SmsManager only records a text sent; the radio's part is to report on it. deliverSent fires
 * the SENT PendingIntent of the text last recorded with the result the radio gives:
 * Activity.RESULT_OK once it left, or one of SmsManager's RESULT_ERROR_* codes when it failed.
 */
package com.landevia.sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

public class Radio {

	/** The SMS service of the phone, in reach of SmsManager. */
	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new IInterface() {
			@Override
			public IBinder asBinder() {
				return ServiceManager.getService("isms");
			}
		});
	}

	/** Reports resultCode for the text last sent; returns that send, or null when none is waiting. */
	public static ShadowSmsManager.TextSmsParams deliverSent(int resultCode)
			throws PendingIntent.CanceledException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent == null) {
			return null;
		}
		sms.clearLastSentTextMessageParams();
		if (sent.getSentIntent() != null) {
			sent.getSentIntent().send(RuntimeEnvironment.getApplication(), resultCode, null);
		}
		return sent;
	}
}
