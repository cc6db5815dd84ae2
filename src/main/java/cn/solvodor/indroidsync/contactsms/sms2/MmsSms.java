/*
 * Holds the content provider URI for combined MMS and SMS data.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

import android.net.Uri;

public class MmsSms {
	public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/");
}
