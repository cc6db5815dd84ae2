/*
 * Small helpers that read the current time from the device clock in the default time zone.
 */
package com.landevia.sync.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** Now, as yyyy-MM-dd HH:mm:ss. */
	public static String getDateToSecond() {
		// Locale.US keeps Western digits whatever the device language is.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
