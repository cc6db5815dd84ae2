/*
 * Lists the device's photo folders in a grid. onCreate sets up path prefixes, a loading dialog and
 * the adapter, then starts a worker thread. The worker stops any running media scan and calls
 * initList, which reads image buckets from ImageUtil and builds a PhotoFolderInfo for each folder
 * that still holds accepted files. Folders are grouped as camera or photo folders, the storage
 * root, or the rest, and the rest are kept sorted in cacheList. initList finally sends message 3
 * to mHandler on the main thread, which fills the grid or shows the not-found text and closes the
 * dialog. Tapping a folder opens PhotoGridShowActivity with its bucket data.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.landevia.sync.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoCategoryActivity extends PhotoBaseActivity implements
		AdapterView.OnItemClickListener, StopListener {
	private final String TAG = "PhotoCategoryActivity";
	private GridView photoCategory_gridView; // 相册页面
	private PhotoCategoryAdapter photoCategoryAdapter;
	private List<PhotoFolderInfo> photoFolderList; // 相册列表
	private PhotoFolderInfo currentPhotoFolderInfo;

	private View loadView;
	private TextView loadText;
	private FileProgressDialog loadDialog;
	private int width;
	private int height;
	/**
	 * Lower-case prefixes of camera and photo folders; any bucket under one of them gets the
	 * phone-photos label.
	 */
	private String dcimPath, dcimPath2, dcimPath3;
	private String photoPath, photoPath2, photoPath3;
	private Thread photoThread;
	private PhotoCategoryRunnable photoCategoryRunnable;
	/**
	 * isStop is set in setStop and checked on every pass of initList's loop, so the worker can
	 * quit early. showHiddenItem decides whether the storage-root folder is listed.
	 */
	private boolean isStop, showHiddenItem = true;
	/**
	 * The folder at the storage root, held aside so that it is appended after the camera and photo
	 * folders.
	 */
	private PhotoFolderInfo folderSdcard;
	/**
	 * All other folders, each inserted in sorted position by addPhotoFolderInfo and appended last
	 * to photoFolderList.
	 */
	private List<PhotoFolderInfo> cacheList = new ArrayList<PhotoFolderInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photocategorylayout);
		Log.d(TAG,"--------------- ############# "+TAG);
		width = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		height = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);
		photoFolderList = new ArrayList<PhotoFolderInfo>();
		mList = new ArrayList<FileInfo>();
		rootFile = Environment.getExternalStorageDirectory();
		if (rootFile == null)
			rootFile = new File("/sdcard");
		else
			dcimPath = rootFile.getAbsolutePath().toLowerCase() + "/dcim";
		dcimPath2 = "/mnt/sdcard2/dcim";
		// compared against lower-cased paths
		dcimPath3 = "/mnt/internal_sd/dcim";
		photoPath = "/mnt/sdcard/photo";
		photoPath2 = "/mnt/sdcard2/photo";
		photoPath3 = "/mnt/internal_sd/photo";
		loadDialog = new FileProgressDialog(this, R.style.LoadingDialog);
		loadDialog.setStopListener(this);
		loadView = this.getLayoutInflater().inflate(R.layout.loadinglayout,
				null);
		loadText = (TextView) this.loadView.findViewById(R.id.loadText);
		loadText.setText(R.string.loading_photo_folder_list);
		loadDialog.setContentView(loadView);
		loadDialog.getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		photoCategory_gridView = (GridView) findViewById(R.id.photocategory_gridView);
		photoCategory_gridView.setFastScrollEnabled(true);

		photoCategoryAdapter = new PhotoCategoryAdapter(getBaseContext(),width,height);

		photoCategory_gridView.setAdapter(photoCategoryAdapter);
		photoCategory_gridView.setOnItemClickListener(this);

		initCategoryThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// cursor is the static one from PhotoBaseActivity; errors while closing it are ignored
			// so that the rest of the teardown still runs.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		// Drops a pending folder-list message. The adapter is set to null below, so a message
		// handled later finds it null and skips the grid update.
		mHandler.removeMessages(3);
		if (photoCategoryAdapter != null) {
			photoCategoryAdapter.clearGC();
			photoCategoryAdapter = null;
		}
		if (photoFolderList != null) {
			photoFolderList.clear();
			photoFolderList = null;
		}
		if (cacheList != null) {
			cacheList.clear();
			cacheList = null;
		}

		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		Log.d("oo","------ onItemClick");
		if (!ToolUtil.isMounted()) {
			mountAlertDialog();
			return;
		} else {
			currentPhotoFolderInfo = photoCategoryAdapter.getItem(index);
			enter();
		}
	}

	private void enter() {
		try {
			if (currentPhotoFolderInfo == null)
				return;
			int photoCategoryId = currentPhotoFolderInfo.getBucketId();
			int photoTotalCount = currentPhotoFolderInfo.getBucketCount();
			String folderName = currentPhotoFolderInfo.getBucketDisplayName();
			Intent intent = new Intent();
			intent.setClass(this, PhotoGridShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("photoCategoryId", photoCategoryId);
			bundle.putInt("photoTotalCount", photoTotalCount);
			// This carries the labeled display name set in initList, such as one with the
			// phone-photos prefix, not the raw bucket name.
			bundle.putString("ExtraFolderName", folderName);
			bundle.putString("photoCategoryPath", currentPhotoFolderInfo
					.getBucketFile().getAbsolutePath());
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}

	private void initList() {
		PhotoFolderInfo photoFolderInfo;
		int photoTotalCount, photoCategoryId, photoCategoryCount;
		Cursor vCursor = null;
		try {
			// Each cursor row is one bucket, read below through its count, bucket_id, DATA and
			// bucket display name columns.
			vCursor = ImageUtil.queryBuckets(this);
			if (vCursor == null)
				return;
			photoTotalCount = vCursor.getCount();
			String path;
			String bucketDisplayName;
			// The loop runs count+1 times and skips i == 0, so rows 0 to count-1 are read through
			// moveToPosition(i - 1); for example, 3 rows give i = 1, 2, 3.
			for (int i = 0; i <= photoTotalCount; i++) {
				if (isStop)
					return;
				photoFolderInfo = new PhotoFolderInfo();
				if (i == 0 || !vCursor.moveToPosition(i - 1))
					continue;
				photoCategoryCount = vCursor.getInt(vCursor
						.getColumnIndex("count"));
				if (photoCategoryCount <= 0)
					continue;
				photoFolderInfo.setBucketCount(photoCategoryCount);
				photoCategoryId = vCursor.getInt(vCursor
						.getColumnIndex("bucket_id"));
				path = vCursor.getString(vCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				File parentFile = new File(path).getParentFile();
				if (parentFile == null || !parentFile.exists())
					continue;
				// The count shown is the number of files CategoryFileFilter accepts on disk, which
				// replaces the cursor's count; a folder where none are accepted is dropped.
				File[] list = parentFile.listFiles(new CategoryFileFilter());
				if (list == null || list.length <= 0)
					continue;
				photoFolderInfo.setBucketCount(list.length);
				photoFolderInfo.setBucketFile(parentFile);
				photoFolderInfo.setBucketId(photoCategoryId);
				bucketDisplayName = vCursor
						.getString(vCursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				photoFolderInfo.setBucketRealName(bucketDisplayName);

				// Paths are lower-cased before the prefix test. Matching camera and photo folders
				// go straight into photoFolderList, in cursor order.
				if (parentFile != null
						&& parentFile.getAbsolutePath().toLowerCase()
								.startsWith(dcimPath)
						|| 
						parentFile != null
						&& parentFile.getAbsolutePath().toLowerCase()
						.startsWith(dcimPath2)
						||
						parentFile != null
						&& parentFile.getAbsolutePath().toLowerCase()
						.startsWith(dcimPath3)
						||
						parentFile != null
						&& parentFile.getAbsolutePath().toLowerCase()
						.startsWith(photoPath)
						||
						parentFile != null
						&& parentFile.getAbsolutePath().toLowerCase()
						.startsWith(photoPath3)
						||
						parentFile != null
						&& parentFile.getAbsolutePath().toLowerCase()
						.startsWith(photoPath2)
						) {
					photoFolderInfo.setBucketDisplayName(getString(R.string.phone_photos) 
							+ " " + bucketDisplayName);  
					photoFolderList.add(photoFolderInfo);
				} else if (parentFile != null && parentFile
						.getAbsolutePath().equals(
								rootFile.getAbsolutePath())) {
					// Only an exact match with the storage root lands here. It is kept in
					// folderSdcard instead of being listed now, and a later match overwrites it.
					photoFolderInfo.setBucketDisplayName(getString(R.string.sdcard));
					folderSdcard = photoFolderInfo;
				} else {
					photoFolderInfo.setBucketDisplayName(bucketDisplayName);
                    if(parentFile!=null && parentFile.exists())
					    addPhotoFolderInfo(photoFolderInfo);
				}
			}

			// Final order is the camera and photo folders, then the storage-root folder, then the
			// sorted rest.
			if (folderSdcard != null && showHiddenItem)
				photoFolderList.add(folderSdcard);
			photoFolderList.addAll(cacheList);
		} catch (Exception e) {
			Log.e(TAG, "Exception ", e);
		} finally {
			// This runs on every exit, including a stop, a null cursor and an exception, so the
			// handler always receives message 3 and can close the loading dialog.
			ImageUtil.closeCursor(vCursor);
			// 3: folder list loaded, refresh grid and close the loading dialog
			MessageHandlerUtil.sendMessageToHandler(mHandler, 3);
		}

	}

	@Override
	public void setStop(boolean isStop) {
		// Ends the load and leaves the screen: the worker sees isStop on its next pass, the dialog
		// is closed if it is still up, and the activity finishes.
		this.isStop = true;
		if (loadDialog != null && loadDialog.isShowing() && !isFinishing())
			loadDialog.dismiss();
		PhotoCategoryActivity.this.finish();
	}

	private void initCategoryThread() {
		// Both lists are emptied so that a new run does not duplicate folders. The dialog is shown
		// before the worker starts, so it covers the whole load.
		if (photoFolderList != null)
			this.photoFolderList.clear();
		this.cacheList.clear();
		try {
			if (!isFinishing())
				loadDialog.show();
		} catch (Exception e) {
		}
		photoCategoryRunnable = new PhotoCategoryRunnable();
		photoThread = new Thread(photoCategoryRunnable);
		photoThread.start();
	}

	public void addPhotoFolderInfo(PhotoFolderInfo folder) {
		if (folder != null) {
			// binarySearch relies on cacheList already being sorted, which holds because every
			// insert goes through here. A miss returns -(insertion point)-1, so -3 becomes index
			// 2; a match inserts at the equal element's position.
			int index = Collections.binarySearch(cacheList, folder);
			if (index < 0) {
				index = (index * -1) - 1;
			}
			synchronized (this) {
				cacheList.add(index, folder);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	private class PhotoCategoryRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			if (ScanMediaHandler.getInstance(getBaseContext()).isScanning()) {
				ScanMediaHandler.getInstance(getBaseContext()).setStop(true);
			}
			initList();
		}
	}

	/**
	 * Created on the main thread along with the activity, so message 3 sent from the worker is
	 * handled on the UI thread, where the grid and dialog can be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				if (photoCategoryAdapter != null) {
					// An empty result shows the not-found text and leaves the adapter's list as it
					// was.
					if (photoFolderList.isEmpty() )
						findViewById(R.id.foundText).setVisibility(View.VISIBLE);
					else {
						findViewById(R.id.foundText).setVisibility(View.GONE);
						photoCategoryAdapter.setList(photoFolderList);
						// Setting the adapter again makes the grid rebuild its cells from the new
						// list.
						photoCategory_gridView.setAdapter(photoCategoryAdapter);
					}
				}
				if (loadDialog != null && loadDialog.isShowing() && !isFinishing())
					loadDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};
}
