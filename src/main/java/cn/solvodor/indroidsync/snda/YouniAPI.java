/*
 * Wraps a broadcast protocol with the Youni messaging app. sendTextMessage and sendAudioMessage
 * each send a broadcast addressed to the Youni package, carrying the number, the payload, the
 * sender's package name and a new message ID, and return that ID. Youni answers on an action built
 * from a fixed prefix plus the caller's package name. The receiver set up by registerReceiver
 * reads mid, status and is_youni from each answer and calls one OnSendStatusListener method for
 * it. checkYouni gates both send methods, which broadcast only when it returns 2.
 */
package cn.solvodor.indroidsync.snda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.security.SecureRandom;

/**
 * Youni短信封装API
 *
 */
public final class YouniAPI {
    
    private static final String TAG = "YouniAPI";
    /**
     * When true, actions, mids, statuses and send IDs are all logged.
     */
    private static final boolean DEBUG = true;
    
    // Youni应用包名
    private static final String YOUNI_PACKAGE = "com.snda.youni";
    
    /**
     * Supplies the random half of each message ID, so that IDs from separate sends differ.
     */
    private static final SecureRandom MID_RANDOM = new SecureRandom();
    
    // 发短信广播: 接收方
    private static final String ACTION_YOUNI_SEND_MESSAGE = "com.snda.youni.send_message";
    // 发短信广播: 发送方回执
    private static final String ACTION_YOUNI_SEND_MESSAGE_RESULT_ = "com.snda.youni.send_message_result_";
    
    // 电话号码<String>
    private static final String EXTRA_NUMBER = "number";
    // 语音文件播放时间<int, second>
    private static final String EXTRA_DATA_DURATION = "play_duration";
    // 数据类别: 语音消息,文件,图片<String,"audio","file","image">
    private static final String EXTRA_DATA_TYPE = "data_type";
    // 发送方包名<String>
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    // 消息ID:标识消息的唯一编号<String>
    private static final String EXTRA_MID = "mid";
    // 消息状态:标识消息的状态<int>
    private static final String EXTRA_STATUS = "status";
    // 进度信息:在上传消息时，回执消息中会携带进度信息<int>
    private static final String EXTRA_PROGRESS = "progress";
    // 是否采用Youni发送<boolean>
    private static final String EXTRA_IS_YOUNI = "is_youni";
    
    // 数据类别:语音消息
    private static final String DATA_TYPE_AUDIO = "audio";
    // 数据类别:文件
    private static final String DATA_TYPE_FILE = "file";
    // 数据类别:图片
    private static final String DATA_TYPE_IMAGE = "image";
    
    // Youni应用以错误的状态码回执
    private static final int STATUS_ERROR = -1;
    // 文件上传中
    private static final int STATUS_UPLOAD_ING = 0;
    // 文件上传失败
    private static final int STATUS_UPLOAD_FAILED = 1;
    // 发送中
    private static final int STATUS_SEND_ING = 2;
    // 发送完成
    private static final int STATUS_SENDED = 3;
    // 送达成功
    private static final int STATUS_DELIVERED = 4;
    // 发送失败
    private static final int STATUS_SEND_FAILED = 5;
    
    // 发短信接收方广播
    private BroadcastReceiver mReceiver;
    // 短信发送状态监听器
    private OnSendStatusListener mOnSendStatusListener;
    
    
    /**
     * 文本和文件消息发送结果回执监听器
     *
     */
    public interface OnSendStatusListener{
        
        /**
         * Youni应用以错误的状态码回执
         * @param mid 消息ID
         */
        public void onError(String mid);
        
        /**
         * 文件上传中
         * @param mid 消息ID
         * @param progress 文件上传进度
         */
        public void onUploading(String mid, int progress);
        
        /**
         * 文件上传失败
         * @param mid 消息ID
         */
        public void onUploadFail(String mid);
        
        /**
         * 发送中
         * @param mid 消息ID
         * @param isYouni mid对应的消息是否采用Youni发送<br>
         * true：Youni<br>
         * false：短信<br>
         */
        public void onSending(String mid, boolean isYouni);
        
