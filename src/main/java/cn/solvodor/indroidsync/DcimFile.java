/*
 * File module for camera pictures, registered as DCIMFILE. A finished upload broadcasts the shared
 * send-complete action with the path under "file_name" and shows a short toast. Each retrieved
 * file is copied by name into the DCIM directory.
 */
package cn.solvodor.indroidsync;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bulefay.core.BLFile;
import com.landevia.sync.R;
import com.landevia.sync.util.ToastUtil;

public class DcimFile extends CommonFile{

	public static final String DCIMFILE = "DCIMFILE";

	public DcimFile(){
        super(DCIMFILE);
    }
    
    @Override
    public String getPath(){
    	return "/sdcard/DCIM/";
    }
    
    @Override
    public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
        return new DefaultSyncManager.OnFileChannelCallBack() {

            @Override
            public void onSendComplete(String filepath, boolean success) {
                Log.d("litan", "send " + filepath + " " + success);
				Intent intent = new Intent(ACTION_FILE_SEND_COMPLETE);
				Bundle bundle = new Bundle();
				bundle.putString("file_name", filepath);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
				// Unlike ClockBgFile, the toast is a fixed resource string without the file path.
				ToastUtil.showShortToast(mContext, R.string.upload_pic_todcim_success);
            }

            @Override
            public void onRetriveComplete(String filepath, boolean success) {
                Log.d("litan", "retrive " + filepath + " " + success);
				String filename = BLFile.getFileName(filepath);
				// Built from the same directory string that getPath returns.
				String to = "/sdcard/DCIM/" +filename;
				BLFile.copy(filepath, to);
            }
        };
    }
}
