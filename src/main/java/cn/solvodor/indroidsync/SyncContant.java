/*
 * Holds regular expressions that sort file names by extension into photo, music, video, document,
 * archive and APK groups, plus one combined scan pattern.
 */
package cn.solvodor.indroidsync;

public class SyncContant {
	/**
	 * Matching is case-sensitive and needs at least one character before the dot, so photo.JPG and
	 * .jpg do not match.
	 */
	public static final String PHOTO_MATCHER = "^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$";
	public static final String MUSIC_MATCHER = "^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$";
	public static final String VIDEO_MATCHER = "^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$";
	public static final String DOCUMENT_MATCHER = "^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$";
	public static final String ARCHIVE_MATCHER = "^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$";
	public static final String APK_MATCHER = "^.+\\.(apk)$";
	/**
	 * Repeats the per-type extension lists in one pattern, so adding an extension to a type means
	 * editing this pattern as well.
	 */
	public static final String SCAN_MATCHER = "^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar|apk|doc|docx|pdf|xls|xlsx|ppt|pptx|txt|jpg|png|bmp|jpeg|jpe|gif|tif|tga|imy|mp3|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|awb|aiff|amr|mp4|3gp|avi|mov|3gpp|rm|rmvb|wmv|flv|mpg|mkv|epub|mpeg|.nomedia)$";


    public static final String TESTINFOPASS = "#zxcvbnm#";
}
