/*
 * Names a Wi-Fi configuration file and the directory it lives in for the file channel. Through its
 * callback, it broadcasts whether sending the file succeeded.
 */
package cn.solvodor.indroidsync;

import android.content.Intent;

import com.landevia.sync.util.LogUtil;

public class WifiConfigFile extends CommonFile {

    public static final String WIFI_CONF_FILE = "WIFI_CONF_FILE";
    public static final String ACTION_WIFI_SYNC_FINISHED = "com.landevia.ACTION_WIFI_SYNC_FINISHED";
    public WifiConfigFile() {
        super(WIFI_CONF_FILE);
    }

    @Override
    public String getPath() {
        // A directory path; the file itself is identified by the WIFI_CONF_FILE name given to the
        // superclass.
        return "/data/misc/wifi/";
    }

    @Override
    public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
        // A new callback object is returned on each call.
        return new DefaultSyncManager.OnFileChannelCallBack() {
            @Override
            public void onSendComplete(String name, boolean success) {
                LogUtil.d("===name:" + name + ", success:" + success);
                // Broadcast as the "state" extra: 1 when the send succeeded, 0 otherwise.
                int state = 0;
                if(success){
                   state = 1;
                }
                LogUtil.d("===name:" + name + ", success:" + success);
                Intent intent = new Intent(ACTION_WIFI_SYNC_FINISHED);
                intent.putExtra("state", state);
                mContext.sendBroadcast(intent);

            }

            @Override
            public void onRetriveComplete(String file, boolean success) {
                // do nothing
            }
        };
    }
}
