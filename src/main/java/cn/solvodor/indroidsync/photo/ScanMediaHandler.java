/*
 * Counts items and sums bytes for documents, APKs, archives, photos, music and videos, and counts
 * launcher apps, download entries and favorites. It also keeps a local database and the media
 * store in step with the files on disk. A scan runs on its own thread through run(). It zeroes the
 * totals and rebuilds them from the media store and the local tables, deleting rows whose files
 * are gone, then walks storage with search() to register new files, recounts music and video, and
 * stores the totals in the statistics table. Listeners get updated totals as they change, and a
 * handler posts the next scan; the volatile isStop flag, set from other threads, is polled
 * throughout so a scan can end early.
 */
package cn.solvodor.indroidsync.photo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.landevia.sync.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Runnable so the same object can be handed to a new Thread for each scan; getInstance
 * hands out one shared instance.
 */
public class ScanMediaHandler implements Runnable {

	private final String TAG = "ScanMediaHandler";
	private final boolean SHOWLOG = false;
	/**
	 * Minimum photo size in bytes, 10 * 1024 = 10,240. An image is registered only when it is
	 * strictly larger, so a 10,240-byte file is skipped and a 10,241-byte file is added.
	 */
	public final static int PHOTOMINLENGHT = 10 * 1024;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object must
	 * be built on a thread that has one; the rescan timer runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Start of the full-tree walk; the constructor widens it from the external storage directory
	 * to /mnt when a writable secondary mount exists.
	 */
	private File rootFile;
	/**
	 * Extra DCIM roots stay null unless their directory exists when the object is built.
	 */
	private File dcimFile = null, dcimFile2 = null, dcimFile3 = null;
	private File downloadFile = null, downloadFile2, downloadFile3;
	private File bluetoothFile, bluetoothFile2, bluetoothFile3;
	private File musicFile;
	private File videoFile;
	
	
	private Matcher matcher;
	/**
	 * Matches any path holding an apostrophe; search skips such paths, which keeps the
	 * single-quoted _data selections built in addVideo, addMusic and addPhoto well-formed.
	 */
	private Pattern pattern = Pattern.compile("'");
	private ScanMediaListener scanMediaListener;
	private DetailStorageListener detailStorageListener;
	private Context context;
	/**
	 * Local database wrapper; run opens it before counting and closes it in its finally block.
	 */
	private FileManagerSQLImpl sqlImpl;
	/** The scanning thread; removeCallbacks clears it, so a cancelled scan posts no rescan. */
	private volatile Thread thread;
	/**
	 * Absolute paths of the app data folders on the three mounts; search prunes a folder only when
	 * its path equals one of these strings exactly.
	 */
	private String DATAPATH = "", DATAPATH2 = "", DATAPATH3 = "";

	/**
	 * Running byte totals per category; reset() zeroes them at the start of each scan, and the
	 * counting and add methods add to them.
	 */
	private long documents_size, apks_size, archives_size, photos_size,
			videos_size, musics_size;
	/**
	 * Running item counts built the same way, except apps_count, which is assigned rather than
	 * added to.
	 */
	private int documents_count, apks_count, archives_count, photo_count,
			music_count, video_count, apps_count, download_count;
	private int favorites_count;
	/**
	 * Each cursor field is reassigned by its next query and closed by the method that opened it.
	 */
	private Cursor documentsCursor;
	private Cursor apkCursor;
	private Cursor archiversCursor;
	private Cursor videoCursor;
	private Cursor statisticsCursor;
	private Cursor favoritesCursor;
	/**
	 * Volatile because other threads read isScanning and set isStop while the scanning thread
	 * runs.
	 */
	private volatile boolean isScanning;
	private volatile boolean isStop;
	/**
	 * Latest snapshots handed to the listeners; a new object is built for each push.
	 */
	private StatisticsInfo sInfo;
	private StorageInfo info;
	/**
	 * While true, the counting steps in run may push partial totals; run's finally block clears
	 * it, so later scheduled scans push only from the add methods and the final report.
	 */
	private boolean isFirstScan = false;
	public static ScanMediaHandler instance;

