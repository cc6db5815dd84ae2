/*
 * Connects a peer on the sync link to the phone's messaging. Text and voice send commands arrive
 * in onRetrive, and results go back through send() as SyncData whose cmd is SEND_RES or
 * SEND_VOICE_RES. Texts go to Youni first; when it returns no message ID, the text falls back to
 * SmsManager, and the constructor's receiver answers from the SMS sent report. Voice requests wait
 * in mSendVoiceList until onFileRetriveComplete reports their audio file, then go to Youni.
 * Youni's status callbacks find list items by message ID, answer the peer and remove them.
 */
package cn.solvodor.indroidsync.snda;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import cn.solvodor.indroidsync.services.SyncData;
import cn.solvodor.indroidsync.services.SyncModule;

import com.bulefay.core.BLFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Youni's listener so that the constructor can register this object for Youni's result
 * broadcasts.
 */
public class SndaSmsModule extends SyncModule  implements YouniAPI.OnSendStatusListener{
    private static final String TAG = "SndaSmsModule";

    private boolean mCreated = false;
    
    private static final String CONTENT = "Content";
    private static final String NUMBER = "number";
    private static final String CMD = "cmd";
    public static final String RES = "res";
    public static final String FILE_NAME = "fileName";
    public static final String HASYOUNI = "HasYouNi";
    public static final String UseYouNi = "yyn";
    /**
     * Values stored under CMD: SEND and SEND_VOICE arrive from the peer, QUERY_HAS_YOUNI asks for
     * checkYouni's level, and the _RES codes are the replies sent back.
     */
    private static final int SEND = 1;
    public static final int QUERY_HAS_YOUNI = 2;
    public static final int QUERY_HAS_YOUNI_RES = 3;
    public static final int SEND_RES = 4;
    public static final int SEND_VOICE = 5;
    public static final int SEND_VOICE_RES = 6;
    /**
     * Requests still waiting for an outcome; a callback or a failed file transfer matches an item,
     * replies and removes it.
     */
    ArrayList<SendVoiceItem> mSendVoiceList = new ArrayList();
    String[] sendTextMesg = new String[3];
    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    boolean isSending = false;
    int mSentRequest = 0;
    Context mContext;
    private YouniAPI mYouniAPI;
    
