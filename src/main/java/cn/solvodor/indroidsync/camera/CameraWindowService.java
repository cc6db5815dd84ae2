/*
 * Runs the phone's camera as a started service: it shows the live preview in a floating overlay
 * window, streams thinned-out JPEG preview frames to a peer, and takes still pictures on request.
 * onCreate opens a camera and asks DefaultSyncManager for a channel on PREVIEW_UUID.
 * onCreateComplete then reports the combined result and stops the service on failure.
 * onStartCommand dispatches requests by "requestId", while the inner PreviewWindow builds the
 * overlay on its own handler and feeds surface callbacks back into startPreview. mCameraDevice,
 * mParameters, hasOpenedCamera and isStopping are shared by all these paths, and isStopping, once
 * set by stopService, blocks later preview restarts, window building and picture delivery.
 */
package cn.solvodor.indroidsync.camera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoList;
import cn.solvodor.indroidsync.data.ProjoType;

import com.landevia.sync.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves as preview-frame callback, surface callback and sync-channel callback, so
 * all three share the camera state below.
 */
public class CameraWindowService extends Service implements
		Camera.PreviewCallback, SurfaceHolder.Callback,
		DefaultSyncManager.OnChannelCallBack {
	private static final String TAG = "Camera";
	/**
	 * The same id is used to create the channel, to destroy it in stopService and to push each
	 * preview frame through requestChannel.
	 */
	public static final UUID PREVIEW_UUID = UUID
			.fromString("010100d5-afac-11de-8a39-0800200c9a66");

	/**
	 * Overwritten in onCreate with half the display size; PreviewWindow reads both values when it
	 * is constructed, to set its window size and its mScale ratio.
	 */
	public static int INIT_HEIGHT = 320;
	public static int INIT_WIDTH = 240;

	/**
	 * Lower bound, in pixels, for the header height during a pinch zoom.
	 */
	public static final int MIN_HEIGHT = 50;

	/**
	 * Passed to reopenCamera to mean "toggle to the other camera id" instead of reopening a given
	 * one.
	 */
	public static final int DEFAULT_SWITCH = -1;

	/**
	 * Codes 1 to 6 go to PreviewWindow's handler, and 11 and 12 to mServiceHandler.
	 */
	static final int EVENT_INIT_WINDOW = 1;
	static final int EVENT_SUSPEND = 2;
	static final int EVENT_AWAKE = 3;
	static final int EVENT_SCREEN_ON = 4;
	static final int EVENT_SCREEN_OFF = 5;
	static final int DISPLAY_WINDOW = 6;
	static final int WINDOW_EVENT_CLOSE = 11;
	static final int CLOSE_SERVICE_NO_NOTIFY = 12;

	/**
	 * Gesture modes kept by the header's touch listener: DRAG after one finger goes down, ZOOM
	 * after a second one.
	 */
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	public PreviewWindow mWindow;
	/**
	 * Written into the parameters as the picture rotation before each capture, and reset to 90 by
	 * every openCamera.
	 */
	public int defaultAngle = 90;
	/**
	 * Updated only after a camera has been opened or reconnected, so reopenCamera toggles from the
	 * last camera that actually opened.
	 */
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

	private WindowManager mWinManager;

	private Camera mCameraDevice;
	private Camera.Parameters mParameters;
	/**
	 * True once a preview has started; startPreview uses it to stop the running preview first, and
	 * takePicture needs it.
	 */
	private boolean hasOpenedCamera;
	/**
	 * Set from the channel result; until it is true, preview frames are not sent.
	 */
	private boolean hasConnectSuccess;
	private boolean takePictureSuccess;
	private SurfaceHolder mainHolder;
	/**
	 * Set first thing in stopService so that callbacks arriving during teardown do nothing.
	 */
	private boolean isStopping;

	public static final int expectFrameRate = 15;
	/**
	 * Starts at -1 so the first frame raises it to 0 and is sent.
	 */
	private int dropCount = -1;

	private String mPath;
	private long mDateTaken;
	/**
	 * Width of the scaled picture sent to the peer, taken from the "maxBound" extra (default 320);
	 * its height is three quarters of it.
	 */
	private float sendPictureWidth;

	private Context mContext;

	public void logi(String msg) {
		Log.i(TAG, msg);
	}

	public void loge(String msg) {
		Log.e(TAG, msg);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String msg) {
		Toast mToast = Toast.makeText(CameraWindowService.this, msg,
				Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Used later for inflating the window and for saving and locating pictures.
		mContext = getBaseContext();

		mWinManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWinManager.getDefaultDisplay().getMetrics(dm);

		// Example: a 1080x1920 display gives a 540x960 window and an mScale of 0.5625.
		INIT_WIDTH = dm.widthPixels / 2;
		INIT_HEIGHT = dm.heightPixels / 2;

		// The channel is created whether or not the camera opened; onCreateComplete then reports
		// both results to the peer and stops the service on failure.
		openCamera(cameraId);
		Log.d(TAG, "createChannel----------------->");
		DefaultSyncManager.getDefault().createChannel("CAMERA",
				PREVIEW_UUID, CameraWindowService.this);

		isStopping = false;
		logi("onCreate end");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra yields -1, which falls to the default branch and does nothing.
		int requestId = intent.getIntExtra("requestId", -1);
		logi("onStartCommand -- requestId:" + requestId);
		// 0 builds the window, 1 takes a picture, 2 switches to the other camera, 3 stops, and
		// HIDE_PREVIEW_WINDOW tears the window down and builds it again.
		switch (requestId) {
		case 0:
			sendPictureWidth = intent.getIntExtra("maxBound", 320);
			initWindow();
			break;
		case 1:
			takePicture();
			break;
		case 2:
			reopenCamera(DEFAULT_SWITCH);
			break;
		case 3:
			stopService();
			break;
		case CameraModule.HIDE_PREVIEW_WINDOW:
			hidePreviewWindow();
			break;
		default:
			break;
		}

		// The service is not recreated by the system after being killed.
		return START_NOT_STICKY;
	}

	/**
	 * Builds the window only once; the build runs later on the window handler, and removing any
	 * queued init first keeps two inits from running.
	 */
	private void initWindow() {
		if (mWindow == null) {
			mWindow = new PreviewWindow();
			mWindow.getWindowHandler().removeMessages(EVENT_INIT_WINDOW);
			mWindow.getWindowHandler().sendEmptyMessage(EVENT_INIT_WINDOW);
			CameraModule.setServer(mWindow);
			logi("PreviewWindow start");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	/**
	 * Order matters: isStopping is set before the camera is released, so a late JPEG callback or
	 * queued window init does nothing; the CameraModule reference and mWindow are cleared before
	 * stopSelf.
	 */
	public void stopService() {
		logi("stopService---------------------------------");
		isStopping = true;
		closeCamera();
		DefaultSyncManager.getDefault().destoryChannel("CAMERA", PREVIEW_UUID);
		if (mWindow != null && mWindow.hasWindow()) {
			mWindow.closePanel();
		}
		CameraModule.setServer(null);
		mWindow = null;

		stopSelf();
	}

	public void setDefaultAngle(int angle) {
		defaultAngle = angle;
	}

	public int getDefaultAngle() {
		return defaultAngle;
	}

	/**
	 * Restores the default picture rotation of 90 degrees.
	 */
	public void recoverAngle() {
		defaultAngle = 90;
	}

	/**
	 * Caches the surface holder and restarts the preview onto it, but only while a camera is open
	 * and a preview has already started.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (holder.getSurface() == null) {
			// Preview surface does not exist
			loge("holder.getSurface() == null");
		} else {
			logi("surfaceChanged. w=" + w + ". h=" + h);
			mainHolder = holder;
			if (mCameraDevice == null || !hasOpenedCamera)
				return;
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Later preview restarts then pass a null holder instead of a destroyed surface.
		mainHolder = null;
	}

	@Override
	public void onCreateComplete(boolean flag) {
		hasConnectSuccess = flag;
		loge("open camera---->" + hasOpenedCamera
				+ ", create camera channel result---->" + flag);
		sendOpenResult(hasOpenedCamera && hasConnectSuccess);
		if (!hasOpenedCamera || !hasConnectSuccess) {
			showToast(hasOpenedCamera == false ? R.string.open_camera_fail
					: R.string.create_preview_channel_fail);
			stopService();
		}
	}

	@Override
	public void onRetrive(ProjoList datas) {

	}

	@Override
	public void onDestory() {
		logi("phone-----OnChannelCallBack--->onDestory()");
	}

	/**
	 * Opens the camera when none is held, or reconnects the held one, and then starts the preview;
	 * it returns true only if the device survives startPreview, so a failed open or reconnect
	 * returns false without touching cameraId.
	 */
	public synchronized boolean openCamera(int idx) {
		boolean result = false;

		logi("openCamera");
		if (mCameraDevice == null) {
			try {
				mCameraDevice = Camera.open(idx);
				// Each camera has parameters of its own: startPreview reads them anew.
				mParameters = null;
			} catch (RuntimeException re) {
				Log.e(TAG, "fail to connect Camera " + idx, re);
				return result;
			}
		} else {
			try {
				mCameraDevice.reconnect();
			} catch (IOException e) {
				Log.e(TAG, "reconnect failed.");
				return result;
			}
		}
		cameraId = idx;

		recoverAngle();

		startPreview();
		// startPreview releases the camera when the preview cannot start.
		result = mCameraDevice != null;

		return result;
	}

	/**
	 * Does nothing without a device or while stopping; otherwise it stops any running preview,
	 * applies parameters and orientation, and points the preview at mainHolder.
	 */
	private void startPreview() {
		logi("startPreview");
		if (mCameraDevice == null || isStopping) {
			return;
		}

		if (hasOpenedCamera) {
			stopPreview();
		}

		// Parameters are read once per opened camera and reused by later restarts, so the preview
		// size is picked only the first time.
		if (mParameters == null) {
			mParameters = mCameraDevice.getParameters();
			List<Camera.Size> supportedPreviewSizes = mParameters
					.getSupportedPreviewSizes();
			// The size comes from CameraUtil.getMinPreviewSize, and 640x480 is used when it
			// returns null.
			Camera.Size size = CameraUtil.getMinPreviewSize(supportedPreviewSizes);
			if (size != null) {
				mParameters.setPreviewSize(size.width, size.height);
				logi("server preview size is " + size.width + "x" + size.height);
			} else {
				mParameters.setPreviewSize(640, 480);
				logi("server uses default preview size : 640x480");
			}
		}

		if (!isStopping) {
			try {
				// A rejected parameter set is only logged, and the preview continues with whatever
				// the camera already had.
				mCameraDevice.setParameters(mParameters);
			} catch (RuntimeException e) {
				loge("startPreview: set new parameters failed, so use the old one.");
			}
		}

		// The display orientation combines the current screen rotation with the camera id, so it
		// changes after a camera switch.
		int mDisplayRotation = CameraUtil.getDisplayRotation(mWinManager);
		int mDisplayOrientation = CameraUtil.getDisplayOrientation(
				mDisplayRotation, cameraId);
		logi("mDisplayOrientation--------------" + mDisplayOrientation);

		if (!isStopping) {
			mCameraDevice.setDisplayOrientation(mDisplayOrientation);
			// This registers the service as the frame callback, so onPreviewFrame runs for every
			// frame until stopPreview clears it.
			mCameraDevice.setPreviewCallback(this);
		}

		// Any failure here releases the device and clears the flags; callers such as openCamera
		// detect it through mCameraDevice being null.
		try {
			mCameraDevice.setPreviewDisplay(mainHolder);
			mCameraDevice.startPreview();
		} catch (Throwable ex) {
			mCameraDevice.release();
			mCameraDevice = null;
			hasOpenedCamera = false;
			return;
		}

		hasOpenedCamera = true;
	}

	/**
	 * The callback is removed before the preview stops, so no frame is delivered mid-stop; the
	 * caller must have checked that mCameraDevice is not null.
	 */
	private void stopPreview() {
		mCameraDevice.setPreviewCallback(null);
		mCameraDevice.stopPreview();
	}

	/**
	 * Needs a running preview; the timestamp in mDateTaken later names the saved file and finds
	 * its path in the JPEG callback.
	 */
	public void takePicture() {
		if (mCameraDevice == null || !hasOpenedCamera || isStopping) {
			return;
		}
		Log.d(TAG, "takePicture--->1");

		takePictureSuccess = false;
		mParameters.setRotation(getDefaultAngle());
		mCameraDevice.setParameters(mParameters);
		mDateTaken = System.currentTimeMillis();

		try {
			Log.d(TAG, "takePicture--->2");
			mCameraDevice.takePicture(null, null, null,
					new JpegPictureCallback());
			Log.d(TAG, "takePicture--->3");
		} catch (Exception e) {
			Log.e(TAG, "fail to capture!!", e);
			showToast(R.string.take_picture_fail);
			sendTakeResult(false, null, null);

			// After a failed capture the same camera is released and opened again, rather than
			// switched.
			reopenCamera(cameraId);
		}
	}

	/**
	 * Releases the current camera if its preview runs, then opens another one; if that fails, the
	 * peer gets an exit response and the service stops.
	 */
	public void reopenCamera(int switchResult) {
		if (hasOpenedCamera && mCameraDevice != null) {
			stopPreview();
			mCameraDevice.release();
			mCameraDevice = null;
			hasOpenedCamera = false;
		}

		int ret = switchResult;

		if (ret == DEFAULT_SWITCH) {// switch reopen
			// Example: cameraId 0 gives 1, and 1 gives 0.
			ret = (cameraId + 1) % 2;
		}

		if (openCamera(ret)) {
			hasOpenedCamera = true;
		} else {
			sendExitResponse();
			stopService();
		}
	}

	/**
	 * Releases the camera and removes the window, then reopens the same camera id; clearing
	 * mWindow lets initWindow build a fresh window.
	 */
	public void hidePreviewWindow() {
		closeCamera();

		if (mWindow != null && mWindow.hasWindow()) {
			mWindow.closePanel();
		}
		mWindow = null;

		if (!openCamera(cameraId)) {
			sendExitResponse();
			stopService();
			return;
		}
		initWindow();
	}

	/**
	 * hasOpenedCamera is cleared even when no device was held.
	 */
	public void closeCamera() {
		if (mCameraDevice != null) {
			stopPreview();
			mainHolder = null;
			mCameraDevice.release();
			mCameraDevice = null;
		}

		hasOpenedCamera = false;
	}

	/**
	 * Receives the JPEG from takePicture, restarts the stopped preview, saves the full picture,
	 * and sends a scaled copy with the saved path to the peer.
	 */
	private final class JpegPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(final byte[] jpegData, Camera camera) {
			Log.d(TAG, "JpegPictureCallback--->1--" + jpegData.length);
			if (isStopping) {
				return;
			}
			startPreview();
			Log.d(TAG, "JpegPictureCallback--->2");
			// The success flag sent later reflects only this save; the scaled picture is sent
			// either way.
			takePictureSuccess = CameraUtil.saveJpegPicture(mContext, jpegData,
					mDateTaken, mParameters.getPictureSize().width,
					mParameters.getPictureSize().height);
			mPath = CameraUtil.getJpegPath(mContext, mDateTaken);
			Log.d(TAG, "JpegPictureCallback--->3");

			Bitmap oldBmp = BitmapFactory.decodeByteArray(jpegData, 0,
					jpegData.length);
			Matrix matrix = new Matrix();
			// Scales to sendPictureWidth by three quarters of it. Example: a 2048x1536 JPEG with
			// width 320 scales by 0.15625 on both axes to 320x240; other aspect ratios get
			// stretched.
			matrix.postScale(sendPictureWidth / oldBmp.getWidth(),
					sendPictureWidth * 3 / 4 / oldBmp.getHeight());
			Bitmap resizeBmp = Bitmap.createBitmap(oldBmp, 0, 0,
					oldBmp.getWidth(), oldBmp.getHeight(), matrix, true);

			ByteArrayOutputStream mData = new ByteArrayOutputStream();
			// Quality 50 keeps the transfer small; the full-quality JPEG was saved above.
			resizeBmp.compress(Bitmap.CompressFormat.JPEG, 50, mData);
			logi("the picture which will be send is "
					+ mData.toByteArray().length / 1024 + "kb, "
					+ sendPictureWidth + "x" + sendPictureWidth * 3 / 4);
			sendTakeResult(takePictureSuccess, mData.toByteArray(), mPath);
		}
	}

	/**
	 * Treats the frame as NV21 at the preview size stored in mParameters and encodes the full
	 * frame at quality 80.
	 */
	private byte[] compressToJpeg(byte[] b) {
		YuvImage image = new YuvImage(b, ImageFormat.NV21, mParameters
				.getPreviewSize().width, mParameters.getPreviewSize().height,
				null);
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		image.compressToJpeg(
				new Rect(0, 0, mParameters.getPreviewSize().width,
						mParameters.getPreviewSize().height), 80,
				mByteArrayOutputStream);
		return mByteArrayOutputStream.toByteArray();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		dropCount++;
		// Example: a 30 fps preview gives a dropRate of 2, so dropCount cycles 0, 1, 0, 1 and
		// every second frame is sent; at 15 fps, dropRate is 1 and every frame is sent.
		int dropRate = mParameters.getPreviewFrameRate() / expectFrameRate;
		// Preview rates below the expected rate give no divisor: every frame is sent.
		if (dropRate > 0) {
			dropCount %= dropRate;
		} else {
			dropCount = 0;
		}
		if (hasConnectSuccess && dropCount == 0) {
			byte[] newData = compressToJpeg(data);
			Projo projo = new DefaultProjo(EnumSet.of(CameraColumn.previewData),
					ProjoType.DATA);
			projo.put(CameraColumn.previewData, newData);
			ArrayList<Projo> mDataBox = new ArrayList<Projo>(1);
			mDataBox.add(projo);
			logi("send a frame to watch side------->start");
			// Frames go through requestChannel on the preview channel, while the responses below
			// use request with a plain "CAMERA" Config.
			DefaultSyncManager.getDefault().requestChannel(
					new Config("CAMERA"), mDataBox,
					PREVIEW_UUID);
			logi("send <---------------------------------end");
		}
	}

	/**
	 * The responseState goes into phoneResponseState: 0 for the open result, 1 for a picture result,
	 * 2 for exit.
	 */
	private ArrayList<Projo> getServerProjos(int responseState) {
		// The capacity of 2 fits the state projo plus the one result projo added by
		// sendDataToClient.
		ArrayList<Projo> serverProjo = new ArrayList<Projo>(2);
		Projo projo = new DefaultProjo(
				EnumSet.of(CameraColumn.phoneResponseState), ProjoType.DATA);
		projo.put(CameraColumn.phoneResponseState, responseState);
		serverProjo.add(projo);
		return serverProjo;
	}

	/**
	 * Same as above, with the capacity given by the caller; sendTakeResult passes 4 for its four
	 * projos.
	 */
	private ArrayList<Projo> getServerProjos(int responseState, int dataSize) {
		ArrayList<Projo> serverProjo = new ArrayList<Projo>(dataSize);
		Projo projo = new DefaultProjo(
				EnumSet.of(CameraColumn.phoneResponseState), ProjoType.DATA);
		projo.put(CameraColumn.phoneResponseState, responseState);
		serverProjo.add(projo);
		return serverProjo;
	}

	/**
	 * Appends the optional projo after the state projo, so the state always comes first in the
	 * sent list.
	 */
	private void sendDataToClient(ArrayList<Projo> serverProjo, Projo projo) {
		if (projo != null) {
			serverProjo.add(projo);
		}
		Config config = new Config("CAMERA");
		DefaultSyncManager.getDefault().request(config, serverProjo);
	}

	/**
	 * Sends the state projo with 0 followed by the boolean open result.
	 */
	public void sendOpenResult(boolean result) {
		ArrayList<Projo> serverProjo = getServerProjos(0);
		Projo projo;
		projo = new DefaultProjo(EnumSet.of(CameraColumn.openCameraResult),
				ProjoType.DATA);
		projo.put(CameraColumn.openCameraResult, result);
		sendDataToClient(serverProjo, projo);
	}

	/**
	 * On success it sends four projos in order: state 1, the result, the scaled picture bytes and
	 * the saved path; on failure, only state 1 and false.
	 */
	private void sendTakeResult(boolean result, byte[] picture, String path) {
		Projo projo;
		if (result) {
			ArrayList<Projo> serverProjo = getServerProjos(1, 4);
			projo = new DefaultProjo(
					EnumSet.of(CameraColumn.takePictureResult), ProjoType.DATA);
			projo.put(CameraColumn.takePictureResult, result);
			serverProjo.add(projo);

			Projo pictureProjo = new DefaultProjo(
					EnumSet.of(CameraColumn.pictureData), ProjoType.DATA);
			pictureProjo.put(CameraColumn.pictureData, picture);
			serverProjo.add(pictureProjo);

			Projo pathProjo = new DefaultProjo(
					EnumSet.of(CameraColumn.picturePath), ProjoType.DATA);
			pathProjo.put(CameraColumn.picturePath, path);

			sendDataToClient(serverProjo, pathProjo);
		} else {
			ArrayList<Projo> serverProjo = getServerProjos(1);
			projo = new DefaultProjo(
					EnumSet.of(CameraColumn.takePictureResult), ProjoType.DATA);
			projo.put(CameraColumn.takePictureResult, result);
			sendDataToClient(serverProjo, projo);
		}
	}

	/**
	 * Sends state 2 followed by an "exit" marker, telling the peer that the camera session is
	 * over.
	 */
	private void sendExitResponse() {
		ArrayList<Projo> serverProjo = getServerProjos(2);
		Projo projo;
		projo = new DefaultProjo(EnumSet.of(CameraColumn.exit), ProjoType.DATA);
		projo.put(CameraColumn.exit, "exit");
		sendDataToClient(serverProjo, projo);
	}

	/**
	 * Owns the overlay: its handler builds the window, the broadcast receiver maps system events
	 * onto that handler, and ControlPanel callbacks close it through the service handler.
	 */
	public class PreviewWindow implements ControlPanel.Listener {

		private static final String ACTION_FROM = "receiveCloseMessage";

		private WindowManager.LayoutParams mParams;
		private View mPreviewPanel;

		private SurfaceView mPreviewView;
		private ControlPanel mController;

		/**
		 * Guards the updateViewLayout calls and is switched by suspend, awake and display
		 * messages.
		 */
		private boolean mPanelVisble;
		/**
		 * Fixed width-to-height ratio for pinch zoom, taken from the initial window size when this
		 * window is constructed.
		 */
		private float mScale = (float) INIT_WIDTH / INIT_HEIGHT;
		private boolean mReceiveBroadcast = false;
		private int mLastScreenWidth = 0;

		public Handler getWindowHandler() {
			return mWindowHandler;
		}

		/**
		 * Does nothing before init has inflated the panel or after closePanel has cleared it.
		 */
		public void displayWindow(boolean visible) {
			if (mPreviewPanel != null) {
				mPanelVisble = visible;
				mPreviewPanel.setVisibility(mPanelVisble ? View.VISIBLE
						: View.INVISIBLE);
			}
		}

		/**
		 * Lets callers change visibility through the handler; the Boolean placed in msg.obj is
		 * unboxed in DISPLAY_WINDOW.
		 */
		public void sendDisplayWindowMessage(boolean visible) {
			Message msg = mWindow.getWindowHandler().obtainMessage(
					DISPLAY_WINDOW);
			msg.obj = visible;
			mWindow.getWindowHandler().sendMessage(msg);
		}

		/**
		 * Bound to the looper of the thread constructing PreviewWindow, which is the main thread
		 * when initWindow runs from onStartCommand.
		 */
		private Handler mWindowHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EVENT_INIT_WINDOW:
					// A window queued before the service stopped is not built.
					if (!isStopping) {
						init();
					}
					break;
				case EVENT_SUSPEND:
					// Suspend and awake use the panel directly, so they need a window that has
					// been built and not closed.
					mPreviewPanel.setVisibility(View.INVISIBLE);
					mPanelVisble = false;
					break;
				case EVENT_AWAKE:
					mPreviewPanel.setVisibility(View.VISIBLE);
					mPanelVisble = true;
					break;
				case EVENT_SCREEN_ON:
					break;
				case EVENT_SCREEN_OFF:
					// Screen off ends the whole session: the window close goes to mServiceHandler,
					// which sends the exit response and stops the service.
					onClosePreviewWindow();
					break;
				case DISPLAY_WINDOW:
					displayWindow((Boolean) msg.obj);
					break;
				default:
					logi("no message in client thread");
				}
			}
		};

		private BroadcastReceiver mBcr = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action.equals("SYSTEM_SUSPEND")) {
					Log.v(TAG, "receive SYSTEM_SUSPEND  broadcast from system!");
					getWindowHandler().sendEmptyMessage(EVENT_SUSPEND);
				} else if (action.equals("SYSTEM_AWAKE")) {
					Log.v(TAG, "receive SYSTEM_AWAKE broadcast from system!");
					getWindowHandler().sendEmptyMessage(EVENT_AWAKE);
				} else if (action.equals("android.intent.action.SCREEN_ON")) {
					Log.v(TAG,
							"receive Intent.ACTION_SCREEN_ON  broadcast from system!");
					getWindowHandler().sendEmptyMessage(EVENT_SCREEN_ON);

				} else if (action.equals("android.intent.action.SCREEN_OFF")) {
					Log.v(TAG,
							"receive Intent.ACTION_SCREEN_OFF  broadcast from system!");
					getWindowHandler().sendEmptyMessage(EVENT_SCREEN_OFF);
				}
			}
		};

		/**
		 * Order matters: the receiver is registered before the panel exists, the surface callback
		 * is attached before initFloat adds the view, so the service gets surfaceChanged once it
		 * shows, and the control panel is added last.
		 */
		private void init() {
			IntentFilter inf = new IntentFilter();
			inf.addAction(ACTION_FROM);
			inf.addAction("SYSTEM_SUSPEND");
			inf.addAction("SYSTEM_AWAKE");
			inf.addAction("android.intent.action.SCREEN_ON");
			inf.addAction("android.intent.action.SCREEN_OFF");
			registerReceiver(mBcr, inf);

			mPreviewPanel = LayoutInflater.from(mContext).inflate(
					R.layout.preview_window, null);

			displayWindow(CameraModule.getWindowSetting());

			mPreviewView = (SurfaceView) mPreviewPanel
					.findViewById(R.id.surface_view);
			SurfaceHolder holder = mPreviewView.getHolder();
			holder.addCallback(CameraWindowService.this);
			// Camera previews needed push buffers on older Android releases; newer ones set this
			// themselves.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			mPanelVisble = true;

			initDragAndZoom();
			initFloat();

			View rootView = mPreviewPanel.findViewById(R.id.root);
			mController = new ControlPanel(getBaseContext());
			((ViewGroup) rootView).addView(mController.getView());
			mController.setListener(PreviewWindow.this);
		}

		/**
		 * A TYPE_PHONE overlay that never takes focus, so keys go to the app underneath;
		 * FLAG_LAYOUT_NO_LIMITS lets the window be moved partly off screen.
		 */
		private void initFloat() {
			mLastScreenWidth = mWinManager.getDefaultDisplay().getWidth();
			mParams = new WindowManager.LayoutParams();
			mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mParams.format = PixelFormat.RGBA_8888;
			mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			mParams.width = INIT_WIDTH;
			mParams.height = INIT_HEIGHT;
			mParams.gravity = Gravity.CENTER;
			openPanel();
		}

		/**
		 * One finger on the header drags the whole window; a second finger resizes the header at
		 * the fixed mScale ratio.
		 */
		private void initDragAndZoom() {
			View header = mPreviewPanel.findViewById(R.id.lay);
			header.setOnTouchListener(new View.OnTouchListener() {
				int mode = NONE;
				float startX;
				float startY;
				float difX;
				float difY;
				float pDifX;
				float pDifY;
				int oldW;
				int oldH;
				int originX;
				int originY;
				long downTime;
				long upTime;
				long pDownTime;// Double-finger touch screen time
				long pUpTime;
				long moveTime;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						downTime = System.currentTimeMillis();
						mode = DRAG;
						mParams.packageName = "mainlittlewindow";
						if (mPanelVisble) {
							mWinManager.updateViewLayout(
									mPreviewPanel, mParams);
						}
						mParams.packageName = "littlewindow";
						startX = event.getRawX();
						startY = event.getRawY();
						// The window's position at touch-down; later moves add the finger's offset
						// to it.
						originX = mParams.x;
						originY = mParams.y;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						pDownTime = System.currentTimeMillis();
						mode = ZOOM;
						// The starting spread of the two fingers, used as the baseline for the
						// zoom steps.
						difX = Math.abs(event.getX(0) - event.getX(1));
						difY = Math.abs(event.getY(0) - event.getY(1));
						pDifX = difX;
						pDifY = difY;
						oldW = mParams.width;
						oldH = mParams.height;
						break;
					case MotionEvent.ACTION_MOVE:
						moveTime = System.currentTimeMillis();
						if (mode == ZOOM) {
							WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) header
									.getLayoutParams();
							float newX = Math.abs(event.getX(0)
									- event.getX(1));
							float newY = Math.abs(event.getY(0)
									- event.getY(1));
							// Resizes only after the spread changes by at least 10 px. Example:
							// with mScale 0.5625, a Y spread grown by 40 and an X spread grown by
							// 10 add 40 to the height and 22 to the width, after int truncation.
							if (Math.abs(newY - difY) >= 10
									|| Math.abs(newX - difX) >= 10) {
								if (newY - difY > newX - difX) {
									lParams.width += (newY - difY) * mScale;
									lParams.height += (newY - difY);
								} else {
									lParams.width += (newX - difX);
									lParams.height += (newX - difX) / mScale;
								}

								// Example: clamping to MIN_HEIGHT 50 sets the width to 28 at
								// mScale 0.5625.
								if (lParams.height <= MIN_HEIGHT) {
									lParams.width = (int) (MIN_HEIGHT * mScale);
									lParams.height = MIN_HEIGHT;
								}

								int screenWidth = mWinManager.getDefaultDisplay()
										.getWidth();
								int screenHeight = mWinManager.getDefaultDisplay()
										.getHeight();
								// Caps the width at the screen width and then the height at the
								// screen height, each time recomputing the other side from mScale.
								if (lParams.width > screenWidth) {
									lParams.width = screenWidth;
									lParams.height = (int) (screenWidth / mScale);
								}
								if (lParams.height > screenHeight) {
									lParams.height = screenHeight;
									lParams.width = (int) (screenHeight * mScale);
								}

								// The baseline moves to the current spread, so each zoom step is
								// measured from the last applied one.
								difX = newX;
								difY = newY;
								oldW = lParams.width;
								oldH = lParams.height;
								header.setLayoutParams(lParams);
							}
							if (mPanelVisble) {
								mWinManager.updateViewLayout(
										mPreviewPanel, mParams);
							}
						} else if (mode == DRAG) {
							// The window follows the finger only after moving more than 9 px on
							// either axis, so small jitter does not move it.
							if (Math.abs(event.getRawX() - startX) > 9
									|| Math.abs(event.getRawY() - startY) > 9) {
								updateLocation(mPreviewPanel, event.getRawX()
										- startX,
										event.getRawY() - startY);
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_UP: // second finger lifted
						mode = NONE;
						// Setting mode to NONE makes the later ACTION_UP skip the final move and
						// the edge clamping.
						pUpTime = System.currentTimeMillis();
						long pressTime = pUpTime - pDownTime;
						float newX = Math.abs(event.getX(0) - event.getX(1));
						float newY = Math.abs(event.getY(0) - event.getY(1));

						if (Math.abs(newY - pDifY) < 10
								&& Math.abs(newX - pDifX) < 10) {
						}

						mWinManager.updateViewLayout(
								mPreviewPanel, mParams);

						break;
					case MotionEvent.ACTION_UP:
						if (mode == NONE) {
							break;
						}
						// Keep the window inside the screen bounds after moving
						upTime = System.currentTimeMillis();
						float dx = event.getRawX() - startX;
						float dy = event.getRawY() - startY;
						int screenWidth = mWinManager.getDefaultDisplay()
								.getWidth();
						int screenHeight = mWinManager.getDefaultDisplay()
								.getHeight();
						// The window may stick out by half its size on each side. Example: a 1080
						// px wide screen and a 540 px wide window allow x from -270 to 810.
						int minOutX = 0 - mParams.width / 2;
						int maxOutX = screenWidth - mParams.width / 2;
						int minOutY = 0 - mParams.height / 2;
						int maxOutY = screenHeight - mParams.height / 2;
						// Small or short movements count as a click
						if (!(dx > -9 && dx < 9 && dy > -9 && dy < 9)
								&& (upTime - downTime) > 200) {
							updateLocation(mPreviewPanel, dx, dy);
						}
						// Clamps each axis into its range and applies the layout only when the
						// position is out of range; a layout failure is printed, not thrown.
						if (!(mParams.x >= minOutX
								&& mParams.x <= maxOutX
								&& mParams.y >= minOutY && mParams.y <= maxOutY)) {
							try {
								if (mParams.x < minOutX) {
									mParams.x = minOutX;
								}
								if (mParams.x > maxOutX) {
									mParams.x = maxOutX;
								}
								if (mParams.y < minOutY) {
									mParams.y = minOutY;
								}
								if (mParams.y > maxOutY) {
									mParams.y = maxOutY;
								}
								mWinManager.updateViewLayout(
										mPreviewPanel, mParams);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}
					return true;
				}

				// Places the window at its touch-down origin plus the offset, skipping the layout
				// update while hidden.
				private void updateLocation(View view, float dx, float dy) {
					try {
						int width = mWinManager.getDefaultDisplay().getWidth();
						int height = mWinManager.getDefaultDisplay()
								.getHeight();
						mParams.x = (int) dx + originX;
						mParams.y = (int) dy + originY;

						if (mPanelVisble) {
							mWinManager.updateViewLayout(
									mPreviewPanel, mParams);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

		/**
		 * Needs the manager, the inflated panel and the params all set; a failure to add the view
		 * is only printed.
		 */
		private void openPanel() {
			logi("openPanel---------------------------------");
			if (mWinManager == null || mPreviewPanel == null || mParams == null) {
				return;
			}

			try {
				mWinManager.addView(mPreviewPanel, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * On success, clearing mPreviewPanel makes hasWindow false and the receiver is
		 * unregistered; if removeView throws, both stay as they were.
		 */
		public void closePanel() {
			if (mWinManager == null || mPreviewPanel == null) {
				return;
			}
			logi("close preview window");

			try {
				mWinManager.removeView(mPreviewPanel);
				mPreviewPanel = null;
				unregisterReceiver(mBcr);
			} catch (Exception e) {
				loge("closePanel Exception");
				e.printStackTrace();
			}
		}

		public boolean hasWindow() {
			return mPreviewPanel != null;
		}

		public Context getContext() {
			return mContext;
		}

		/**
		 * Posted with no delay, so the exit response and service stop run after the current
		 * message finishes.
		 */
		@Override
		public void onClosePreviewWindow() {
			logi("onClosePreviewWindow");
			Message msg = mServiceHandler.obtainMessage(WINDOW_EVENT_CLOSE);
			mServiceHandler.sendMessageDelayed(msg, 0);
		}

		/**
		 * Closes the panel at once and stops the service without sending the exit response.
		 */
		public void onClosePreviewWindowNoNotify() {
			logi("onClosePreviewWindowNoNotify");
			closePanel();
			mServiceHandler
					.sendMessage(mServiceHandler
							.obtainMessage(CLOSE_SERVICE_NO_NOTIFY));
		}

	}

	/**
	 * Created with the service, so it runs on the service's main thread; it turns window close
	 * events into stopService, with or without an exit response first.
	 */
	private Handler mServiceHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case WINDOW_EVENT_CLOSE:
				sendExitResponse();
				stopService();
				break;
			case CLOSE_SERVICE_NO_NOTIFY:
				stopService();
				break;
			default:
				Log.e(TAG, "Not Get Message from preview window!");
				break;
			}
		}
	};

}
