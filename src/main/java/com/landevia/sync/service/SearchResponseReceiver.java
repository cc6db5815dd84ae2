/*
 * Turns the two search-device broadcasts into start requests for SearchResponseService, carrying
 * ACTION_RING to begin ringing or ACTION_RING_STOP to end it; any other action is only logged.
 */
package com.landevia.sync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.sync.util.LogUtil;

public class SearchResponseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	LogUtil.d("######receive action:"+action);
    	
    	if ("com.landevia.ACTION_SEARCH_DEVICE_REQUEST".equals(action)){
    		// start to ring in response to a search request
    		Intent i = new Intent();
        	// The intent names the service explicitly and carries the service's own action
        	// constants, which its onStartCommand matches.
        	i.setClass(context, SearchResponseService.class);
        	i.setAction(SearchResponseService.ACTION_RING);
        	context.startService(i);
    	}
    	else if ("com.landevia.ACTION_SEARCH_DEVICE_STOP_RING".equals(action)){
    		// stop ringing
    		Intent i = new Intent();
			i.setClass(context, SearchResponseService.class);
        	i.setAction(SearchResponseService.ACTION_RING_STOP);
        	context.startService(i);
    	}
    	
    }

}
