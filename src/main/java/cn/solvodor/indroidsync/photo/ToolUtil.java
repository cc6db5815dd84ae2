/*
 * Mostly static helpers around the Android platform: a status-bar notification and its removal, a
 * ratio formatter, default-locale strings, reading a raw resource into text, a launcher shortcut
 * broadcast, external storage checks and a special-character test for names. The notification pair
 * share one id, so cancelNotification removes what showNotificationIcon posted. Several helpers
 * catch exceptions and log or drop them, returning a default instead of throwing.
 */
package cn.solvodor.indroidsync.photo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.landevia.sync.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtil {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Extra key that shortcut sets to false, asking the launcher not to add a second copy of the
	 * same shortcut.
	 */
	public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	/**
	 * Posts a notification under the fixed id whose tap target is an activity in the named
	 * package; the suppression covers the deprecated Notification constructor and
	 * setLatestEventInfo.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotificationIcon(Context context){
		// cancelNotification uses the same id. Keep the two equal, or the cancel will not remove
		// this notification.
		int notifiId = 12354681;
		// Any failure, such as a null NotificationManager, is logged and dropped, so the caller
		// never sees an exception.
		try {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Tapping the notification starts the named component in a new task, the way the
			// launcher would.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.sdo.star.filemanager",
					"com.sdo.star.filemanager.FileManagerActivity"));
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			CharSequence tickerText = context.getString(R.string.app_name); // 状态栏显示的通知文本提示
			Notification notification = new Notification(R.drawable.icon,
					tickerText, System.currentTimeMillis());
			// FLAG_NO_CLEAR keeps the user's "clear all" from removing the notification.
			// cancelNotification removes it.
			notification.flags = Notification.FLAG_NO_CLEAR;
			CharSequence contentText = context.getString(
					R.string.app_name);
			notification.setLatestEventInfo(context, tickerText, contentText,
					PendingIntent.getActivity(context, 0, intent, 0));
			mNotificationManager.notify(notifiId, notification); // 通知一下才会生效哦
		} catch (Exception e) {
			Log.e("ToolUtil", "showNotificationIcon", e);
		}
	}
	
	/**
	 * Removes only the notification posted under id 12354681; this id must match the one in
	 * showNotificationIcon.
	 */
	public static void cancelNotification(Context context) {
		int notifiId = 12354681;
		try {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(notifiId);
		} catch (Exception e) {
			Log.e("ToolUtil", "cancelNotification", e);
		}
	}
	
	/**
	 * Divides a by b, formats the quotient with the default-locale number format, which keeps at
	 * most three fraction digits, and parses it back: percent(1, 3) formats 0.333... as "00.333"
	 * and returns 0.333f.
	 */
	public static float percent(double a,double b){
		double c; 
		c=(a/b);
		float value = 0.00f;
		try {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumIntegerDigits(2);
			String num = nf.format(c);
			// Float.parseFloat reads only '.' as the decimal point and no grouping, so a locale
			// with ',' decimals, a quotient of 1000 or more (formatted "1,000"), or b = 0
			// (formatted as an infinity sign) fails here and 0 is returned.
			value = Float.parseFloat(num);
		} catch (Exception e) {
		}
		return value;
		}

	// 获取本地语言设置，且具体到国家 如：zh-CN zh-TW
	public String getLocaleLanguageAndCountry() {
		Locale l = Locale.getDefault();
		// Instance method, so callers need a ToolUtil object; a locale with no country yields a
		// trailing dash, for example "en-".
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}

	// 获取本地语言设置，不具体到国家 如：zh en
	public String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		return l.getLanguage();
	}

	/**
	 * Reads the raw resource line by line as UTF-8 and rejoins the lines with "\n", so the result
	 * always ends with a newline when any line was read and "\r\n" endings become "\n".
	 */
	public static String getRawResource(Context context, int resource_id) {
		BufferedReader buStream = null;
		InputStream in = null;
		StringBuffer rawBuffer = new StringBuffer();
		// Any read error is dropped and the text gathered so far is returned, possibly an empty
		// string.
		try {
			in = context.getResources().openRawResource(resource_id);

			buStream = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String instring = "";
			while ((instring = buStream.readLine()) != null) {
				rawBuffer.append(instring).append("\n");
			}
		} catch (Exception e) {
		} finally {
			try {
				if (buStream != null) {
					buStream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}
		return rawBuffer.toString();
	}

	/**
	 * Builds a launcher intent for RegisterActivity in this app's own package and broadcasts it,
	 * with the app name and icon, as an install-shortcut request.
	 */
	@SuppressWarnings("deprecation")
	public static void shortcut(Context context) {
        Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
	    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));  
	    shortcutIntent.putExtra("key", "Provided This Shortcut");  
	    Intent intent = new Intent(Intent.ACTION_MAIN);  
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);  
	    intent.setComponent(new ComponentName(context.getPackageName(), "com.sdo.star.filemanager.gui.RegisterActivity")); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);  
	     shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	     Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);  
	     shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
	     // Fire-and-forget: nothing reports back to the caller whether a launcher acted on the
	     // broadcast.
	     context.sendBroadcast(shortcutIntent);  
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; a read-only mount returns false.
	 */
	public static boolean isMounted() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
	
	/**
	 * Reports full only when storage is mounted and the chosen volume has zero available blocks;
	 * an unmounted card returns false.
	 */
	public static boolean isSDCardFull(){
		
		String status = Environment.getExternalStorageState();
		boolean isCardFull = false;
		if(Environment.MEDIA_MOUNTED.equals(status)){
			File path = Environment.getExternalStorageDirectory();
			// When /mnt/sdcard2 exists and is writable, it replaces the primary external directory
			// as the volume that gets checked.
			File rootFile2 = new File("/mnt/sdcard2");
			if(rootFile2.exists() && rootFile2.canWrite()){
				path = rootFile2;
			}
			StatFs stat = new StatFs(path.getPath());
			// Counts blocks rather than bytes, so even one free block means not full.
			long avialableSize = stat.getAvailableBlocks();
			if(avialableSize == 0){
				isCardFull = true;
			}
		}
		return isCardFull;
	}
	/**
	 * Returns true when newName holds at least one character from the class, which covers ASCII
	 * and full-width Chinese punctuation; null or empty returns false.
	 */
	public static boolean illegalCharacters(String newName) {
		if (newName == null || "".equals(newName))
			return false;
		// Only [ and ] are escaped, since most symbols are literal inside a class; hyphen, dot and
		// underscore are absent, so a name like a-b_c.txt passes.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(newName);
		return m.find();
	}
}
