/*
 * Deletes a list of files and folders on a worker thread and removes each deleted file's record
 * from MediaStore or the file manager database. While it deletes, it keeps negative count and byte
 * deltas in fields. Once the loop ends, it adds those deltas to the app's statistics and storage
 * totals, rescans the download and bluetooth folders for the download count, and saves everything
 * through sqlImpl.updateStatistics. setStop may be called from another thread to end the work
 * early. sqlImpl is opened at the start of run and closed in its finally block.
 */
package cn.solvodor.indroidsync.photo;

import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.landevia.sync.SyncApp;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeleteRunnable implements Runnable, StopListener {
	private final String TAG = "DeleteRunnable";
	/**
	 * Fixed download and bluetooth folders whose direct entries are counted by getDownloadCount;
	 * paths that do not exist are skipped there.
	 */
	private File downloadFile, bluetoothFile, bluetoothFile2, bluetoothFile3,
			downloadFile2, downloadFile3;
	/**
	 * Byte deltas that only ever decrease, so each holds zero or a negative sum, added to the
	 * storage totals at the end of run.
	 */
	private long photos_size, videos_size, musics_size, apks_size,
			documents_size, archives_size;
	/**
	 * Count deltas with the same sign rule: one decrement per file whose record was removed.
	 */
	private int photo_count, video_count, music_count, apks_count,
			documents_count, archives_count, favorites_count;
	private SyncApp app;
	/**
	 * Volatile so that a setStop call from another thread is seen by the loops in run and delete.
	 */
	private volatile boolean isStop;
	private ArrayList<FileInfo> deletList;
	private DeleteListener deleteListener;
	private FileManagerSQLImpl sqlImpl;
	private Pattern pattern = Pattern.compile("'");
	private Matcher matcher;
	/**
	 * Incremented by each failed delete in run and reset to 0 by any successful directory delete;
	 * e.g. two failed files followed by a removed folder leave 0. Passed to closeDeleteDialog.
	 */
	int failedCount = 0;

	public DeleteRunnable(ArrayList<FileInfo> deletList,
			DeleteListener deleteListener, FileManagerSQLImpl sqlImpl,
			SyncApp app) {
		this.deletList = deletList;
		this.deleteListener = deleteListener;
		this.sqlImpl = sqlImpl;
		this.app = app;
		// getExternalStoragePublicDirectory exists from API level 8, so older systems fall back to
		// a fixed path, trying the lowercase folder name if the capitalised one is missing.
		if (Build.VERSION.SDK_INT > 7) {
			downloadFile = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		} else {
			downloadFile = new File("/mnt/sdcard/Download");
			if (!downloadFile.exists()) {
				downloadFile = new File("/mnt/sdcard/download");
			}
		}
		bluetoothFile = new File("/mnt/sdcard/bluetooth");
		bluetoothFile2 = new File("/mnt/sdcard2/bluetooth");
		bluetoothFile3 = new File("/mnt/internal_sd/bluetooth");

		downloadFile2 = new File("/mnt/sdcard2/Download");
		downloadFile3 = new File("/mnt/internal_sd/Download");

		// Only this secondary path gets the lowercase fallback; downloadFile3 and the bluetooth
		// paths are kept as written.
		if (!downloadFile2.exists()) {
			downloadFile2 = new File("/mnt/sdcard2/download");
		}
	}

	/**
	 * Counts only direct entries, both files and subfolders, without recursing; a null listFiles
	 * result adds 0. Example: 3 entries in Download and 2 in bluetooth give 5. The result replaces
	 * the stored download count instead of being added to it.
	 */
	private int getDownloadCount() {
		int download_count = 0;
		if (downloadFile != null && downloadFile.exists()) {
			File[] listFiles = downloadFile.listFiles();
			if (listFiles != null)
				download_count += listFiles.length;
		}
		if (downloadFile2 != null && downloadFile2.exists()) {
			File[] listFiles = downloadFile2.listFiles();
			if (listFiles != null)
				download_count += listFiles.length;
		}
		if (downloadFile3 != null && downloadFile3.exists()) {
			File[] listFiles = downloadFile3.listFiles();
			if (listFiles != null)
				download_count += listFiles.length;
		}
		if (bluetoothFile != null && bluetoothFile.exists()) {
			File[] listFiles = bluetoothFile.listFiles();
			if (listFiles != null)
				download_count += listFiles.length;
		}
		if (bluetoothFile2 != null && bluetoothFile2.exists()) {
			File[] listFiles = bluetoothFile2.listFiles();
			if (listFiles != null)
				download_count += listFiles.length;
		}
		if (bluetoothFile3 != null && bluetoothFile3.exists()) {
			File[] listFiles = bluetoothFile3.listFiles();
			if (listFiles != null)
				download_count += listFiles.length;
		}
		return download_count;
	}

	@Override
	public void run() {
		try {
			// A null list deletes nothing, but the zero deltas are still applied and the dialog is
			// still closed.
			if (deletList != null) {
				sqlImpl.open();
				for (FileInfo info : deletList) {
					// Entries that are null or already gone are skipped and not counted as
					// failures.
					if (info != null && info.getFile() != null
							&& info.getFile().exists()) {
						// A stop request returns here and skips the statistics update and
						// closeDeleteDialog; only the finally block still runs.
						if (!isStop) {
							// File.delete cannot remove a non-empty folder, so the folder's
							// children are removed first and reported one by one through
							// deleteName.
							if (info.getFile().isDirectory()) {
								File[] files = info.getFile().listFiles();
								if (files != null) {
									for (File f : files) {
										if (isStop) {
											return;
										}
										if (f != null) {
											if (f.isDirectory()) {
												// Recursively removes everything below f, and f
												// itself too, without counting failures.
												delete(f);
												if (f.delete()) {
													if (deleteListener != null) {
														deleteListener
																.deleteName(f
																		.getAbsolutePath());
													}
												} else {
													failedCount++;
												}
											} else {
												// The length is read before deleting because a
												// deleted file reports 0, and the size delta needs
												// the real size.
												long length = f.length();
												if (f.delete()) {
													// Database records are removed only after the file
													// is really gone from disk.
													deleleDB(f, length);
													if (deleteListener != null) {
														deleteListener
																.deleteName(f
																		.getAbsolutePath());
													}
												} else {
													failedCount++;
												}
											}
										}
									}
								}

								if (info.getFile().delete()) {
									failedCount = 0;
									if (deleteListener != null) {
										// The top-level entry is reported through removeFileInfo,
										// while its contents are reported through deleteName.
										deleteListener.removeFileInfo(info);
									}
								} else {
									failedCount++;
								}
							} else {
								long length = info.getFile().length();
								if (info.getFile().delete()) {
									deleleDB(info.getFile(), length);
									if (deleteListener != null) {
										deleteListener.removeFileInfo(info);
									}
								} else {
									failedCount++;
								}
							}
						} else {
							return;
						}
					}
				}
			}

			// Totals are only updated and saved when a listener is present.
			if (deleteListener != null) {
				if (app != null && app.getStatisticsInfo() != null) {
					// Each total is updated by read, add delta, write; e.g. a photo count of 120
					// with two photos deleted (photo_count -2) becomes 118.
					app.getStatisticsInfo().setApksCount(
							app.getStatisticsInfo().getApksCount()
									+ apks_count);

					app.getStatisticsInfo().setArchivesCount(
							app.getStatisticsInfo().getArchivesCount()
									+ archives_count);

					app.getStatisticsInfo().setDocumentsCount(
							app.getStatisticsInfo().getDocumentsCount()
									+ documents_count);

					app.getStatisticsInfo().setMusicCount(
							app.getStatisticsInfo().getMusicCount()
									+ music_count);

					app.getStatisticsInfo().setPhotoCount(
							app.getStatisticsInfo().getPhotoCount()
									+ photo_count);

					app.getStatisticsInfo().setFavoritesCount(
							app.getStatisticsInfo().getFavoritesCount()
									+ favorites_count);

					app.getStatisticsInfo().setVideoCount(
							app.getStatisticsInfo().getVideoCount()
									+ video_count);

					// Recomputed from disk, because download and bluetooth files are not tracked
					// as a category here.
					app.getStatisticsInfo().setDownloadCount(getDownloadCount());

					app.getStorageInfo().setApksSize(
							app.getStorageInfo().getApksSize() + apks_size);

					app.getStorageInfo().setArchivesSize(
							app.getStorageInfo().getArchivesSize()
									+ archives_size);

					app.getStorageInfo().setDocumentsSize(
							app.getStorageInfo().getDocumentsSize()
									+ documents_size);

					app.getStorageInfo().setMusicsSize(
							app.getStorageInfo().getMusicsSize() + musics_size);

					app.getStorageInfo().setPhotosSize(
							app.getStorageInfo().getPhotosSize() + photos_size);

					app.getStorageInfo().setVideosSize(
							app.getStorageInfo().getVideosSize() + videos_size);

					// Stores the absolute totals; the apps count is passed through unchanged,
					// since deletion never changes it.
					sqlImpl.updateStatistics(
							app.getStorageInfo().getDocumentsSize(), app
									.getStorageInfo().getApksSize(), app
									.getStorageInfo().getArchivesSize(), app
									.getStorageInfo().getPhotosSize(), app
									.getStorageInfo().getMusicsSize(), app
									.getStorageInfo().getVideosSize(), app
									.getStatisticsInfo().getDocumentsCount(),
							app.getStatisticsInfo().getApksCount(), app
									.getStatisticsInfo().getArchivesCount(),
							app.getStatisticsInfo().getPhotoCount(), app
									.getStatisticsInfo().getMusicCount(), app
									.getStatisticsInfo().getVideoCount(), app
									.getStatisticsInfo().getAppsCount(), app
									.getStatisticsInfo().getDownloadCount(),
							app.getStatisticsInfo().getFavoritesCount());
				}
				deleteListener.closeDeleteDialog(failedCount);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		} finally {
			// Runs on every exit path, including the early returns after a stop request.
			sqlImpl.close();
		}

	}

	/**
	 * Picks at most one category from the lowercased name, and the first match wins; "A.JPG"
	 * becomes "a.jpg" and counts as a photo. Favorites are checked for every file. Callers call
	 * this only after a successful delete, with the length the file had before it.
	 */
	private void deleleDB(File file, long length) {
		// paths containing a quote are skipped, since they are placed inside quoted selections
		matcher = pattern.matcher(file.getAbsolutePath());
		// Only the file name is matched, not the path. The patterns need at least one character
		// before the dot, so a file named ".jpg" matches no category.
		if (!matcher.find()) {
			String pathName = file.getName().toLowerCase();
			if (pathName.matches(FileManagerConstant.ARCHIVE_MATCHER)) {
				deleteArchiver(file, length);
			} else if (pathName.matches(FileManagerConstant.APK_MATCHER)) {
				deleteApk(file, length);
			} else if (pathName.matches(FileManagerConstant.DOCUMENT_MATCHER)) {
				deleteDocument(file, length);
			} else if (pathName.matches(FileManagerConstant.PHOTO_MATCHER)) {
				deletePhoto(file, length);
			} else if (pathName.matches(FileManagerConstant.MUSIC_MATCHER)) {
				deleteAudio(file, length);
			} else if (pathName.matches(FileManagerConstant.VIDEO_MATCHER)) {
				deleteVideo(file, length);
			}
			// Favorites are removed even when the name matched no category.
			deleteFavorites(file);
		}
	}

	/**
	 * Decrements once per call, whether one row or several were removed.
	 */
	private void deleteFavorites(File file) {
		int num = sqlImpl.deleteFavorites(file.getAbsolutePath());
		if (num > 0) {
			favorites_count--;
		}
	}

	/**
	 * Removes the MediaStore image rows whose DATA column equals the absolute path. The parameter
	 * shadows the field, which is why the field is written through this.
	 */
	private void deletePhoto(File file, long photos_size) {
		int num = app.getBaseContext().getContentResolver()
				.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.MediaColumns.DATA + "='"
								+ file.getAbsolutePath() + "'", null);
		if (num > 0) {
			photo_count--;
			this.photos_size -= photos_size;
		}
	}

	/**
	 * Same pattern as the MediaStore deletes, but against the file manager's own APK table;
	 * deleteDocument and deleteArchiver below follow it too.
	 */
	private void deleteApk(File file, long apks_size) {
		int num = sqlImpl.deleteAPK(file.getAbsolutePath());
		if (num > 0) {
			apks_count--;
			this.apks_size -= apks_size;
		}
	}

	private void deleteDocument(File file, long documents_size) {
		int num = sqlImpl.deleteDocument(file.getAbsolutePath());
		if (num > 0) {
			documents_count--;
			this.documents_size -= documents_size;
		}
	}

	private void deleteArchiver(File file, long archives_size) {
		int num = sqlImpl.deleteArchiver(file.getAbsolutePath());
		if (num > 0) {
			archives_count--;
			this.archives_size -= archives_size;
		}
	}

	/**
	 * Videos are removed from both MediaStore and the own table, but counted only once: num=1 and
	 * num1=1 give one decrement, and num=0 with num1=1 gives one as well.
	 */
	private void deleteVideo(File file, long videos_size) {
		int num = app.getBaseContext().getContentResolver()
				.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						MediaStore.MediaColumns.DATA + "='"
								+ file.getAbsolutePath() + "'", null);
		if (num > 0) {
			video_count--;
			this.videos_size -= videos_size;
		}
		int num1 = sqlImpl.deleteVideo(file.getAbsolutePath());
		if (num1 > 0 && num <= 0) {
			video_count--;
			this.videos_size -= videos_size;
		}
	}

	/**
	 * Audio is removed only from MediaStore, not from the own database.
	 */
	private void deleteAudio(File file, long musics_size) {
		int num = app.getBaseContext().getContentResolver()
				.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.MediaColumns.DATA + "='"
								+ file.getAbsolutePath() + "'", null);
		if (num > 0) {
			music_count--;
			this.musics_size -= musics_size;
		}
	}

	/**
	 * Recursive helper with the same per-file steps as run, except that failed deletes are not
	 * counted. A folder is deleted after its children only when listFiles returned a non-null
	 * array.
	 */
	private void delete(File file) {
		if (file != null && !isStop) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						// Checked before each child, so a stop takes effect part way through a
						// large folder.
						if (isStop) {
							return;
						}
						if (f != null) {
							if (f.isDirectory()) {
								delete(f);
								if (f.delete()) {
									if (deleteListener != null) {
										deleteListener.deleteName(f
												.getAbsolutePath());
									}
								}
							} else {
								long length = f.length();
								if (f.delete()) {
									deleleDB(f, length);
									if (deleteListener != null) {
										deleteListener.deleteName(f
												.getAbsolutePath());
									}
								}
							}
						}
					}
					if (file.delete()) {
						failedCount = 0;
					}
				}
			} else {
				long length = file.length();
				if (file.delete()) {
					deleleDB(file, length);
					if (deleteListener != null) {
						deleteListener.deleteName(file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Called through StopListener; the flag is never cleared here, so a stopped instance stays
	 * stopped.
	 */
	@Override
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
