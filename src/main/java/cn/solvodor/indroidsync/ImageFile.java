/*
 * File module for chat image attachments kept in a hidden image folder on external storage. When a
 * send finishes, it broadcasts its own action with an id cut from the file path and a success type
 * of 1 or 0. A retrieved file is copied into getPath and the received file is then deleted.
 */
package cn.solvodor.indroidsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.bulefay.core.BLFile;

import java.io.File;

 public class ImageFile extends CommonFile{

    public static final String IMAGEFILE = "IMAGEFILE";
    public static final String ACTION_YOUNI_FILE_SEND_COMPLETE = "cn.solvodor.indroidsync.action_youni_file_send_complete";


    public ImageFile(){
        super(IMAGEFILE);
    }
    
    @Override
    public String getPath(){
    	// Rebuilt on each call from the external storage directory; the trailing separator lets a
    	// file name be appended directly.
    	return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "youni" + File.separator + ".attachment"
                + File.separator + "image" + File.separator;
    }
    
    @Override
    public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
        return new DefaultSyncManager.OnFileChannelCallBack() {

            @Override
            public void onSendComplete(String filepath, boolean success) {
                Log.d("litan", "send " + filepath + " " + success);
				Log.d("dabing", "onSendComplete name= " + filepath + " " + success);	
				Intent intent = new Intent(ACTION_YOUNI_FILE_SEND_COMPLETE);
				// The id is everything before the first underscore, so "42_photo.jpg" gives "42".
				int index = filepath.indexOf("_");
				String id = filepath.substring(0, index);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				// type is 1 when the send succeeded and 0 when it failed.
				bundle.putInt("type", success? 1: 0);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
            }

            @Override
            public void onRetriveComplete(String filepath, boolean success) {
                Log.d("litan", "retrive " + filepath + " " + success);
				String filename = BLFile.getFileName(filepath);
				// Copying and then deleting the source moves the file into the attachment folder.
				String to = getPath() +filename;
				BLFile.copy(filepath, to);
				BLFile.delete(filepath);
            }
        };
    }
}
