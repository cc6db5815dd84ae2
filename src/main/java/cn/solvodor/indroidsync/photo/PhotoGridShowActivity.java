/*
 * Shows every image of one photo folder in a checkable grid and sends the checked files to a
 * connected device. onCreate takes the folder id, name and path from the intent. When the intent
 * has no id, it takes them from static fields in FileManagerConstant and then resets those fields.
 * It builds the loading dialog and an adapter already in select mode, then starts a worker thread.
 * The worker queries the image store by bucket id, fills the inherited mList in update(), and
 * posts message 14 so mHandler binds the list on the UI thread and dismisses the dialog.
 * PhotoGridRunnable is a stoppable rebuild that posts its fresh list as message 13 instead.
 */
package cn.solvodor.indroidsync.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.util.StringUtils;
import com.landevia.sync.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridShowActivity extends PhotoBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, StopListener {

	private final String TAG = "PhotoGridShowActivity";
	private PhotoGridShowAdapter imageAdapter;
	private GridView photoShow_gridView;
	private List<FileInfo> selectList;
	private BarButton cancelButton;
	private BarButton sendButton;
	private Thread thumbnailThread;
	private View loadView;
	private Thread photoThread;
	private PhotoGridRunnable photoGridRunnable;
	private FileProgressDialog loadDialog;
	private int width;
	private int height;
	private String folderName = "";
	/**
	 * -1 means no folder was supplied; it is the default for both the intent extra and
	 * FileManagerConstant.
	 */
	private long photoCategoryId = -1;
	/**
	 * Grid position scrolled to after each message-13 reload.
	 */
	private int mSelectPosition = 0;
	private String photoCategoryPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogridshowlayout);
		width = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		height = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		folderName = this.getIntent().getStringExtra("ExtraFolderName");
		photoCategoryId = this.getIntent().getIntExtra("photoCategoryId", -1);
		photoCategoryPath = this.getIntent().getStringExtra("photoCategoryPath");
		// The static values are used only when the intent carried no id, and they are cleared at
		// once so a later launch does not pick up the same folder.
		if((photoCategoryId == -1) && (FileManagerConstant.photoCategoryId != -1)){
			photoCategoryId = FileManagerConstant.photoCategoryId;
			folderName = FileManagerConstant.photoCategoryName;
			photoCategoryPath = FileManagerConstant.photoCategoryPath;
			FileManagerConstant.photoCategoryId = -1;
			FileManagerConstant.photoCategoryName = "";
			FileManagerConstant.photoCategoryPath = "";
		}
		selectList = new ArrayList<FileInfo>();
		loadDialog = new FileProgressDialog(this, R.style.LoadingDialog);
		loadView = getLayoutInflater()
				.inflate(R.layout.loadinglayout, null);
		loadDialog.setContentView(loadView);
		loadDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		photoShow_gridView = (GridView) findViewById(R.id.photoshow_gridview);
		photoShow_gridView.setFastScrollEnabled(true);
		photoShow_gridView.setOnItemClickListener(this);
		cancelButton = (BarButton) findViewById(R.id.cancelBarButton);
		sendButton = (BarButton) findViewById(R.id.sendBarButton);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
			imageAdapter = new PhotoGridShowAdapter(getBaseContext(), width,
					height);
			// Checkboxes are visible from the start, with every item unchecked.
			imageAdapter.setSelectMode();

		initThread();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageAdapter != null) {
			imageAdapter.clearGC();
		}
		if (selectList != null) {
			selectList.clear();
		}
		// Requests a collection after the adapter's list and loader have been released.
		System.gc();
	}
	
	/**
	 * Showing the dialog can throw if the window is gone; the exception is ignored so the load
	 * still starts. init() then runs off the UI thread.
	 */
	private void initThread() {
		try {
			if (!isFinishing()) {
				loadDialog.show();
			}
		} catch (Exception e) {
			
		}
		thumbnailThread = new Thread(thumbnailRunnable);
		thumbnailThread.start();
	}
	
	/**
	 * Ignores positions at or past the item count, e.g. 12 when only 10 images are loaded.
	 */
	protected void setListViewPosition(int selectPosition) {
		if(selectPosition < imageAdapter.getCount()){
			photoShow_gridView.setSelection(selectPosition);
		}
	}
	
	/**
	 * Runs on the worker thread. The list is built and message 14 sent only when the query returns
	 * a cursor; a null cursor leaves the dialog showing.
	 */
	private void init() {
		cursor = ImageUtil.queryImagesByBucketId(this,photoCategoryId);
		if (cursor != null) {
			update();
			MessageHandlerUtil.sendMessageToHandler(mHandler, 14);
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// While storage is unmounted, a tap shows an alert instead of toggling the check.
		if (!ToolUtil.isMounted()) {
			mountAlertDialog();
		} else {
			imageAdapter.check(position);
		}
	}
	
	private Runnable thumbnailRunnable = new Runnable(){

		@Override
		public void run() {
			init();
		}
		
	};
	
	/**
	 * Shows the dialog only if it is not already up, then runs a new PhotoGridRunnable on its own
	 * thread. The runnable is kept so that it can be stopped.
	 */
	private void refreshThread() {
		try {
			if ((loadDialog != null) && !loadDialog.isShowing()
					&& !isFinishing()) {
				loadDialog.show();
			}
		} catch (Exception e) {
			
		}
		photoGridRunnable = new PhotoGridRunnable();
		photoThread = new Thread(photoGridRunnable);
		photoThread.start();
	}

	class PhotoGridRunnable implements Runnable {
		private boolean isStop;

		public boolean isStop() {
			return isStop;
		}

		/**
		 * Stopping also drops a message 13 already queued, so a cancelled rebuild that had already
		 * posted cannot replace the grid's list.
		 */
		public void setStop(boolean isStop) {
			if (isStop) {
				mHandler.removeMessages(13);
			}
			this.isStop = isStop;
		};

		public void run() {
			refreshList();
		}
		
		/**
		 * Each run gets a new thread, so preparing its Looper here happens once per thread. A
		 * running media scan is stopped before the query, and isStop is rechecked before each
		 * cursor row.
		 */
		private void refreshList() {
			Looper.prepare();
			if (ScanMediaHandler.getInstance(getBaseContext()).isScanning()) {
				ScanMediaHandler.getInstance(getBaseContext()).setStop(true);
			}
			List<FileInfo> mNewList = new ArrayList<FileInfo>();
			try {
				if (!isStop) {
					mNewList.clear();
					// Column 0 is the media id and column 1 the file path.
					Cursor mCursor = ImageUtil.queryImagesByBucketId(getBaseContext(),photoCategoryId);
					if (mCursor != null) {
						while (mCursor.moveToNext() && !isStop) {
							long id = mCursor.getLong(0);
							String filePath = mCursor.getString(1);
							File file = new File(filePath);
							// Missing or empty files are left out; an entry that is not a regular
							// file gets the folder icon.
							if (file.exists() && (file.length() > 0)) {
								int iconId;
								if (file.isFile()) {
									iconId = FileUtil.getFileIcon(file);
								} else {
									iconId = R.drawable.icon_folder;
								}
								FileInfo info = new FileInfo(file, iconId);
								info.setId(id);
								// Skips any entry that FileInfo equality already matches in the
								// list.
								if (!mNewList.contains(info)) {
									mNewList.add(info);
								}
							}
						}
						mCursor.close();
						// Files directly under the folder's path that pass CategoryFileFilter and
						// are non-empty are appended after the media-store entries; these carry no
						// media id.
						if (!StringUtils.isEmpty(photoCategoryPath)) {
							File categoryFile = new File(photoCategoryPath);
							if (categoryFile.exists()) {
								File[] listFile = categoryFile.listFiles(new CategoryFileFilter());
								if (listFile != null) {
									for (File f : listFile) {
										if (f.length() > 0) {
											FileInfo info = new FileInfo();
											info.setFile(f);
											if (!mNewList.contains(info)) {
												mNewList.add(info);
											}
										}
									}
								}
							}
						}
						// Delivers the list to the UI thread, where case 13 swaps it in.
						MessageHandlerUtil.sendMessageToHandler(mHandler, 13,mNewList);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
		}
	}
	
	/**
	 * Reads the checked files when the button is pressed. An empty selection gives a toast;
	 * otherwise a confirmation dialog sends the files on OK.
	 */
	private void sendList() {
		final List<FileInfo> selectLists = imageAdapter.getSelectList();
		if (selectLists.isEmpty()) {
			Toast.makeText(this, R.string.list_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage("确定上传到手表通用图库？");
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							handleSendImg(selectLists);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	}
	
	/**
	 * Sends each file in turn through DefaultSyncManager under the DCIMFILE type, with its name,
	 * its length narrowed to int and an open stream. A failure on one file shows a toast and is
	 * logged, then the loop continues with the next file. This runs on the UI thread from the
	 * dialog's click.
	 */
	private void handleSendImg(List<FileInfo> selectLists){
		for (FileInfo info: selectLists) {
			try {
				FileInputStream fis = new FileInputStream(info.getFile());
				DefaultSyncManager.getDefault().sendFile("DCIMFILE", info.getFile().getName(),
									(int)info.getFile().length(), fis);
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				LogUtil.d("--- error --- " + e.getMessage());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBarButton:
			sendList();
			break;
		case R.id.cancelBarButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the UI thread together with the activity, so its cases run there. Case 13
	 * replaces mList's contents with the posted list and rebinds the grid; case 14 binds the list
	 * that update() already filled. Both dismiss the dialog while the activity is not finishing.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				List<FileInfo> mNewList = (List<FileInfo>) msg.obj;
				if (mNewList != null) {
					int newSize = mNewList.size();
					int oldSize = mList.size();
					if ((loadDialog != null) && loadDialog.isShowing()
							&& !isFinishing()) {
						loadDialog.dismiss();
					}
					// Clearing and refilling keeps the same mList object that the adapter holds.
					mList.clear();
					mList.addAll(mNewList);
					imageAdapter.setList(mList);
					// Setting the adapter again rebuilds the grid from the top, which is why the
					// scroll to mSelectPosition follows.
					photoShow_gridView.setAdapter(imageAdapter);
					setListViewPosition(mSelectPosition);
				}
				break;
			case 14:
				imageAdapter.setList(mList);
				photoShow_gridView.setAdapter(imageAdapter);
				if ((loadDialog != null) && loadDialog.isShowing()
						&& !isFinishing()) {
					loadDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}

	};
	

	/**
	 * Rebuilds mList from the cursor that init() opened: column 0 gives the id, column 1 the path
	 * and column 3 the rotation in degrees. Missing or empty files are skipped. The cursor is
	 * closed after the loop, then the folder's own qualifying files are appended as in
	 * PhotoGridRunnable, without id or rotation.
	 */
	public void update() {
		if (mList == null) {
			mList = new ArrayList<FileInfo>();
		} else {
			mList.clear();
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long fileid = cursor.getLong(0);
				String path = cursor.getString(1);
				int degree = cursor.getInt(3);
				FileInfo info = new FileInfo();
				File file = new File(path);
				if (file.exists() && file.length() > 0) {
					info.setRotate(degree);
					info.setId(fileid);
					info.setFile(file);
					if (!mList.contains(info)) {
						mList.add(info);
					}
				}
			}
			cursor.close();
			if (!StringUtils.isEmpty(photoCategoryPath)) {
				File categoryFile = new File(photoCategoryPath);
				if (categoryFile.exists()) {
					File[] listFile = categoryFile.listFiles(new CategoryFileFilter());
					if (listFile != null) {
						for (File f : listFile) {
							if (f.length() > 0) {
								FileInfo info = new FileInfo();
								info.setFile(f);
								if (!mList.contains(info)) {
									mList.add(info);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * StopListener callback that only dismisses the loading dialog if it is showing.
	 */
	public void setStop(boolean isStop) {
		if ((loadDialog != null) && loadDialog.isShowing() && !isFinishing()) {
			loadDialog.dismiss();
		}
	}

}
