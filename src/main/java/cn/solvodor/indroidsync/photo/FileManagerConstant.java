/*
 * Shared constants for the file manager: case-sensitive lowercase extension patterns for each file
 * category, launch intent flags, fixed internal storage paths, a mutable static photo category
 * selection, a scan interval and one process-wide lock. DeleteRunnable matches the category
 * patterns against lowercased file names.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Intent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileManagerConstant {
	/**
	 * Anchored patterns that need at least one character before the extension and only match
	 * lowercase text.
	 */
	public final static String PHOTO_MATCHER = "^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$";
	public final static String VIDEO_MATCHER = "^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$";
	public final static String MUSIC_MATCHER = "^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$";
	public final static String APK_MATCHER = "^.+\\.(apk)$";
	public final static String DOCUMENT_MATCHER = "^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$";
	public final static String ARCHIVE_MATCHER = "^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$";
	/**
	 * The union of the category extensions, plus a file named exactly ".nomedia".
	 */
	public final static String SCAN_MATCHER = "^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar|apk|doc|docx|pdf|xls|xlsx|ppt|pptx|txt|jpg|png|bmp|jpeg|jpe|gif|tif|tga|imy|mp3|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|awb|aiff|amr|mp4|3gp|avi|mov|3gpp|rm|rmvb|wmv|flv|mpg|mkv|epub|mpeg)$|^\\.nomedia$";
	public static final int IntentFlag = Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
	public final static String EXTRA_FOLDER_NAME = "ExtraFolderName";
	
	public final static String SNDAINTERNALSD = "/mnt/internal_sd";
	public final static String SNDAINTERNALSD_BLUETOOTH = SNDAINTERNALSD + "/bluetooth";
	public final static String SNDAINTERNALSD_PHOTO = SNDAINTERNALSD + "/photo";
	public final static String SNDAINTERNALSD_DOWNLOAD = SNDAINTERNALSD + "/Download";
	public static final String SNDAINTERNALSD_DCIM = SNDAINTERNALSD + "/DCIM";
	
	/**
	 * Mutable static state shared by every user in the process, starting as -1 and empty strings.
	 */
	public static long photoCategoryId = -1;
	public static String photoCategoryName = "";
	public static String photoCategoryPath = "";
	
	/**
	 * 1 × 60 × 60 × 1000 = 3,600,000 milliseconds, which is one hour.
	 */
	public static final int SCANTIME = 1*60*60*1000;
	/**
	 * One ReentrantLock for the whole process; each lock call needs a matching unlock.
	 */
	public static Lock lockDb = new ReentrantLock();
}