    class SendVoiceItem {
        String fileName;
        String number;
        /**
         * Message ID from YouniAPI; it stays null until Youni accepts the send, which for voice
         * happens only after the file arrives.
         */
        String mid;
        boolean type; //true 语音,  false 短信
    }

    
    /**
     * Both receivers are registered here, so their callbacks can fire as soon as the object
     * exists, before onCreate runs.
     */
    public SndaSmsModule(Context context) {
        super("SndaSmsModule" , context);
        mContext = context;
        mYouniAPI = new YouniAPI();
        mYouniAPI.registerReceiver(mContext, SndaSmsModule.this);
        // Only the PendingIntents built in onRetrive's SmsManager fallback fire SENT_SMS_ACTION;
        // getResultCode holds the radio's outcome for the last part of the text.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SyncData resdata;
                switch (getResultCode()) {
                case Activity.RESULT_OK:
                    try {
                        resdata = new SyncData();
                        resdata.putInt(CMD, SEND_RES);
                        resdata.putBoolean(RES, true);
                        send(resdata);
                        // On success the peer gets RES true, and a copy goes into the system SMS
                        // provider as type 2 (sent), with the address and body read back from the
                        // sent intent's extras.
                        ContentValues values = new ContentValues(9);
                        String address = intent.getStringExtra("address");
                        String body = intent.getStringExtra("body");
                        values.put("address", address);
                        values.put("date", System.currentTimeMillis());
                        values.put("type", 2);
                        values.put("body", body);
                        Log.d("Sync1"," address-"+address + " body-"+body);
                        // If either extra is missing, the peer still gets its reply but no row is
                        // written.
                        if(address != null && body != null)
                            mContext.getContentResolver().insert(Uri.parse("content://sms"), values);
                        Log.d("Sync1","SMS: send message ok");
                    }catch(Exception e) {
                        Log.d("Sync1","SMS: send message error-"+e);
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    try {
                        resdata = new SyncData();
                        resdata.putInt(CMD, SEND_RES);
                        resdata.putBoolean(RES, false);
                        send(resdata);
                        ContentValues values = new ContentValues(9);
                        String address = intent.getStringExtra("address");
                        String body = intent.getStringExtra("body");
                        values.put("address", address);
                        values.put("date", System.currentTimeMillis());
                        values.put("type", 2);
                        // The row for a failed send is the same as for success except for this
                        // extra status value.
                        values.put("status", 128);
                        values.put("body", body);
                        Log.d("Sync1"," address-"+address + " body-"+body);
                        if(address != null && body != null)
                            mContext.getContentResolver().insert(Uri.parse("content://sms"), values);
                        Log.d("Sync1","SMS: send message fail");
                    }catch(Exception e) {

                    }
                    break;
                // Any other failure, such as no service, is reported too.
                default:
                // The radio being off, and any code not listed, only answers the peer with RES
                // false; no row is written.
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    try {
                        resdata = new SyncData();
                        resdata.putInt(CMD, SEND_RES);
                        resdata.putBoolean(RES, false);
                        send(resdata);    
                    }catch(Exception e) {

                    }
                    
                    break;
                // A null PDU is handled the same way: the peer is answered and no row is written.
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    try {
                        resdata = new SyncData();
                        resdata.putInt(CMD, SEND_RES);
                        resdata.putBoolean(RES, false);
                        send(resdata);
                    }catch(Exception e) {

                    }
                    
                    break;
                }
            }
        }, new IntentFilter(SENT_SMS_ACTION));
    }
    
    /**
     * Only sets the flag that isCreated reports; messaging setup was already done in the
     * constructor.
     */
    @Override
    protected void onCreate() {
        Log.d(TAG, "SndaSmsModule onCreate");
        mCreated = true;
    }
    
    boolean isCreated(){
        return mCreated;
    }

    @Override
    protected void onRetrive(SyncData data) {
    	final int cmd =  data.getInt(CMD);
    	Log.d(TAG, "retrive data cmd:"+cmd);
    	switch(cmd) {
    	case SEND: {
	   	    String oriNumber = data.getString(NUMBER);
		    // Spaces are removed before sending, so "138 0000 0000" becomes "13800000000".
		    String number = oriNumber.replaceAll(" ", ""); 
	   	    String content =  data.getString(CONTENT);	   	    
	   	    Toast.makeText(mContext," SYS MESSAGE: number-"+number + " content-"+content,Toast.LENGTH_LONG).show();
	   	    Log.d("Sync1","SENDSMS: num-"+number);
	   	    // Text items reuse the fileName field to hold the message body, with type false.
	   	    SendVoiceItem item = new SendVoiceItem();
	   	    item.fileName = content;
	   	    item.type = false;
		    item.number = number;
	   	    Log.d(TAG, "CALL youni api to send text -");
	   	    // The item is queued before the send call because Youni callbacks find items by mid,
	   	    // which is set right after the call returns.
	   	    mSendVoiceList.add(item);
	   	    // Returns null without sending when checkYouni gives less than 2, meaning Youni is
	   	    // missing or its versionCode is below 100; only that null selects the SMS path below.
	   	    String mid = mYouniAPI.sendTextMessage(mContext, number, content);
	   	    item.mid = mid;
	   	    if (mid == null) {
	   	    	SmsManager smsManager = SmsManager.getDefault();
	   	    	// divideMessage splits the body into parts that each fit one SMS.
	   	    	List<String> divideContents = smsManager.divideMessage(content);
	   	    	Intent sentIntent = new Intent(SENT_SMS_ACTION);
	   	    	sentIntent.setPackage(mContext.getPackageName());
	   	    	sentIntent.putExtra("address", number);
	   	    	sentIntent.putExtra("body", content);
	   	    	// A request code of its own keeps this text's address and body in its sent report.
	   	    	PendingIntent sentPI = PendingIntent.getBroadcast(mContext, mSentRequest++,sentIntent, 0); 
	   	    	Intent deliveredIntent = new Intent(DELIVERED_SMS_ACTION);
	   	    	PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0, deliveredIntent, 0);
	   	    	// parts serves as a countdown: with 3 parts, --parts gives 2, 1, 0, so only the
	   	    	// third call passes sentPI.
	   	    	int parts = divideContents.size();
	   	    	for (String text : divideContents) {
	   	    		Log.d("Sync1","SENDSMS:  a text");
	   	    		// Only the last part carries the sent report: the text is recorded and answered once.
	   	    		smsManager.sendTextMessage(number, null, text, --parts == 0 ? sentPI : null, null);
	   	    	}
	   	    	Log.d("Sync1","SENDSMS: END");
	   	    }
    	    break;
    	}
    	case QUERY_HAS_YOUNI: {
    	    SyncData resdata = new SyncData();
    	    resdata.putInt(CMD, QUERY_HAS_YOUNI_RES);
    	    // HASYOUNI carries checkYouni's level: 0 means not installed, 1 means versionCode
    	    // below 100, and 2 means usable.
    	    resdata.putInt(HASYOUNI, YouniAPI.checkYouni(mContext));
    	    send(resdata);
    	    break;
    	}
    	// Nothing is sent here: the item waits until onFileRetriveComplete reports a file whose
    	// name equals FILE_NAME.
    	case SEND_VOICE: {
    		String oriNumber = data.getString(NUMBER);
		    String number = oriNumber.replaceAll(" ", ""); 
    		String fileName = data.getString(FILE_NAME);  
    		Log.e(TAG,"SEND_VOICE fileName:"+fileName);
    		SendVoiceItem item = new SendVoiceItem();
    		item.fileName = fileName;
	   	    item.number = number;
	   	    item.type = true;
	   	    mSendVoiceList.add(item);
    		break;
    	}
        default:
            Log.e(TAG,"unknow cmd:"+cmd);
            break;
    	}
    }

    @Override
    protected void onFileSendComplete(String fileName, boolean success) {
        Log.d(TAG, "SndaSmsModule onFileSendComplete");
    }
    

    @Override
    protected void onFileRetriveComplete(String fileName, boolean success) {
        Log.d(TAG, "SndaSmsModule onFileRetriveComplete-"+fileName + " success"+success);
        Log.d(TAG, "after convert-"+BLFile.getFileName(fileName));
        // On success, the first queued item whose fileName equals the name that BLFile.getFileName
        // returns is handed to Youni as audio.
        if(success) {
        	// call youni api to send the file
        	for(int i =0;i < mSendVoiceList.size(); i++) {
        		SendVoiceItem item = mSendVoiceList.get(i);
        		String recvFileName = BLFile.getFileName(fileName);
        		Log.d(TAG, "COMPARE recvFileName-"+recvFileName +" item-"+item.fileName);
        		if(recvFileName.equals(item.fileName)) {
        			Log.d(TAG, "CALL youni api to send-");
        			
        			String[] s = recvFileName.split("_");
        			String time = "0";
        			if(s != null && s.length > 1) {
        				// The duration is taken from the text after the first underscore, up to
        				// "s.amr": "rec_12s.amr" gives s[1] = "12s.amr", so time is "12" and
        				// Integer.valueOf returns 12. A name with no underscore keeps "0".
        				time = s[1].substring(0,s[1].indexOf("s.amr"));
        			}
        			
        			// The item stays queued with its new mid; Youni's later callback removes it.
        			// If Youni is unusable the mid stays null and no callback can match the item.
        			item.mid = mYouniAPI.sendAudioMessage(mContext,  item.number, fileName, Integer.valueOf(time));
        			break;
        		}

        	}
        	
        }else {
        	// notify the T that the file is send fail
        	for(int i =0;i < mSendVoiceList.size(); i++) {
        		SendVoiceItem item = mSendVoiceList.get(i);
        		String recvFileName = BLFile.getFileName(fileName);
        		Log.d(TAG, "COMPARE recvFileName-"+recvFileName +" item-"+item.fileName);
        		if(recvFileName.equals(item.fileName)) {
        			SyncData resdata = new SyncData();
        			resdata.putInt(CMD, SEND_VOICE_RES);
        			resdata.putBoolean(RES, false);
        			resdata.putString(FILE_NAME, item.fileName);
        			send(resdata);
        			// Removing shifts later items down one index, and the break ends the loop, so
        			// only one item is handled.
        			mSendVoiceList.remove(i);
        			break;
        		}

        	}
        }
    }




	/**
	 * Finds the first item whose mid matches; voice items reply SEND_VOICE_RES false with their
	 * file name, text items reply SEND_RES false with UseYouNi true. A mid that matches no item is
	 * ignored.
	 */
	@Override
	public void onError(String mid) {
		// traverse mSendVoiceList to find the one
		// call send error to T
		for(int i =0;i < mSendVoiceList.size(); i++) {
    		SendVoiceItem item = mSendVoiceList.get(i);
    		if(item.type) {
    			if(item.mid != null && item.mid.equals(mid)){
        			SyncData resdata = new SyncData();
        			resdata.putInt(CMD, SEND_VOICE_RES);
        			resdata.putBoolean(RES, false);
        			resdata.putString(FILE_NAME, item.fileName);
        			send(resdata);
        			mSendVoiceList.remove(i);
        			break;
        		}
    		}else {
    			if(item.mid != null && item.mid.equals(mid)) {
    				SyncData resdata = new SyncData();
	   	     		resdata.putInt(CMD, SEND_RES);
	   	     		resdata.putBoolean(RES, false);
	   	     		resdata.putBoolean(UseYouNi, true);
	   	     		send(resdata);
	   	     		mSendVoiceList.remove(i);
   	     			break;
    			}
    		}	          	 
        }
	}


	/**
	 * Upload progress is not passed on to the peer.
	 */
	@Override
	public void onUploading(String mid, int prgress) {
		// no need to handle here
	}




	/**
	 * Sends the same replies and removals as onError, after a short toast.
	 */
	@Override
	public void onUploadFail(String mid) {
		Toast.makeText(mContext, "文件上传失败", Toast.LENGTH_SHORT).show();
		 for(int i =0;i < mSendVoiceList.size(); i++) {
	        	SendVoiceItem item = mSendVoiceList.get(i);
	        	if(item.type) {
	        		if(item.mid != null && item.mid.equals(mid)){
	        			SyncData resdata = new SyncData();
	        			resdata.putInt(CMD, SEND_VOICE_RES);
	        			resdata.putBoolean(RES, false);
	           	     	resdata.putString(FILE_NAME, item.fileName);
	           	     	send(resdata);
	           	     	mSendVoiceList.remove(i);
	           	     	break;
	        		}
	        	}else {
	        		if(item.mid != null && item.mid.equals(mid)) {
	        			SyncData resdata = new SyncData();
		   	     		resdata.putInt(CMD, SEND_RES);
		   	     		resdata.putBoolean(RES, false);
		   	     		resdata.putBoolean(UseYouNi, true);
		   	     		send(resdata);
		   	     		mSendVoiceList.remove(i);
	   	     			break;
	        		}
	        	}
	        }
		
	}



	@Override
	public void onSending(String mid, boolean isYouni) {
		// no need to handle here
	}




	/**
	 * The only callback that replies RES true; voice and text items get the same kinds of replies
	 * as in onError, and the item is removed.
	 */
	@Override
	public void onSended(String mid, boolean isYouni) {
		Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
		// traverse mSendVoiceList to find the one
		// call send sucess to T
		for(int i =0;i < mSendVoiceList.size(); i++) {
    		SendVoiceItem item = mSendVoiceList.get(i);
    		if(item.type) {
    			if(item.mid != null && item.mid.equals(mid)){
        			SyncData resdata = new SyncData();
        			resdata.putInt(CMD, SEND_VOICE_RES);
        			resdata.putBoolean(RES, true);
        			resdata.putString(FILE_NAME, item.fileName);
        			send(resdata);
        			mSendVoiceList.remove(i);
        			break;
        		}
    		}else {
    			if(item.mid != null && item.mid.equals(mid)) {
    				SyncData resdata = new SyncData();
	   	     		resdata.putInt(CMD, SEND_RES);
	   	     		resdata.putBoolean(RES, true);
	   	     		resdata.putBoolean(UseYouNi, true);
	   	     		send(resdata);
	   	     		mSendVoiceList.remove(i);
   	     			break;
    			}
    		}	          	 
        }
	}




	/**
	 * Delivery is not reported to the peer; the reply was already sent from onSended.
	 */
	@Override
	public void onDelivered(String mid, boolean isYouni) {
		// no need to handle here
	}




	/**
	 * Sends the same failure replies and removals as onError, after a short toast.
	 */
	@Override
	public void onSendFail(String mid, boolean isYouni) {
		Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
		// traverse mSendVoiceList to find the one
		// call send fail to T
		 for(int i =0;i < mSendVoiceList.size(); i++) {
	        	SendVoiceItem item = mSendVoiceList.get(i);
	        	if(item.type) {
	        		if(item.mid != null && item.mid.equals(mid)){
	        			SyncData resdata = new SyncData();
	        			resdata.putInt(CMD, SEND_VOICE_RES);
	        			resdata.putBoolean(RES, false);
	           	     	resdata.putString(FILE_NAME, item.fileName);
	           	     	send(resdata);
	           	     	mSendVoiceList.remove(i);
	           	     	break;
	        		}
	        	}else {
	        		if(item.mid != null && item.mid.equals(mid)) {
	        			SyncData resdata = new SyncData();
		   	     		resdata.putInt(CMD, SEND_RES);
		   	     		resdata.putBoolean(RES, false);
		   	     		resdata.putBoolean(UseYouNi, true);
		   	     		send(resdata);
		   	     		mSendVoiceList.remove(i);
	   	     			break;
	        		}
	        	}
	        }
		
	}
}
