/*
 * Stand-in for the phone's radio, a device. install() puts up the telephony SMS service that
 * SmsManager asks before it splits a text (Robolectric has none): every call but asBinder gets
 * Robolectric's default answer, here the default subscription and no IMS. Robolectric's
 * SmsManager only records the last text sent; this shadow of it keeps every part sent, and the
 * radio's part is to report on them. deliverSent fires the SENT PendingIntent of each part sent
 * since the last report, as the radio does part by part, with the result the radio gives:
 * Activity.RESULT_OK once it left, or one of SmsManager's RESULT_ERROR_* codes when it failed.
 * Named in src/test/resources/robolectric.properties.
 */
package com.landevia.sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {
	/** The parts sent and not reported yet, oldest first. */
	private static final List<TextSmsParams> sParts = new ArrayList<TextSmsParams>();

	/** The SMS service of the phone, in reach of SmsManager. */
	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new IInterface() {
			@Override
			public IBinder asBinder() {
				return ServiceManager.getService("isms");
			}
		});
		synchronized (sParts) {
			sParts.clear();
		}
	}

	@Implementation
	protected void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		synchronized (sParts) {
			sParts.add(getLastSentTextMessageParams());
		}
	}

	/** Reports resultCode for each part sent; returns the last, or null when none is waiting. */
	public static ShadowSmsManager.TextSmsParams deliverSent(int resultCode)
			throws PendingIntent.CanceledException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent == null) {
			return null;
		}
		sms.clearLastSentTextMessageParams();
		List<TextSmsParams> parts;
		synchronized (sParts) {
			parts = new ArrayList<TextSmsParams>(sParts);
			sParts.clear();
		}
		for (TextSmsParams part : parts) {
			if (part.getSentIntent() != null) {
				part.getSentIntent().send(RuntimeEnvironment.getApplication(), resultCode, null);
			}
		}
		return sent;
	}
}
