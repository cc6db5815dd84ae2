/*
 * Holds the platform broadcast action string for incoming SMS messages.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

public class Intents {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
}
