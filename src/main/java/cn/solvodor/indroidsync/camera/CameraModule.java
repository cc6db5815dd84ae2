/*
 * Camera sync module that tracks a preview-window feature flag and passes its changes to a static
 * preview-window server. The constructor reads the flag and clears the server; setServer registers
 * one, and callbacks then show, hide or close its window.
 */
package cn.solvodor.indroidsync.camera;

import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;

public class CameraModule extends Module {
    public  static final String TAG = "Camera";
	public  static final int HIDE_PREVIEW_WINDOW = 0x65;
	private static final String  PREVIEW_SETTING = "camera_window_settings";
	/**
	 * Static, so every instance shares it and each construction overwrites it.
	 */
	private static boolean mSettingHasWindow;
	private static CameraWindowService.PreviewWindow mServer;
    public  static final String CAMERA = "CAMERA";

    public CameraModule() {
        super(CAMERA, new String[] { PREVIEW_SETTING });
        mSettingHasWindow =  DefaultSyncManager.getDefault().isFeatureEnabled(PREVIEW_SETTING);
        // A server registered before this constructor runs is dropped.
        setServer(null);
    }

    @Override
    protected Transaction createTransaction() {
        return new CameraTransaction();
    }

    public static void setServer(CameraWindowService.PreviewWindow server) {
    	mServer = server;
    }
    
	@Override
	public void onConnectivityStateChange(boolean isConncted) {
		Log.i(TAG, "connetivity state change: connection is " + isConncted);
		// Only disconnection acts; reconnecting leaves the window alone.
		if(!isConncted && mServer != null) {
	    	mServer.onClosePreviewWindowNoNotify();
		}
	}
	
	@Override
	public void onFeatureStateChange(String module, boolean isOn) {
		if(module.equals(PREVIEW_SETTING)) {
			mSettingHasWindow = isOn;
			Log.i(TAG, PREVIEW_SETTING + "---------------------------------" + mSettingHasWindow);
			if(mServer != null) {
				if(isOn)
				   mServer.displayWindow(mSettingHasWindow);
				else {
					// Hiding goes through a service start carrying requestId HIDE_PREVIEW_WINDOW,
					// not a direct server call.
					Intent intent = new Intent(mServer.getContext(), CameraWindowService.class);
					intent.putExtra("requestId", HIDE_PREVIEW_WINDOW);
					mServer.getContext().startService(intent);
				}
			}
		}
	}
	
	public static boolean getWindowSetting() {
		return mSettingHasWindow;
	}
	
}
