/*
 * Static overloads wrap Handler sending, and each one does nothing when the handler is null. Each
 * takes a pooled Message whose what is msgTag, fills the given mix of arg1, arg2, obj and Bundle
 * data, and queues it for immediate delivery. The final overload instead queues an empty message
 * after delayMillis.
 */
package cn.solvodor.indroidsync.photo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageHandlerUtil {
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, int arg1){
		if(mHandler != null){
			// obtainMessage targets mHandler, so sendMessage puts the message on the queue of that
			// handler's thread.
			Message msg = mHandler.obtainMessage(msgTag);
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, int arg1, Object obj){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(msgTag);
			msg.arg1 = arg1;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, int arg1, int arg2){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(msgTag);
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, Object obj, int arg1, int arg2){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(msgTag);
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, Object obj){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(msgTag);
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, Bundle bundle, Object obj){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(msgTag);
			// The Bundle travels with the message and is read on the receiving side through
			// getData.
			msg.setData(bundle);
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag, Bundle bundle){
		if(mHandler != null){
			Message msg = mHandler.obtainMessage(msgTag);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	public static void sendMessageToHandler(Handler mHandler, int msgTag){
		if(mHandler != null){
			// Equivalent to sending a message with only what set.
			mHandler.sendEmptyMessage(msgTag);
		}
	}
	
	public static void sendMessageToHandlerDelayed(Handler mHandler, int msgTag, long delayMillis){
		if(mHandler != null){
			mHandler.sendEmptyMessageDelayed(msgTag, delayMillis);
		}
	}

}