	/**
	 * Creates the shared instance on the first call and returns it after that; the context given
	 * on later calls is ignored.
	 */
	public static ScanMediaHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ScanMediaHandler(context);
		}
		return instance;
	}

	public DetailStorageListener getDetailStorageListener() {
		return detailStorageListener;
	}

	public void setDetailStorageListener(
			DetailStorageListener detailStorageListener) {
		this.detailStorageListener = detailStorageListener;
	}

	public ScanMediaListener getScanMediaListener() {
		return scanMediaListener;
	}

	/**
	 * isFirstScan decides whether the counting steps of the next scan push intermediate totals to
	 * this listener.
	 */
	public void setScanMediaListener(ScanMediaListener scanMediaListener,
			boolean isFirstScan) {
		this.scanMediaListener = scanMediaListener;
		this.isFirstScan = isFirstScan;
	}

	/**
	 * Resolves every root the scan uses once, here; mounts that appear later are not picked up by
	 * this instance.
	 */
	public ScanMediaHandler(Context context) {
		this.context = context;
		rootFile = Environment.getExternalStorageDirectory();
		// If either /mnt/sdcard2 or /mnt/internal_sd exists and is writable, the walk starts at
		// /mnt so one pass covers every mount.
		File f = new File("/mnt/sdcard2");
		if (f.exists() && f.canWrite())
			rootFile = new File("/mnt");
		f = new File("/mnt/internal_sd");
		if (f.exists() && f.canWrite())
			rootFile = new File("/mnt");
		
		DATAPATH = new File("/mnt/sdcard", "Android/data").getAbsolutePath();
		DATAPATH2 = new File("/mnt/sdcard2", "Android/data").getAbsolutePath();
		DATAPATH3 = new File("/mnt/internal_sd", "Android/data").getAbsolutePath();
		sqlImpl = new FileManagerSQLImpl(context);
		// getExternalStoragePublicDirectory exists from API level 8, so older releases fall back
		// to fixed /mnt/sdcard paths and try a lower-case download folder when Download is
		// missing.
		if (Build.VERSION.SDK_INT > 7) {
			dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			musicFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			videoFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		} else {
			dcimFile = new File("/mnt/sdcard/DCIM");
			downloadFile = new File("/mnt/sdcard/Download");
			if (!downloadFile.exists()) {
				downloadFile = new File("/mnt/sdcard/download");
			}
			musicFile = new File("/mnt/sdcard/Music");
			videoFile = new File("/mnt/sdcard/Movies");
		}
		// The bluetooth and secondary download folders are read only by getDownloadCount, which
		// counts their direct entries.
		bluetoothFile = new File("/mnt/sdcard/bluetooth");
		bluetoothFile2 = new File("/mnt/sdcard2/bluetooth");
		downloadFile2 = new File("/mnt/sdcard2/Download");
		bluetoothFile3 = new File("/mnt/internal_sd/bluetooth");
		downloadFile3 = new File("/mnt/internal_sd/Download");
		if (!downloadFile2.exists()) {
			downloadFile2 = new File("/mnt/sdcard2/download");
		}

		File f1 = new File("/mnt/sdcard2/DCIM");
		if (f1.exists())
			dcimFile2 = f1;
		File f1SND = new File("/mnt/internal_sd/DCIM");
		if (f1SND.exists())
			dcimFile3 = f1SND;
	}

	/**
	 * Starts a fresh thread on each call and records it in thread; run posts the next scan only
	 * while that field is non-null.
	 */
	public void startThread() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Recursive walk that registers new files by extension. It returns at once when storage is
	 * unmounted, the path is null or missing, a stop was requested, or the path holds an
	 * apostrophe. Each add method first looks the path up in its own store and acts only when it
	 * is absent.
	 */
	private void search(File parent) {
		if (!ToolUtil.isMounted())
			return;
		if (parent == null || !parent.exists()) {
			return;
		}
		if (isStop) {
			return;
		}
		matcher = pattern.matcher(parent.getAbsolutePath());
		if (matcher.find()) {
			return;
		}
		// Exclusions test substrings of the whole lower-cased path, so one matching ancestor
		// prunes everything below it: /mnt/sdcard/Catalog contains log and /mnt/sdcard/Templates
		// contains temp, so both are skipped with all their contents. Hidden folders and names
		// starting with snapshot are pruned as well.
		if (parent.isDirectory()) {
			final String mcontain = "cache";
			final String mcompTemp = "temp";
			final String mcompThumb = "thumb";
			final String mcompLog = "log";
			final String mcompBug = "bug";
			final String folderName = parent.getName().toLowerCase();
			final String completePath = parent.getAbsolutePath().toLowerCase();
			final int filterCache = completePath.indexOf(mcontain);
			final int filterTemp = completePath.indexOf(mcompTemp);
			final int filterThumb = completePath.indexOf(mcompThumb);
			final int filterLog = completePath.indexOf(mcompLog);
			final int filterBug = completePath.indexOf(mcompBug);
			if (".thumbnails".equals(folderName)||folderName.startsWith("snapshot")||folderName.equals("snapshot")
					|| parent.isHidden() || DATAPATH.equals(parent.getAbsolutePath()) || DATAPATH2.equals(parent.getAbsolutePath())
					|| DATAPATH3.equals(parent.getAbsolutePath())
					|| filterCache >= 0 || filterTemp >= 0
					|| filterThumb >= 0 || filterBug >= 0 || filterLog >= 0) {
				// folder needn't be searched
				return;
			}
			// Only subdirectories and files whose extension ScanFileFilter accepts are listed. A
			// null or empty result ends the walk of this folder, as does a .nomedia marker in it,
			// wherever the listing puts it.
			File[] fileAry = parent.listFiles(new ScanFileFilter());
			if (fileAry == null || fileAry.length == 0 || isStop
					|| new File(parent, ".nomedia").exists()) {
				return;
			}
			// Subfolders recurse depth-first, so stack depth follows folder nesting; isStop is
			// checked before every entry and again before each descent.
			for (File f : fileAry) {
				if (isStop) {
					return;
				}
				matcher = pattern.matcher(f.getAbsolutePath());
				if (matcher.find()) {
					continue;
				}
				if (f.isDirectory()) {
					if (isStop) {
						return;
					}
					search(f);
				} else {
					// Each test needs at least one character before the dot, so a file named just
					// .mp3 matches none. The tests run in order and the first match picks the
					// category; hidden files are skipped, empty files are never added, and images
					// must also pass the size floor.
					String lowerName = f.getName();
					lowerName = lowerName.toLowerCase();
					if (lowerName
							.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
						if (f.isHidden() == false) {
							if (f.length() > 0) {
								addArchiver(f.getAbsolutePath(), 0,
										f.length());
							}
						}
					} else if (lowerName.matches("^.+\\.(apk)$")) {
						if (f.isHidden() == false) {
							if (f.length() > 0) {
								addApk(f.getAbsolutePath(), f.length());
							}
						}
					} else if (lowerName
							.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$")) {
						if (f.isHidden() == false) {
							if (f.length() > 0) {
								addDocument(f.getAbsolutePath(), 0,
										f.length());
							}
						}
					} else if (lowerName
							.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$")) {
						if (f.isHidden() == false) {
							if (f.length() > PHOTOMINLENGHT) {
								addPhoto(f.getAbsolutePath(), f.length());
							}
						}
					} else if (lowerName
							.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
						if (f.isHidden() == false) {
							if (f.length() > 0) {
								addMusic(f.getAbsolutePath(), f.length());
							}
						}
					} else if (lowerName
							.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
						if (f.isHidden() == false) {
							if (f.length() > 0) {
								// addVideo takes the File itself because it also inspects the name
								// for voice recordings.
								addVideo(f, f.length());
							}
						}
					} else if (lowerName.equals(".nomedia")) {
						return;
					}
				}
			}
		} else {
			// Reached when search is handed a file instead of a folder; the same path exclusions
			// and extension tests apply, with no .nomedia check.
			if (isStop) {
				return;
			}
			String lowerName = parent.getName();
			lowerName = lowerName.toLowerCase();
			String completePath = parent.getAbsolutePath();
			completePath = completePath.toLowerCase();
			final String mcontain = "cache";
			final String mcompTemp = "temp";
			final String mcompThumb = "thumb";
			final String mcompLog = "log";
			final String mcompBug = "bug";
			final int filterCache = completePath.indexOf(mcontain);
			final int filterTemp = completePath.indexOf(mcompTemp);
			final int filterThumb = completePath.indexOf(mcompThumb);
			final int filterLog = completePath.indexOf(mcompLog);
			final int filterBug = completePath.indexOf(mcompBug);
			if (".thumbnails".equals(lowerName)|| 
					lowerName.startsWith("snapshot") || lowerName.equals("snapshot")|| parent.isHidden()
					|| DATAPATH.equals(parent.getAbsolutePath()) || DATAPATH2.equals(parent.getAbsolutePath())
					|| DATAPATH3.equals(parent.getAbsolutePath())
					|| filterCache >= 0 || filterTemp >= 0
					|| filterThumb >= 0 || filterBug >= 0 || filterLog >= 0) {
				return;
			}
			if (lowerName.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
				if (parent.isHidden() == false) {
					if (parent.length() > 0) {
						addArchiver(parent.getAbsolutePath(), 0,
								parent.length());
					}
				}
			} else if (lowerName.matches("^.+\\.(apk)$")) {
				if (parent.isHidden() == false) {
					if (parent.length() > 0) {
						addApk(parent.getAbsolutePath(), parent.length());
					}
				}
			} else if (lowerName
					.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$")) {
				if (parent.isHidden() == false) {
					if (parent.length() > 0) {
						addDocument(parent.getAbsolutePath(), 0,
								parent.length());
					}
				}
			} else if (lowerName
					.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$")) {
				if (parent.isHidden() == false) {
					if (parent.length() > PHOTOMINLENGHT) {
						addPhoto(parent.getAbsolutePath(), parent.length());
					}
				}
			} else if (lowerName
					.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
				if (parent.isHidden() == false) {
					if (parent.length() > 0) {
						addMusic(parent.getAbsolutePath(), parent.length());
					}
				}
			} else if (lowerName
					.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
				if (parent.isHidden() == false && parent.length() > 0) {
					addVideo(parent, parent.length());
				}
			}
		}
	}

	/**
	 * Inserts the path into the local archive table only when no row for it exists, then counts it
	 * and pushes both snapshots; folderID is stored as passed, and search always passes 0.
	 */
	private void addArchiver(String path, int folderID, long length) {
		archiversCursor = sqlImpl.getArchiversByPath(path);
		if (archiversCursor != null) {
			if (archiversCursor.getCount() == 0) {
				sqlImpl.insertArchiver(path, folderID);
				archives_count++;
				archives_size += length;
				if (scanMediaListener != null) {
					sInfo = new StatisticsInfo(documents_count, apks_count,
							archives_count, photo_count, music_count,
							video_count, apps_count, download_count,
							favorites_count);
					scanMediaListener.refreshGridCount(sInfo);
					info = new StorageInfo(documents_size, apks_size,
							archives_size, photos_size, videos_size,
							musics_size);
					// The storage snapshot goes to the detail listener when one is set and
					// otherwise to the main listener, never to both.
					if (detailStorageListener != null) {
						detailStorageListener.refreshStorageSize(info);
					} else {
						scanMediaListener.refreshStorageSize(info);
					}
					// Each pushed update pauses 5 ms, so 1,000 newly found items add about 5
					// seconds to a scan.
					sleep(5);
				}
			}
			archiversCursor.close();
		}
	}

	/**
	 * Registers a video the media store does not list by adding it to the local video table, which
	 * getVideoInfo later merges with the media store list; no counter changes here because video
	 * totals are rebuilt after the walk.
	 */
	private void addVideo(File file, long length) {
		// voice recordings are not counted as videos
		if (file.getName().startsWith("recording")
				&& file.getName().endsWith(".3gp")) {
			return;
		}
		// The recording test uses the exact case of the name, so recording01.3gp is skipped but
		// Recording01.3gp is not.
		String[] projection = { BaseColumns._ID, MediaStore.Video.Media.DATA, };
		Cursor c = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DATA + "='" + file.getAbsolutePath()
						+ "'", null, null);
		if (c != null) {
			if (c.getCount() == 0) {
				String path = file.getAbsolutePath();
				videoCursor = sqlImpl.getVideoByPath(path);
				if (videoCursor != null) {
					if (videoCursor.getCount() == 0) {
						sqlImpl.insertVideo(path, 0);
						if (scanMediaListener != null) {
							sInfo = new StatisticsInfo(documents_count,
									apks_count, archives_count, photo_count,
									music_count, video_count, apps_count,
									download_count, favorites_count);
							scanMediaListener.refreshGridCount(sInfo);
							info = new StorageInfo(documents_size, apks_size,
									archives_size, photos_size, videos_size,
									musics_size);
							if (detailStorageListener != null) {
								detailStorageListener.refreshStorageSize(info);
							} else {
								scanMediaListener.refreshStorageSize(info);
							}
							sleep(5);
						}
					}
					videoCursor.close();
				}
			}
			c.close();
		}
	}

	/**
	 * For a file the media store does not list, asks the media scanner to index it through a
	 * broadcast; the totals pushed here do not include it, since music is recounted from the media
	 * store after the walk.
	 */
	private void addMusic(String path, long length) {
		String[] projection = { Audio.Media._ID, // 0
				Audio.Media.DATA, };
		Cursor c = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				Audio.Media.DATA + "='" + path + "'", null, null);
		if (c != null) {
			if (c.getCount() == 0) {
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(new File(path))));
				if (scanMediaListener != null) {
					sInfo = new StatisticsInfo(documents_count, apks_count,
							archives_count, photo_count, music_count,
							video_count, apps_count, download_count,
							favorites_count);
					scanMediaListener.refreshGridCount(sInfo);
					info = new StorageInfo(documents_size, apks_size,
							archives_size, photos_size, videos_size,
							musics_size);
					if (detailStorageListener != null) {
						detailStorageListener.refreshStorageSize(info);
					} else {
						scanMediaListener.refreshStorageSize(info);
					}
					sleep(5);
				}
			}
			c.close();
		}
	}

	/**
	 * Inserts a media store image row carrying only the file path, so a later lookup for the same
	 * path finds it and the file is counted once in this scan.
	 */
	private void addPhoto(String path, long length) {
		String[] projection = { Images.ImageColumns._ID, Images.ImageColumns.DATA, };
		Cursor c = context.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI, projection,
				Images.ImageColumns.DATA + "='" + path + "'", null, null);
		if (c != null) {
			if (c.getCount() == 0 && length > 0) {
				ContentValues values = new ContentValues();
				values.put(Images.ImageColumns.DATA, path);
				context.getContentResolver().insert(
						Images.Media.EXTERNAL_CONTENT_URI, values);
				photo_count++;
				photos_size += length;
				if (scanMediaListener != null) {

					sInfo = new StatisticsInfo(documents_count, apks_count,
							archives_count, photo_count, music_count,
							video_count, apps_count, download_count,
							favorites_count);
					scanMediaListener.refreshGridCount(sInfo);
					info = new StorageInfo(documents_size, apks_size,
							archives_size, photos_size, videos_size,
							musics_size);
					if (detailStorageListener != null) {
						detailStorageListener.refreshStorageSize(info);
					} else {
						scanMediaListener.refreshStorageSize(info);
					}
					sleep(5);
				}
			}
			c.close();
		}
	}

	/**
	 * Same flow as addArchiver for the local APK table, which stores only the path.
	 */
	private void addApk(String path, long length) {
		apkCursor = sqlImpl.getAPKByPath(path);
		if (apkCursor != null) {
			if (apkCursor.getCount() == 0) {
				sqlImpl.insertAPK(path);
				apks_count++;
				apks_size += length;
				if (scanMediaListener != null) {

					sInfo = new StatisticsInfo(documents_count,
							apks_count, archives_count, photo_count,
							music_count, video_count, apps_count,
							download_count, favorites_count);
					scanMediaListener.refreshGridCount(sInfo);
					info = new StorageInfo(documents_size, apks_size,
							archives_size, photos_size, videos_size,
							musics_size);
					if (detailStorageListener != null) {
						detailStorageListener.refreshStorageSize(info);
					} else {
						scanMediaListener.refreshStorageSize(info);
					}
					sleep(5);

				}
			}
			apkCursor.close();
		}
	}

	/**
	 * Same flow as addArchiver for the local document table, storing the passed folderID, always 0
	 * from search.
	 */
	private void addDocument(String path, int folderID, long length) {
		documentsCursor = sqlImpl.getDocumentsByPath(path);
		if (documentsCursor != null) {
			if (documentsCursor.getCount() == 0) {
				sqlImpl.insertDocument(path, folderID);
				documents_count++;
				documents_size += length;
				if (scanMediaListener != null) {

					sInfo = new StatisticsInfo(documents_count, apks_count,
							archives_count, photo_count, music_count,
							video_count, apps_count, download_count,
							favorites_count);
					scanMediaListener.refreshGridCount(sInfo);
					info = new StorageInfo(documents_size, apks_size,
							archives_size, photos_size, videos_size,
							musics_size);
					if (detailStorageListener != null) {
						detailStorageListener.refreshStorageSize(info);
					} else {
						scanMediaListener.refreshStorageSize(info);
					}
					sleep(5);

				}
			}
			documentsCursor.close();
		}
	}

	public boolean isStop() {
		return isStop;
	}

	/**
	 * Setting true makes the scanning thread leave at its next check; nothing is interrupted.
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isScanning() {
		return isScanning;
	}

	public void setScanning(boolean isScanning) {
		this.isScanning = isScanning;
	}

	/**
	 * Accepts every directory, plus names whose extension is in one of search's category lists or
	 * that are exactly .nomedia. The pattern is the union of those lists, so a change to either
	 * must be mirrored in the other, or files will be listed but never classified, or never listed
	 * at all.
	 */
	class ScanFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory())
				return true;
			if (pathname.getName().toLowerCase().matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar|apk|doc|docx|pdf|xls|xlsx|ppt|pptx|txt|jpg|png|bmp|jpeg|jpe|gif|tif|tga|imy|mp3|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|awb|aiff|amr|mp4|3gp|avi|mov|3gpp|rm|rmvb|wmv|flv|mpg|mkv|epub|mpeg)$|^\\.nomedia$")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Zeroes every counter so each scan rebuilds its totals from scratch; without it
	 * download_count and the sums would keep growing across repeated scans.
	 */
	private void reset() {
		documents_size = 0;
		apks_size = 0;
		archives_size = 0;
		photos_size = 0;
		videos_size = 0;
		musics_size = 0;

		documents_count = 0;
		apks_count = 0;
		archives_count = 0;
		photo_count = 0;
		music_count = 0;
		video_count = 0;
		apps_count = 0;
		download_count = 0;
		favorites_count = 0;
	}

	@Override
	public void run() {
		// A missing root or unmounted storage ends the attempt with zeroed totals and the progress
		// bar hidden; neither branch posts another scan.
		if (rootFile != null&&!rootFile.exists()) {
			reset();
			isScanning = false;
			isStop = false;
			if (scanMediaListener != null)
				scanMediaListener.hiddenProgressBar();
		} else if (!ToolUtil.isMounted()) {
			reset();
			isScanning = false;
			isStop = false;
			if (scanMediaListener != null)
				scanMediaListener.hiddenProgressBar();
		} else {
			reset();
			isScanning = true;
			isStop = false;
			try {
				// The lock is held for the whole scan, including listener callbacks and sleeps,
				// and released in finally even if a step throws.
				FileManagerConstant.lockDb.lock();
				Log.e("Update UI Start", "Update UI Start");
				sqlImpl.open();
				// Counting comes first: each step rebuilds one total from the media store or a
				// local table, and the table steps delete rows whose files are gone, before the
				// walk adds anything new.
				getPhotoInfo();
				getVideoInfo();
				getMusicInfo();
				getAppsCount();
				getDownloadCount();
				getDocumentsCount();
				getAPKSCount();
				getArchivesCount();
				getFavoritesCount();
				Log.e("Update", "Update Path=" + rootFile.getAbsolutePath());
				// Common folders are walked before the full root so they are registered early; the
				// root walk reaches them again, and each add method's lookup decides again whether
				// a file is new.
				if (dcimFile != null&&dcimFile.exists()) {
					search(dcimFile);
				}
				if (dcimFile2 != null&&dcimFile2.exists()) {
					search(dcimFile2);
				}
				if (downloadFile != null&&downloadFile.exists())
					search(downloadFile);
				if (musicFile != null&&musicFile.exists())
					search(musicFile);
				if (videoFile != null&&videoFile.exists())
					search(videoFile);
				search(rootFile);
				// Music is counted from scratch a second time because addMusic only asks the media
				// scanner to index files and never increments the counters.
				musics_size = 0;
				music_count = 0;
				getMusicInfo();
				/* recount videos, some are only kept in the local database */
				video_count = 0;
				videos_size = 0;
				getVideoInfo();
				updateStatistics();
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			} finally {
				sqlImpl.close();
				FileManagerConstant.lockDb.unlock();
				// Clearing isStop lets the next scan run, and clearing isFirstScan turns off the
				// intermediate pushes from the counting steps.
				isStop = false;
				isScanning = false;
				isFirstScan = false;
				Log.e("Update UI End", "Update UI End");
			}
			// SCANTIME is 3,600,000 ms, one hour. The runnable is posted on mHandler, which
			// belongs to the thread that constructed this object, and each time it starts a new
			// scanning thread. A scan that removeCallbacks cancelled posts none.
			if (thread != null)
				mHandler.postDelayed(runnableTimer, FileManagerConstant.SCANTIME);
		}
	}

	/**
	 * Stores the final totals and reports them. With no statistics row it inserts one, with
	 * exactly one it updates it unless a stop was requested, and with more than one it writes
	 * nothing.
	 */
	private void updateStatistics() {
		if (!ToolUtil.isMounted()) {
			if (scanMediaListener != null) {
				scanMediaListener.hiddenProgressBar();
			}
		} else {
			sleep(100);
			statisticsCursor = sqlImpl.getStatistics();
			if (statisticsCursor != null) {
				if (statisticsCursor.getCount() == 0) {
					sqlImpl.insertStatistics(documents_size, apks_size,
							archives_size, photos_size, musics_size,
							videos_size, documents_count, apks_count,
							archives_count, photo_count, music_count,
							video_count, apps_count, download_count,
							favorites_count);
				} else if (statisticsCursor.getCount() == 1) {
					if (!isStop) {
						sqlImpl.updateStatistics(documents_size, apks_size,
								archives_size, photos_size, musics_size,
								videos_size, documents_count, apks_count,
								archives_count, photo_count, music_count,
								video_count, apps_count, download_count,
								favorites_count);
					}
				}
				// Unlike the add methods, the final totals go to the main listener and also to the
				// detail listener when one is set, and a stopped scan skips this report.
				if (scanMediaListener != null) {
					if (!isStop) {
						scanMediaListener.refreshStorageSize(documents_size,
								apks_size, archives_size, photos_size,
								musics_size, videos_size);
						if (detailStorageListener != null) {
							detailStorageListener.refreshStorageSize(
									documents_size, apks_size, archives_size,
									photos_size, musics_size, videos_size);
						}
						scanMediaListener.refreshSorageCount(documents_count,
								apks_count, archives_count, photo_count,
								music_count, video_count, apps_count,
								download_count, favorites_count);
					}
					sleep(200);
				}
				statisticsCursor.close();
			}
			// Whenever a listener is set, the progress bar is hidden on every branch, including a
			// null statistics cursor or unmounted storage.
			if (scanMediaListener != null) {
				scanMediaListener.hiddenProgressBar();
			}
		}
	}

	/**
	 * This cancels the pending hourly rescan and asks a running scan to stop. The running thread
	 * is not interrupted; it ends at its next isStop check and schedules no rescan.
	 */
	public void removeCallbacks() {
		mHandler.removeCallbacks(runnableTimer);
		isStop = true;
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Runs on mHandler's thread and only launches a new scanning thread, so no file or database
	 * work happens there.
	 */
	private Runnable runnableTimer = new Runnable() {
		@Override
		public void run() {
			startThread();
		}
	};
	/**
	 * Rebuilds document totals from the local table, where column 0 is the row id and column 1 the
	 * path. Rows with a missing file are collected and deleted after the cursor closes, so the
	 * table is not changed while being read. With a.pdf present at 12,000 bytes and b.txt gone,
	 * the count becomes 1, the size 12,000, and the b.txt row is deleted.
	 */
	private void getDocumentsCount() {
		if (isStop) {
			return;
		}
		documentsCursor = sqlImpl.getDocuments();
		if (documentsCursor != null) {
			List<Long> deleteList = new ArrayList<Long>();
			while (documentsCursor.moveToNext()) {
				// A stop ends the loop early, but the deletions already collected still run.
				if (isStop) {
					break;
				}
				String path = documentsCursor.getString(1);
				File f = new File(path);
				if (f.exists()) {
					documents_count++;
					documents_size += f.length();
				} else {
					long id = documentsCursor.getLong(0);
					deleteList.add(id);
				}
			}

			documentsCursor.close();
			if (!deleteList.isEmpty()) {
				for (Long id : deleteList) {
					if (id > 0) {
						sqlImpl.deleteDocument(id);
					}
				}
			}
		}

		// This step pushes its partial totals on a first scan even when no stop was requested.
		if (isFirstScan && scanMediaListener != null) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);

			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Counts activities answering MAIN with LAUNCHER, so an app with two launcher entries counts
	 * twice and one without any is not counted; the value replaces the previous count.
	 */
	private void getAppsCount() {
		if (context != null) {
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
			apps_count = apps.size();
			if (!isFirstScan)
				return;
			if (scanMediaListener != null) {
				sInfo = new StatisticsInfo(documents_count, apks_count,
						archives_count, photo_count, music_count, video_count,
						apps_count, download_count, favorites_count);
				scanMediaListener.refreshGridCount(sInfo);
				info = new StorageInfo(documents_size, apks_size,
						archives_size, photos_size, videos_size, musics_size);
				if (detailStorageListener != null) {
					detailStorageListener.refreshStorageSize(info);
				} else {
					scanMediaListener.refreshStorageSize(info);
				}
				sleep(200);
			}
		}
	}

	/**
	 * Adds the number of direct entries, files and subfolders alike with no filter, of each
	 * download and bluetooth folder that exists: 3 entries in Download and 2 in bluetooth give 5.
	 * Contents of subfolders are not counted.
	 */
	private void getDownloadCount() {
		if (context != null) {
			if (downloadFile != null&&downloadFile.exists()) {
				File[] files = downloadFile.listFiles();
				if (files != null) {
					download_count += files.length;
				}
			}
			if (downloadFile2 != null&&downloadFile2.exists()) {
				File[] files = downloadFile2.listFiles();
				if (files != null) {
					download_count += files.length;
				}
			}
			if (downloadFile3 != null&&downloadFile3.exists()) {
				File[] files = downloadFile3.listFiles();
				if (files != null) {
					download_count += files.length;
				}
			}
			/*** add a bluetooth recive directory **/
			if (bluetoothFile != null&&bluetoothFile.exists()) {
				File[] files = bluetoothFile.listFiles();
				if (files != null) {
					download_count += files.length;
				}
			}
			if (bluetoothFile2 != null&&bluetoothFile2.exists()) {
				File[] files = bluetoothFile2.listFiles();
				if (files != null) {
					download_count += files.length;
				}
			}
			if (bluetoothFile3 != null&&bluetoothFile3.exists()) {
				File[] files = bluetoothFile3.listFiles();
				if (files != null) {
					download_count += files.length;
				}
			}
			if (!isFirstScan)
				return;
			if (scanMediaListener != null) {
				sInfo = new StatisticsInfo(documents_count, apks_count,
						archives_count, photo_count, music_count, video_count,
						apps_count, download_count, favorites_count);
				scanMediaListener.refreshGridCount(sInfo);

				info = new StorageInfo(documents_size, apks_size,
						archives_size, photos_size, videos_size, musics_size);
				if (detailStorageListener != null) {
					detailStorageListener.refreshStorageSize(info);
				} else {
					scanMediaListener.refreshStorageSize(info);
				}
				sleep(200);

			}
		}
	}

	/**
	 * Same pruning and counting as getDocumentsCount, applied to the local APK table.
	 */
	private void getAPKSCount() {
		if (isStop) {
			return;
		}
		apkCursor = sqlImpl.getAPK();
		if (apkCursor != null) {
			List<Long> deleteList = new ArrayList<Long>();
			while (apkCursor.moveToNext()) {
				if (isStop) {
					break;
				}
				String path = apkCursor.getString(1);
				File f = new File(path);
				if (f.exists()) {
					apks_count++;
					apks_size += f.length();
				} else {
					long id = apkCursor.getLong(0);
					deleteList.add(id);
				}

			}
			apkCursor.close();
			if (!deleteList.isEmpty()) {
				for (Long id : deleteList) {
					if (id > 0) {
						sqlImpl.deleteAPK(id);
					}
				}
			}
		}
		if (isFirstScan && scanMediaListener != null && isStop) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);
			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Same pruning and counting as getDocumentsCount, applied to the local archive table.
	 */
	private void getArchivesCount() {
		if (isStop) {
			return;
		}
		archiversCursor = sqlImpl.getArchivers();
		if (archiversCursor != null) {
			List<Long> deleteList = new ArrayList<Long>();
			while (archiversCursor.moveToNext()) {
				if (isStop) {
					break;
				}
				String path = archiversCursor.getString(1);
				File f = new File(path);
				if (f.exists()) {
					archives_count++;
					archives_size += f.length();
				} else {
					long id = archiversCursor.getLong(0);
					deleteList.add(id);
				}
			}
			archiversCursor.close();
			if (!deleteList.isEmpty()) {
				for (Long id : deleteList) {
					if (id > 0) {
						sqlImpl.deleteArchiver(id);
					}
				}
			}
		}
		if (isFirstScan && scanMediaListener != null && isStop) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);
			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Unlike the other table steps it does not check isStop and adds no size, only a count;
	 * favorites whose file is gone are deleted the same way.
	 */
	private void getFavoritesCount() {
		favoritesCursor = sqlImpl.getFavorites();
		if (favoritesCursor != null) {
			List<Long> deleteList = new ArrayList<Long>();
			while (favoritesCursor.moveToNext()) {
				String path = favoritesCursor.getString(1);
				File f = new File(path);
				if (f.exists()) {
					favorites_count++;
				} else {
					long id = favoritesCursor.getLong(0);
					deleteList.add(id);
				}
			}
			favoritesCursor.close();
			if (!deleteList.isEmpty()) {
				for (Long id : deleteList) {
					if (id > 0) {
						sqlImpl.deleteFavorites(id);
					}
				}
			}
		}
		if (isFirstScan && scanMediaListener != null && isStop) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);
			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Counts photos by listing, with CategoryFileFilter, the parent folder of each row
	 * ImageUtil.queryBuckets returns and summing every file it accepts; the rows themselves are
	 * not counted.
	 */
	private void getPhotoInfo() {
		if (isStop) {
			return;
		}
		if(context==null){
			return;
		}
		Cursor c = ImageUtil.queryBuckets(context);
		File[] fileList = null;
		if (c != null) {
			int count = c.getCount();
			// The loop runs count + 1 times and skips i = 0, reading row i - 1: with 3 rows it
			// reads positions 0, 1 and 2.
			for (int i = 0; i <= count; i++) {
				// Closing the cursor before each early return keeps a stopped scan from leaving it
				// open.
				if (isStop) {
					c.close();
					return;
				}
				if (i != 0) {
					if (c.moveToPosition(i - 1)) {
						String path = c.getString(c
								.getColumnIndex(ImageColumns.DATA));
						File parent = new File(path).getParentFile();
						if (parent != null&&parent.exists()) {
							fileList = parent
									.listFiles(new CategoryFileFilter());
							if (fileList != null && fileList.length > 0) {
								for (File file : fileList) {
									if (isStop) {
										c.close();
										return;
									}
									photos_size += file.length();
									photo_count++;
								}
							}
						}
					}
				}
			}
			c.close();
		}

		if (isFirstScan && scanMediaListener != null && isStop) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);
			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Merges media store videos with the local video table, counting each existing non-empty file
	 * once; mList.contains relies on FileInfo's equals to drop a file already seen in either
	 * source. Only local table rows whose file is missing or empty are deleted; media store rows
	 * are never changed.
	 */
	private void getVideoInfo() {
		if (isStop) {
			return;
		}
		FileInfo f = null;
		List<FileInfo> mList = new ArrayList<FileInfo>();
		if(context==null){
			return;
		}
		String[] projection = { BaseColumns._ID,
				MediaStore.Video.Media.DATA, };
		Cursor c = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				if (isStop) {
					break;
				}
				String path = c.getString(1);
				File file = new File(path);
				if (file.exists() && file.length() > 0) {
					f = new FileInfo(file, R.drawable.icon_file);
					if (mList.contains(f)) {
						continue;
					}
					videos_size += file.length();
					video_count++;
					mList.add(f);
				}
			}
			c.close();
		}
		videoCursor = sqlImpl.getVideos();
		List<Long> deleteList = new ArrayList<Long>();
		if (videoCursor != null) {
			while (videoCursor.moveToNext()) {
				if (isStop) {
					break;
				}
				String path = videoCursor.getString(1);
				File file = new File(path);
				if (file.exists() && file.length() > 0) {
					f = new FileInfo(file, R.drawable.icon_file);
					if (mList.contains(f)) {
						continue;
					}
					videos_size += file.length();
					video_count++;
					mList.add(f);
				} else {
					long id = videoCursor.getLong(0);
					deleteList.add(id);
				}
			}
		}
		if (videoCursor != null) {
			videoCursor.close();
		}

		if (!deleteList.isEmpty()) {
			for (Long id : deleteList) {
				if (id > 0) {
					sqlImpl.deleteVideo(id);
				}
			}
		}
		mList.clear();
		if (isFirstScan && scanMediaListener != null && isStop) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);
			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Counts music from the media store alone, skipping missing or empty files and, through
	 * FileInfo's equals, entries already seen.
	 */
	private void getMusicInfo() {
		if (isStop) {
			return;
		}
		FileInfo file = null;
		List<FileInfo> mList = new ArrayList<FileInfo>();
		if(context==null){
			return;
		}
		String[] projection = { BaseColumns._ID, Audio.Media.DATA,
				Audio.Media.ALBUM, Audio.Media.ARTIST };
		Cursor c = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				if (isStop) {
					break;
				}
				String path = c.getString(1);
				File f = new File(path);
				if (f.exists() && f.length() > 0) {
					file = new FileInfo(f, R.drawable.icon_file);
					if (mList.contains(file)) {
						continue;
					}
					musics_size += f.length();
					music_count++;
					mList.add(file);
				}
			}
			c.close();
		}
		mList.clear();
		if (isFirstScan && scanMediaListener != null && isStop) {
			sInfo = new StatisticsInfo(documents_count, apks_count,
					archives_count, photo_count, music_count, video_count,
					apps_count, download_count, favorites_count);
			scanMediaListener.refreshGridCount(sInfo);

			info = new StorageInfo(documents_size, apks_size, archives_size,
					photos_size, videos_size, musics_size);
			if (detailStorageListener != null) {
				detailStorageListener.refreshStorageSize(info);
			} else {
				scanMediaListener.refreshStorageSize(info);
			}
			sleep(200);
		}
	}

	/**
	 * Swallows InterruptedException, which also clears the thread's interrupt status, so an
	 * interrupt only cuts one pause short and the scan carries on; isStop is the way to end a
	 * scan.
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
