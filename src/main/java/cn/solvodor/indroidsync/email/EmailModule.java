package cn.solvodor.indroidsync.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumSet;

public class EmailModule extends Module {
	public static final String ACTION_EMAIL_SYNC_REQUEST = "com.android.email.EMAIL_SYNC_REQUEST";
	public static final String ACTION_EMAIL_SYNC_FAILED = "com.android.email.EMAIL_SYNC_FAILED";
	public static final String ACTION_EMAIL_DATABASE_UPDATED = "com.android.email.EMAIL_DATABASE_UPDATED";
	public static final String ACTION_DATABASE_ARRIVED = "com.android.email.DATABASE_ARRIVED";
	public static final String NAME = "EmailModule";
	public static final String TAG = NAME;
	public static final String DATABASE_NAME = "EmailProvider.db";
	public static final String BODY_DATABASE_NAME = "EmailProviderBody.db";
	private static final Uri EMAIL_CONTENT_URI = Uri.parse("content://com.android.email.provider/body");
	private static Process suProcess = null;
	private Context mContext;
	
	private BroadcastReceiver emailCmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_EMAIL_SYNC_REQUEST.equals(action)) {
				/* received database request */
				receive_body_email_database = false;
				receive_email_database = false;
				
				String dbPath = "/data/data/" + context.getPackageName();
				new File(dbPath, "EmailProvider.db").delete();
				new File(dbPath, "EmailProviderBody.db").delete();
				
				if(DefaultSyncManager.isConnect()) {
					requestSync();
				}else {
					broadcastFailReason("Watch hasn't connect to any device");
				}
			}
		}
	};
	private boolean receive_email_database = false;
	private boolean receive_body_email_database = false;
	private DefaultSyncManager.OnFileChannelCallBack mFileChannelCallBack = new DefaultSyncManager.OnFileChannelCallBack() {
		@Override
		public void onSendComplete(String filePath, boolean result) {
			if(result) {
				log("success send file " + filePath);
			}else {
				log("fail to send file " + filePath);
			}
		}

		@Override
		public void onRetriveComplete(String filePath, boolean result) {
			if(result) {
				File recvFile = new File(filePath);
				log("receive file " + recvFile.getName());
				
				if(recvFile.getName().equals(DATABASE_NAME)) {
					receive_email_database = true;
				}
				if(recvFile.getName().equals(BODY_DATABASE_NAME)) {
					receive_body_email_database = true;
				}
				
				recvFile.setReadable(true, false);
				/* send broadcast to EmailProvider */
				if(receive_body_email_database && receive_email_database) {
					log("receive all db file, send broadcast");
					Intent intent = new Intent(ACTION_DATABASE_ARRIVED);
					
					Bundle bundle = new Bundle();
					bundle.putString("db_dir", recvFile.getParent());
					
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}
			}else {
				log("failed receive file " + filePath);
			}
		}
	};

	public EmailModule() {
		super(NAME);
	}

	@Override
	protected void onCreate(Context context) {
		mContext = context;
		EmailDatabaseObserver emailDbObserver = new EmailDatabaseObserver(this, mContext);
		mContext.getContentResolver().registerContentObserver(EMAIL_CONTENT_URI, false, emailDbObserver);	
		mContext.registerReceiver(emailCmdReceiver, new IntentFilter(ACTION_EMAIL_SYNC_REQUEST));
	}

	void broadcastFailReason(String reason) {
		Intent resultIntent = new Intent(ACTION_EMAIL_SYNC_FAILED);
		Bundle bundle = new Bundle();
		bundle.putString("reason", reason);
		resultIntent.putExtras(bundle);
		mContext.sendBroadcast(resultIntent);
	}
	
	/**
	 * send broadcast to watch
	 * @param message
	 */
	protected void sendMessage(String message, String reason) {
		log("send message " + message);
		Projo outProjo = new DefaultProjo(EnumSet.allOf(MessageColumn.class), ProjoType.CMD);
		outProjo.put(MessageColumn.message, message);
		outProjo.put(MessageColumn.reason, reason);
		Config mConfig = new Config(NAME);
		ArrayList<Projo> out = new ArrayList<Projo>(1);
		out.add(outProjo);
		DefaultSyncManager.getDefault().request(mConfig, out);
	}
	
	/**
	 * send message to phone, and ask for copy the database to watch
	 */
	private void requestSync() {
		Projo outProjo = new DefaultProjo(EnumSet.allOf(MessageColumn.class), ProjoType.CMD);
		outProjo.put(MessageColumn.message, ACTION_EMAIL_SYNC_REQUEST);
		Config mConfig = new Config(NAME);
		ArrayList<Projo> out = new ArrayList<Projo>(1);
		out.add(outProjo);
		DefaultSyncManager.getDefault().request(mConfig, out);	
	}

	void sendEmailDatabase(String[] fileNameList) {
		try {
			/* make dir where store database */
			String mkdirCmd = "mkdir -p /data/data/" + mContext.getPackageName() + "/databases";
			execCommandOnRootProcess(mkdirCmd);
			
			/* copy dabase to destdir, which is the source of to be send */
			for(String fileName : fileNameList) {
				File destFile = mContext.getDatabasePath(fileName);
				String destFileAbsolutePath = destFile.getAbsolutePath();
				destFile.delete();
				final String command = "cat /data/data/com.android.email/databases/" + fileName + " > " + destFileAbsolutePath;
				execCommandOnRootProcess(command);
				/* grant permission */
				String chmodCmd = "chmod 777 " + destFileAbsolutePath;
				execCommandOnRootProcess(chmodCmd);
				/* sleep about 500ms, to make sure every thing by our been execed */
				sleepAWhile(500);
				/* send database to watch */
				DefaultSyncManager.getDefault().sendFile(NAME, fileName, (int)destFile.length(), new FileInputStream(destFile));
			}
		} catch (IOException e) {
			e.printStackTrace();
			/* broadcast fail */
			sendMessage(ACTION_EMAIL_SYNC_FAILED, e.getMessage());
		}
	}

	private void sleepAWhile(long timeMillis) {
		try {
			Thread.sleep(timeMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Transaction createTransaction() {
		return new EmailTransaction(this);
	}

	@Override
	public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
		return mFileChannelCallBack;
	}

	private DataOutputStream mDataOutputStream = null;
	private int suProcessExitValue = 0;
	@SuppressWarnings("resource")
	private boolean initSuProcess() {
		/* get root permission */
		if(null == suProcess) {
			try {
				suProcess = Runtime.getRuntime().exec("su");
				mDataOutputStream = new DataOutputStream(suProcess.getOutputStream());
				/* su answers once root is granted or denied: a granted shell echoes the line, a denied su ends */
				mDataOutputStream.writeBytes("echo granted\n");
				mDataOutputStream.flush();
				if (new BufferedReader(new InputStreamReader(suProcess.getInputStream())).readLine() == null) {
					log("root permission denied.");
					return false;
				}
			} catch (IOException e) {
				log("can not execute 'su' to get root permission.");
				return false;
			}	
			StreamGobbler errorGobbler = new StreamGobbler(suProcess.getErrorStream(), "stderr");
			StreamGobbler outputGobbler = new StreamGobbler(suProcess.getInputStream(), "stdout");
			errorGobbler.start();
			outputGobbler.start();
			new Thread() {
				public void run() {
					try {
						suProcessExitValue = suProcess.waitFor();
						log("su process exit value is " + suProcessExitValue);
						log("suprocess is null? " + (suProcess == null));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
				
			/*wait for result about su*/
			sleepAWhile(500);
		
			if(suProcessExitValue != 0) {
				return false;
			}
		}
		return true;
	}

	private boolean execCommandOnRootProcess(String command) throws IOException {
		if(mDataOutputStream != null) {
			log("run command " + command + " on root process");
			mDataOutputStream.writeBytes(command + "\n");
			mDataOutputStream.flush();
			return true;
		}
		return false;
	}

	private boolean canGetRootPermission() {
		if(suProcess == null) {
			if(!initSuProcess()) {
				/*reset*/
				suProcess = null;
				return false;
			}
		}
		return true;
	}

	private void log(String text) {
		Log.d(TAG, text);
	}

	public boolean isEmailSyncable() {
		return canGetRootPermission();
	}
	
	public void sendBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}
	
	class StreamGobbler extends Thread
	{
	    private InputStream is;
	    private String type;

	    public StreamGobbler(InputStream is, String type)
	    {
	        this.is = is;
	        this.type = type;
	    }

	    public void run()
	    {
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	        try{
	        	while(true) {
	        		String line = br.readLine();
	        		if(line == null) {
	        			break;
	        		}else {
	        			System.out.println(type + " > " + line);
	        		}
	        	}
	        	br.close();
	        } catch (IOException e){
	        	e.printStackTrace();
	        }
	    }
	}
}