        /**
         * 发送完成
         * @param mid 消息ID
         * @param isYouni mid对应的消息是否采用Youni发送<br>
         * true：Youni<br>
         * false：短信<br>
         */
        public void onSended(String mid, boolean isYouni);
        
        /**
         * 送达成功
         * @param mid 消息ID
         * @param isYouni mid对应的消息是否采用Youni发送<br>
         * true：Youni<br>
         * false：短信<br>
         */
        public void onDelivered(String mid, boolean isYouni);
        
        /**
         * 发送失败
         * @param mid 消息ID
         * @param isYouni mid对应的消息是否采用Youni发送<br>
         * true：Youni<br>
         * false：短信<br>
         */
        public void onSendFail(String mid, boolean isYouni);
    }
    
    /**
     * 注册广播接收器，用于接收发送Youni消息的回执消息<br>
     * @param context 上下文对象
     * @param onSendStatusListener 短信发送状态监听器
     */
    public void registerReceiver(Context context,
            OnSendStatusListener onSendStatusListener) {
        // 包名
        final String pkgName = context.getPackageName();
        // 设置监听器
        mOnSendStatusListener = onSendStatusListener;
        // 广播接收器
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 消息动作
                String action = intent.getAction();
                if (DEBUG) {
                    Log.d(TAG, "onReceive action: " + action);
                }
                // 发给本应用的回执消息
                if ((ACTION_YOUNI_SEND_MESSAGE_RESULT_ + pkgName).equals(action)) {
                    // If registerReceiver was given a null listener, every result is dropped here.
                    if (null == mOnSendStatusListener) {
                        return;
                    }
                    // 消息体
                    Bundle data = intent.getExtras();
                    // A result broadcast without extras carries no mid and is ignored.
                    if (null != data) {
                        // 消息ID:标识消息的唯一编号
                        String mid = data.getString(EXTRA_MID);
                        // 消息状态:标识消息的状态
                        int status = data.getInt(EXTRA_STATUS);
                        // 是否Youni发送
                        boolean isYouni = data.getBoolean(EXTRA_IS_YOUNI);
                        if (DEBUG) {
                            Log.d(TAG, "onReceive mid: " + mid 
                                    + ", status: " + status 
                                    + ", isYouni: " + isYouni);
                        }
                        // Bundle.getInt returns 0 for a missing key, which equals
                        // STATUS_UPLOAD_ING, so a result with no status counts as upload progress;
                        // a missing is_youni reads as false.
                        switch (status) {
                            case STATUS_UPLOAD_ING: {
                                int progress = data.getInt(EXTRA_PROGRESS);
                                mOnSendStatusListener.onUploading(mid, progress);
                                break;
                            }
                            case STATUS_UPLOAD_FAILED: {
                                mOnSendStatusListener.onUploadFail(mid);
                                break;
                            }
                            case STATUS_SEND_ING: {
                                mOnSendStatusListener.onSending(mid, isYouni);
                                break;
                            }
                            case STATUS_SENDED: {
                                mOnSendStatusListener.onSended(mid, isYouni);
                                break;
                            }
                            case STATUS_DELIVERED: {
                                mOnSendStatusListener.onDelivered(mid, isYouni);
                                break;
                            }
                            case STATUS_SEND_FAILED: {
                                mOnSendStatusListener.onSendFail(mid, isYouni);
                                break;
                            }
                            // default falls through into STATUS_ERROR, so any code outside -1 to
                            // 5, such as 7, reaches onError.
                            default:
                            case STATUS_ERROR: {
                                mOnSendStatusListener.onError(mid);
                                break;
                            }
                        }
                    }
                }
            }
        };
        
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // 发给本应用的回执消息
        filter.addAction(ACTION_YOUNI_SEND_MESSAGE_RESULT_ + pkgName);
        // 注册
        context.registerReceiver(mReceiver, filter);
    }
    
    /**
     * 注销广播接收器
     * @param activity Activity对象
     */
    public void unregisterReceiver(Activity activity) {
        // Does nothing if registerReceiver was never called.
        if (null != mReceiver) {
            activity.unregisterReceiver(mReceiver);
        }
    }
    
    /**
     * 发送语音消息
     * @param context 上下文对象
     * @param number 电话号码
     * @param audioFilePath 语音文件路径
     * @param duration 语音时长
     * @return 消息ID
     */
    public String sendAudioMessage(Context context, 
            String number, String audioFilePath, int duration) {
        String mid = null;
        // When checkYouni gives 0 or 1, shows a toast and returns null without broadcasting;
        // callers treat null as not sent by Youni.
        if (checkYouni(context) < 2) {
        	Toast.makeText(context, "未安装Youni短信或版本过底！", Toast.LENGTH_SHORT).show();
            return mid;
        }
        Bundle data = new Bundle();
        // 电话号码
        data.putString(EXTRA_NUMBER, number);
        // 语音文件
        Uri uri = Uri.parse(audioFilePath);
        data.putParcelable(Intent.EXTRA_STREAM, uri);
        // 语音持续时间
        data.putInt(EXTRA_DATA_DURATION, duration);
        // 数据类别
        data.putString(EXTRA_DATA_TYPE, DATA_TYPE_AUDIO);
        // 包名
        data.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
        // 当前消息标识
        mid = context.getPackageName()
                + "_"
                + Long.toHexString(MID_RANDOM.nextLong());
        data.putString(EXTRA_MID, mid);
        // 发送
        Intent intent = new Intent(ACTION_YOUNI_SEND_MESSAGE);
        // setPackage restricts delivery of this broadcast to the Youni package.
        intent.setPackage(YOUNI_PACKAGE);
        intent.putExtras(data);
        // The broadcast gets no reply here, so a returned mid means only that the request was
        // sent; the outcome arrives later through the receiver.
        context.sendBroadcast(intent);
        if (DEBUG) {
            Log.d(TAG, "sendAudioMessage mid: " + mid);
        }
        return mid;
    }
    
    /**
     * 发送文本消息<br>
     * @param context 上下文对象
     * @param number 电话号码
     * @param text 文本信息
     * @return 消息ID
     */
    public String sendTextMessage(Context context, String number, String text) {
        String mid = null;
        // Same gate as the audio path: without version level 2, no broadcast is sent and null is
        // returned.
        if (checkYouni(context) < 2) {
        	Toast.makeText(context, "未安装Youni短信或版本过底！", Toast.LENGTH_SHORT).show();
            return mid;
        }
        Bundle data = new Bundle();
        // 电话号码
        data.putString(EXTRA_NUMBER, number);
        // 文本信息
        data.putString(Intent.EXTRA_TEXT, text);
        // 包名
        data.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
        // 当前消息标识
        mid = context.getPackageName()
                + "_"
                + Long.toHexString(MID_RANDOM.nextLong());
        data.putString(EXTRA_MID, mid);
        // 发送
        Intent intent = new Intent(ACTION_YOUNI_SEND_MESSAGE);
        intent.setPackage(YOUNI_PACKAGE);
        intent.putExtras(data);
        context.sendBroadcast(intent);
        if (DEBUG) {
            Log.d(TAG, "sendTextMessage mid: " + mid);
        }
        return mid;
    }
    

    /**
     * A missing package throws NameNotFoundException, which is caught, so packageInfo stays null
     * and the result is 0; otherwise versionCode 99 gives 1 and 100 or above gives 2.
     */
    public static int checkYouni(Context context) {    
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        int ret = 0;
        Log.d("Sync", "------------- checkYouni enter");
        try {
            packageInfo = pm.getPackageInfo("com.snda.youni", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if(packageInfo == null) {
            Log.d("Sync", "------------- no youni app exist");
            return 0;
        } else {
            Log.d("Sync", "------------- YOUNI version code---" + packageInfo.versionCode);
            ret = packageInfo.versionCode < 100 ? 1 : 2;  //0：未安装，1：versionCode低于100，2：其余版本
        }
        return ret;
    }
    
}
