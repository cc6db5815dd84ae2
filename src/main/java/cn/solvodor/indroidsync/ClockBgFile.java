/*
 * File module for clock background images, registered under the CLOCKBGFILE name. Its channel
 * callback announces each finished upload with an ACTION_FILE_SEND_COMPLETE broadcast carrying the
 * path under "file_name" and shows a long toast. Each retrieved file is copied into the same
 * directory that getPath reports.
 */
package cn.solvodor.indroidsync;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bulefay.core.BLFile;
import com.landevia.sync.R;

public class ClockBgFile extends CommonFile{
    private static final String TAG = "COMMONFILE";
    private static final boolean V = true;
    public static final String CLOCKBGFILE = "CLOCKBGFILE";
	public static final String ACTION_FILE_SEND_COMPLETE = "cn.solvodor.indroidsync.ACTION_FILE_SEND_COMPLETE";

    public ClockBgFile(){
        super(CLOCKBGFILE);
    }
    
    @Override
    public String getPath(){
    	return "/sdcard/clock/bg/";
    }

    @Override
    public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
        return new DefaultSyncManager.OnFileChannelCallBack() {

            @Override
            public void onSendComplete(String filepath, boolean success) {
                Log.d("litan", "send " + filepath + " " + success);
				// The action string equals CommonFile's, so a receiver registered for it also gets
				// uploads from DcimFile.
				Intent intent = new Intent(ACTION_FILE_SEND_COMPLETE);
				Bundle bundle = new Bundle();
				bundle.putString("file_name", filepath);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
				// The toast text is the path joined directly to the localized success string, with
				// no separator.
				Toast.makeText(
						mContext,
						filepath
								+ mContext.getResources().getString(
										R.string.upload_pic_toclock_success),
						Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetriveComplete(String filepath, boolean success) {
                Log.d("litan", "retrive " + filepath + " " + success);
				String filename = BLFile.getFileName(filepath);
				// Only the file name is kept from the source path, so every copy lands flat in the
				// background directory.
				String to = "/sdcard/clock/bg/" +filename;
				BLFile.copy(filepath, to);
            }
        };
    }
}
