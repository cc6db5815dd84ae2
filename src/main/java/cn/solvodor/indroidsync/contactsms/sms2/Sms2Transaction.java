/*
 * Receives batches of sync records and reads the tag on the first record to pick a numeric message
 * code. It then hands the whole batch to a handler that runs on one background thread shared by
 * all instances. On that thread the handler either broadcasts a notification intent, applies the
 * records to the local, watch or sync message stores through SmsDB, or rebuilds messages through
 * Pdu. Work that produces a result list posts code 5 back to the same handler, which passes a
 * non-empty list to the sync manager under the SMS2 config. The watch insert, update and delete
 * passes send a progress broadcast per record and a closing one with -1 values.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.contactsms.contacts.ContactTransaction;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import java.util.ArrayList;
import java.util.EnumSet;

public class Sms2Transaction extends Transaction {

	private String TAG = "SMS2Transaction";
	private String tag = "In Sms2Transaction";
	/**
	 * Shared by every instance, and started again when it is missing or no longer alive.
	 */
	private static HandlerThread thread = null;
	/**
	 * Created once on the shared thread's looper and then reused by every instance.
	 */
	private static ExecuteDatasHandler Instance = null;
	/**
	 * Set in onStart before any message is posted, since handlerSendMessage sends through it.
	 */
	private ExecuteDatasHandler datasHandler;
	/**
	 * Created on each non-empty onStart, before the handler can run an insert that needs it.
	 */
	private Pdu pdu;
	/**
	 * Gives the handler access to the local, watch and sync message stores.
	 */
	private SmsDB smsDB = new SmsDB();
	
	/**
	 * Runs the base class first, then does nothing on a null or empty batch.
	 */
	@Override
	public void onStart(ArrayList<Projo> datas) {
		
		super.onStart(datas);
		if(datas==null||datas.size()==0){
			return ;
		}else{
		
		pdu = new Pdu(mContext);
		datasHandler = getExecuteDatasHandler();

		// Only the first record's tag chooses the code for the whole batch. toString throws
		// NullPointerException if that record has no tag.
		String tag = datas.get(0).get(SmsColumn2.tag).toString();
		Log.e("yangliu", tag + "datas size is "+ datas.size() + ", and tag is " + tag);
		// For example, sms_insert_tag posts 103 and sms_delete_tag posts 105. send_new_sms,
		// watch_send_init_message and any tag not listed post nothing.
		if(tag.equals("sms_save_power_changed_message")){
			handlerSendMessage(100, datas);
		}else if(tag.equals("sms_phone_have_send_changed_datas")){
			handlerSendMessage(113, datas);
		}else if(tag.equals("sms_delete_tag")){
			handlerSendMessage(105, datas);
		}else if(tag.equals("sms_update_tag")){
			handlerSendMessage(104, datas);
		}else if(tag.equals("sms_insert_tag")){
			handlerSendMessage(103, datas);
		}else if(tag.equals("sms_insert_all_tag")){
			handlerSendMessage(106, datas);
		}else if(tag.equals("response_phone")){
			handlerSendMessage(107, datas);
		}else if(tag.equals("watch_delete_sms_action")){
			handlerSendMessage(108, datas);
		}else if(tag.equals("sms_want_new_datas")){
			handlerSendMessage(109, datas);
		}else if(tag.equals("send_new_sms")){
			// ignored
		}else if(tag.equals("send_read")){
			handlerSendMessage(110, datas);
		}else if(tag.equals("sms_want_sync_datas_message")){
			handlerSendMessage(112, datas);
		}else if(tag.equals("update_response_tag")){
			handlerSendMessage(111, datas);
		}else if(tag.equals("watch_send_init_message")){
			// ignored
		}
		
		}
	}
	
	/**
	 * Wraps the list as the only element of an outer list stored under the key "list".
	 * handleMessage unwraps it with get(0) and an unchecked cast.
	 */
	private void handlerSendMessage(int what, ArrayList<Projo> list){
		Message message = new Message();
		message.what = what;
		Bundle bundle = new Bundle();
		ArrayList datasMessage = new ArrayList();
		datasMessage.add(list);
		bundle.putParcelableArrayList("list", datasMessage);
		message.setData(bundle);
		datasHandler.sendMessage(message);
	}

	/**
	 * Starts the shared HandlerThread if needed and creates the handler on its looper only when
	 * none exists, so every caller gets the same handler. getLooper waits until the new thread has
	 * prepared its looper. The handler is an inner class, so it keeps using the mContext, smsDB
	 * and pdu of the instance that created it.
	 */
	private synchronized ExecuteDatasHandler getExecuteDatasHandler() {

		if (thread == null || !thread.isAlive()) {
			thread = new HandlerThread("datas_sms_thread");
			thread.start();
		}

		if (Instance == null) {
			Instance = new ExecuteDatasHandler(thread.getLooper());
		}

		return Instance;
	}

	/**
	 * Records each phone_id to watch_id pairing in the sync store. A record missing either id is
	 * skipped. A non-numeric id throws NumberFormatException, and the records after it are not
	 * processed.
	 */
	private void updateResponseRead(ArrayList<Projo> list) {
		for (int i = 0; i < list.size(); i++) {
			Projo mProjo = list.get(i);
			
			Object objP = mProjo.get("phone_id");
			Object objW = mProjo.get("watch_id");
			if(objP==null||objW==null) {
				continue;
			}
			int phone_id = Integer.parseInt(mProjo.get("phone_id").toString());
			int watch_id = Integer.parseInt(mProjo.get("watch_id").toString());
			smsDB.getSyncSmsDB().updateWatchId(phone_id, watch_id);
		
		}
	}
	
	/**
	 * Sends one record carrying only the given tag straight to sendSmsList, without going through
	 * the handler.
	 */
	private void ResponseAddressList(String tag) {
		ArrayList<Projo> addressList = new ArrayList<Projo>();

		Projo mProjo = new DefaultProjo(EnumSet.allOf(SmsColumn2.class),
				ProjoType.DATA);
		mProjo.put(SmsColumn2.tag, tag);
		addressList.add(mProjo);
		sendSmsList(addressList);
	}
	
	/**
	 * Handles one message at a time, in arrival order, on the shared background thread, so
	 * database and Pdu work stays off the caller's thread.
	 */
	private class ExecuteDatasHandler extends Handler {

		public ExecuteDatasHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Takes back the batch that handlerSendMessage stored as the outer list's first
			// element.
			ArrayList<Projo> list = (ArrayList<Projo>) bundle.getParcelableArrayList(("list")).get(0);
			switch (msg.what) {
			// Code 5 carries a result list out to the sync manager, and an empty list is dropped.
			case 5:
				if (list.size() != 0) {
					sendSmsList(list);
				}
				break;
			// Codes 100, 109, 112 and 113 only broadcast an intent and ignore the records.
			case 100:
				mContext.sendBroadcast(new Intent("sms_save_power_changed_message_action"));
				break;
			// onStart never posts 102. It compares the first record's address with the stored
			// local phone address. Equal addresses reply sms_same_PHONE_tag. A different address,
			// or none stored yet, replies sms_difff_phone_tag and stores the new address.
			case 102: 
				Object addressObject = list.get(0).get(SmsColumn2.address);
				// Throws NullPointerException if the first record has no address.
				String currentAddress = addressObject.toString();
				String localPhone = ContactTransaction.getLocalPhoneAddress(mContext);
				if (localPhone != null && !localPhone.equals("")) {
					if (localPhone.equals(currentAddress)) {
						
						ResponseAddressList("sms_same_PHONE_tag");
					} else {
						ResponseAddressList("sms_difff_phone_tag");
						ContactTransaction.setLocalPhoneAddress(currentAddress, mContext);
					}
					
				} else {
					ResponseAddressList("sms_difff_phone_tag");
					ContactTransaction.setLocalPhoneAddress(currentAddress, mContext);
				}
				
				break;
			case 103:// 插入
				ArrayList<Projo> initList = executeWatchInsert(list);
				handlerSendMessage(5, initList);
				break;
			case 104:// 修改
				ArrayList<Projo> updateList = executeWatchUpdate(list);
				handlerSendMessage(5, updateList);
				break;
			case 105:// 删除
				executeWatchDelete(list);
				break;
			// Clears the watch store first, so the insert that follows replaces its whole content.
			case 106:// 删除并插入
				smsDB.getWatchSmsDB(mContext).deleteAll();
				ArrayList<Projo> insertAllList = executeWatchInsert(list);
				handlerSendMessage(5, insertAllList);
				break;
			case 107:// 回应Phone
				executePhoneInsert(list);
				break;
			// Deletes only the local messages whose watch ids the sync store can map back to phone
			// ids.
			case 108:// 删除手机端短信
				executePhoneDelete(list);
				break;
			case 109:// 通知，开始同步
				mContext.sendBroadcast(new Intent("sms_want_datas_action"));
				break;
			case 110:// 按地址全部置为已读
				// Only the first record's address is used, and any other records in the batch are
				// ignored.
				Projo mProjoRead = list.get(0);
				Object objRead = mProjoRead.get("address");
				String strAddRead = objRead.toString();

				smsDB.getLocalSmsDB(mContext).updateRead(strAddRead);

				break;
			// Same pairing update as 107, except that records missing an id are skipped instead of
			// throwing.
			case 111:// 更新回执同步
				updateResponseRead(list);

				break;
			case 112:// 通知同步
					mContext.sendBroadcast(new Intent("sms_sync_action"));
				break;
			case 113:
				mContext.sendBroadcast(new Intent("sms_phone_have_send_changed_datas_action"));
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Stores each phone_id to watch_id pairing in the sync store. Unlike updateResponseRead, a
	 * missing id throws NullPointerException here and ends the batch.
	 */
	private void executePhoneInsert(ArrayList<Projo> list) {

		for (int i = 0; i < list.size(); i++) {
			Projo mProjo = list.get(i);
			int phone_id = Integer.parseInt(mProjo.get(SmsColumn2.phone_id).toString());
			int watch_id = Integer.parseInt(mProjo.get(SmsColumn2.watch_id).toString());
			
			Log.d("Sync1", "executePhoneInsert: phoneId-"+phone_id+" watchId-"+watch_id);
			
			smsDB.getSyncSmsDB().updateWatchId(phone_id, watch_id);
		
		}
	}

	

	/**
	 * Parses every field of each record and passes them to Pdu.sendBroadCase, with a progress
	 * broadcast after each record. A missing or non-numeric phone_id, errorcode, read, date,
	 * status, data_send, type, threadid or send throws, and the remaining records are skipped.
	 * After the loop, one call with every number -1 and every reference null is sent, followed by
	 * a -1, -1, empty-tag progress broadcast.
	 */
	private ArrayList<Projo> executeWatchInsert(ArrayList<Projo> data) {
		ArrayList<Projo> phoneList = new ArrayList<Projo>();
		int len = data.size();
		for (int i = 0; i < len; i++) {
			Object object = data.get(i).get(SmsColumn2.phone_id);
			// A missing value becomes a null string, which parseInt rejects with
			// NumberFormatException.
			String strPhoneId = object == null ? null : object.toString();
			int phoneId = Integer.parseInt(strPhoneId);
			// The pdu value is cast to byte[][] without a check.
			byte[][] puds = (byte[][]) data.get(i).get(SmsColumn2.pdu);
			object = data.get(i).get(SmsColumn2.errorcode);
			String strERR = object == null ? null : object.toString();
			int err = Integer.parseInt(strERR);
			
			object = data.get(i).get(SmsColumn2.read);
			String strRead = object == null ? null : object.toString();
			int read = Integer.parseInt(strRead);
			
			object = data.get(i).get(SmsColumn2.date);
			String strDate = object == null ? null : object.toString();
			long date = Long.valueOf(strDate);
			
			object = data.get(i).get(SmsColumn2.address);
			String address = object == null ? null : object.toString();
			
			String texts = data.get(i).get(SmsColumn2.body).toString();
			int type =Integer.parseInt(data.get(i).get(SmsColumn2.type).toString());
			int thread_id =Integer.parseInt(data.get(i).get(SmsColumn2.threadid).toString());
			
			object = data.get(i).get(SmsColumn2.subject);
			String strsubject = object == null ? null : object.toString();
			
			object = data.get(i).get(SmsColumn2.status);
			String strStatus = object == null ? null : object.toString();
			int status = Integer.parseInt(strStatus);
			
			object = data.get(i).get(SmsColumn2.phone_mac_address);
			String strPMA = object == null ? null : object.toString();
			
			object = data.get(i).get(SmsColumn2.service_center);
			String strSC = object == null ? null : object.toString();
			
			// The data_send value is parsed as a long and passed on as thread_date.
			object = data.get(i).get(SmsColumn2.data_send);
			String strDS = object == null ? null : object.toString();
			long thread_date = Long.valueOf(strDS);
			
			object = data.get(i).get(SmsColumn2.protocol);
			String strprotocol = object == null ? null : object.toString();
			
			int send = Integer.parseInt(data.get(i).get(SmsColumn2.send).toString());
			
			object = data.get(i).get(SmsColumn2.reply_path_present);
			String reply_path_present = object == null ? null : object.toString();

			pdu.sendBroadCase(phoneId, puds,err,read,date,address,texts,
					type,thread_id,strsubject,status,strPMA,strSC,thread_date,strprotocol,send,reply_path_present);
			
			// For a batch of 3 records, progress goes out as (3,0), (3,1) and (3,2), each after
			// its Pdu call.
			changesShowToMms(len, i, "insert_watch_tag");
		
		}
		
		pdu.sendBroadCase(-1, null,-1,-1,-1,null,null,
				-1,-1,null,-1,null,null,-1,null,-1,null);
		
		changesShowToMms(-1, -1, "");
		return phoneList;
	}

	/**
	 * Deletes watch-store rows by watch_id, with the same per-record and closing progress
	 * broadcasts as the insert pass. A missing watch_id throws, and the later records are left
	 * untouched.
	 */
	private void executeWatchDelete(ArrayList<Projo> data) {
		int len = data.size();
		for (int i = 0; i < len; i++) {
			int watch_id = Integer.parseInt(data.get(i).get(SmsColumn2.watch_id).toString());
			smsDB.getWatchSmsDB(mContext).deleteOneSmsById(watch_id);
			
			changesShowToMms(len, i, "delete_watch_tag");
		}
		
		changesShowToMms(-1, -1, "");
	}

	/**
	 * Looks up the paired phone_id for each watch_id in the sync store and deletes that local
	 * message. The cursor is closed on every pass.
	 */
	private void executePhoneDelete(ArrayList<Projo> data) {
		for (int i = 0; i < data.size(); i++) {
			int watch_id = Integer.parseInt(data.get(i).get(SmsColumn2.watch_id).toString());
			Cursor cr = smsDB.getSyncSmsDB().queryOneSmsPhoneIdByWatchId(watch_id);
			// An empty cursor means the sync store has no phone counterpart for this watch id, so
			// nothing is deleted.
			if (cr.getCount() != 0) {
				cr.moveToFirst();
				int phone_id = cr.getInt(cr.getColumnIndex("phone_id"));
				smsDB.getLocalSmsDB(mContext).deleteOneSmsById(phone_id);
			}
			cr.close();

		}

	}
	
	/**
	 * Parses the same fields as executeWatchInsert, so the same missing or non-numeric values
	 * throw. It writes only read, errorcode and type to the watch-store row chosen by watch_id.
	 * Each record's progress broadcast goes out before its database write, and Pdu is called only
	 * once, with the -1 and null arguments, after the loop.
	 */
	private ArrayList<Projo> executeWatchUpdate(ArrayList<Projo> data) {
		ArrayList<Projo> watchList = new ArrayList<Projo>();
		int len = data.size();
		for (int i = 0; i < len; i++) {
			Object object = data.get(i).get(SmsColumn2.phone_id);
			String strPhoneId = object == null ? null : object.toString();
			int phoneId = Integer.parseInt(strPhoneId);
			byte[][] puds = (byte[][]) data.get(i).get(SmsColumn2.pdu);
			
			object = data.get(i).get(SmsColumn2.errorcode);
			String strERR = object == null ? null : object.toString();
			int err = Integer.parseInt(strERR);
			
			object = data.get(i).get(SmsColumn2.read);
			String strRead = object == null ? null : object.toString();
			int read = Integer.parseInt(strRead);
			
			object = data.get(i).get(SmsColumn2.date);
			String strDate = object == null ? null : object.toString();
			long date = Long.valueOf(strDate);
			
			object = data.get(i).get(SmsColumn2.address);
			String address = object == null ? null : object.toString();
			
			String texts = data.get(i).get(SmsColumn2.body).toString();
			int type =Integer.parseInt(data.get(i).get(SmsColumn2.type).toString());
			int thread_id =Integer.parseInt(data.get(i).get(SmsColumn2.threadid).toString());
			
			object = data.get(i).get(SmsColumn2.subject);
			String strsubject = object == null ? null : object.toString();
			
			object = data.get(i).get(SmsColumn2.status);
			String strStatus = object == null ? null : object.toString();
			int status = Integer.parseInt(strStatus);
			
			object = data.get(i).get(SmsColumn2.phone_mac_address);
			String strPMA = object == null ? null : object.toString();
			
			object = data.get(i).get(SmsColumn2.service_center);
			String strSC = object == null ? null : object.toString();
			
			object = data.get(i).get(SmsColumn2.data_send);
			String strDS = object == null ? null : object.toString();
			long thread_date = Long.valueOf(strDS);
			
			object = data.get(i).get(SmsColumn2.protocol);
			String strprotocol = object == null ? null : object.toString();
			
			int send = Integer.parseInt(data.get(i).get(SmsColumn2.send).toString());
			
			object = data.get(i).get(SmsColumn2.reply_path_present);
			String reply_path_present = object == null ? null : object.toString();

			int watch_id = Integer.parseInt(data.get(i).get(SmsColumn2.watch_id).toString());
			
			changesShowToMms(len, i, "update_watch_tag");
			smsDB.getWatchSmsDB(mContext).updateWatchSmsDB(watch_id, read, err, type);
				
		}
		
		pdu.sendBroadCase(-1, null,-1,-1,-1,null,null,
				-1,-1,null,-1,null,null,-1,null,-1,null);
		
		changesShowToMms(-1, -1, "");

		return watchList;
	}
	
	/**
	 * 将改变信息发送到SMS界面， 获取bar的状态信息，
	 * @param tag:删除掉或者更新或者插入或者不变化
	 */
	private void changesShowToMms(int totleSize, int nowSize, String tag) {
		Log.e(TAG, "in changesShowToSms ................");
		// Each call sends one broadcast carrying totle_size, now_size and tag extras. The passes
		// above end with -1, -1 and an empty tag.
		Intent broadcasetocontact = new Intent("sms_show_processbar_action");
		broadcasetocontact.putExtra("totle_size", totleSize);
		broadcasetocontact.putExtra("now_size", nowSize);
		broadcasetocontact.putExtra("tag", tag);
		mContext.sendBroadcast(broadcasetocontact);
	}
	
	/**
	 * Hands the list to the process-wide DefaultSyncManager under a new SMS2 Config on each call.
	 * Both code 5 and ResponseAddressList end here.
	 */
	public void sendSmsList(ArrayList<Projo> list) {
		DefaultSyncManager manager = DefaultSyncManager.getDefault();
		Config config = new Config("SMS2");
		manager.request(config, list);

	}


}
