/*
 * Keeps a sync table of the phone's contacts (phone lookup key, watch lookup key, raw-contact
 * version) and sends contact data as vCard-bearing Projo lists through DefaultSyncManager.
 * Broadcasts and a ContentObserver on the contacts URI post message codes to one worker thread,
 * which runs a full load, a diff into inserts, deletes and updates, or a resend of rows the watch
 * has no key for. A second thread repeats a "start" notice every 10 s while that work runs. A
 * third thread receives each request's callback, finds the request in SEND_LIST by its "tag,code"
 * title and sets the static Connect_sync and the canLoadAll and canGetNeedDatas gates. onCreate
 * must build all three handlers before any message is posted, and Stop quits their loopers.
 */
package cn.solvodor.indroidsync.contactsms.contacts.phone;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.contactsms.contacts.ContactColumn;
import cn.solvodor.indroidsync.contactsms.contacts.provider.OperateDB;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import com.android.vcard.VCardComposer;
import com.android.vcard.VCardConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactSyncService extends Service {
	private String TAG = "ContactSyncService";
	private String tag = "In ContactSyncService ....";
	/**
	 * Codes 1 to 3 are handled by ExecuteContactsHandler and codes 4 and 5 by ExecuteDelayHandler.
	 */
	private final int INSERT_CONTACT_START = 1, CHANGE_CONTACT = 2,
			CONTACT_LISTENER = 3,
			DELAY_MESSAGE = 4, REMOVE_DELAY_MESSAGE = 5,CAN_LOADING_ALL = 6,CAN_GET_WATCH_NEED = 7;
	/**
	 * dalay_time is the 1000 ms debounce used by ContactChangeObserver; 20 * 60 * 1000 is
	 * 1,200,000 ms, or 20 minutes.
	 */
	private final long listener_time = 20 * 60 * 1000, dalay_time = 1000;
	/**
	 * If work on the change thread lasts longer than this 10 s, a start notice goes out, and it
	 * repeats every 10 s until the work ends.
	 */
	private final long DELAY_TIME = 10 * 1000;
	/**
	 * Send tags form the first field of a request title "tag,code", and ResponseHandler switches
	 * on that field.
	 */
	private static final int SEND_ALL = 0,SEND_CHANGE_INSERT = 1,SEND_CHANGE_DELETE = 2, 
			SEND_CHANGE_UPDATE = 3,SEND_SAVE_POWER_MESSAGE = 4,SEND_HAVE_SEND_SAVE_POWER_DATAS_MESSAGE = 5,SEND_WATCH_NEEDED_DATAS = 6,
			START_GAT_ALL_MESSAGE = 7,STOP_GET_ALL_MESSAGE = 8,START_GET_ALL_CHANGE_MESSAGE = 9,STOP_GET_ALL_CHANGE_MESSAGE = 10,
			NO_DATAS_CHANGES = 11,DELAY_TIME_MESSAGE = 12;
	
	private ResponseHandler mResponseSend;
	private HandlerThread responseThread;
	/**
	 * Pending requests, each holding title, code_number and list; entries are appended on the
	 * change thread and removed on the response thread, hence the synchronized wrapper.
	 */
	private static List<Map<String,Object>> SEND_LIST = Collections.synchronizedList(new ArrayList<Map<String,Object>>());
	/**
	 * Increments once per request so titles stay distinct, e.g. tag 1 with code 5 gives "1,5" and
	 * the next request gets code 6.
	 */
	private static int codeNumber = 0;
	private ContentObserver mContactChangeObserver = null;
	private OperateDB db;
	/**
	 * Static, so it keeps the last response's outcome for the life of the process; ResponseHandler
	 * sets it true on a nonzero arg1 and false on zero.
	 */
	private static boolean Connect_sync = false;
	private ExecuteContactsHandler contactHandler;
	private boolean whenSavePowerModeUpdate = false;
	/**
	 * Gate for ContactSync; cleared after each run and by finishLoadAll, and re-armed by the
	 * disconnect broadcast or a nonzero SEND_WATCH_NEEDED_DATAS response.
	 */
	private boolean canGetNeedDatas = true;
	/**
	 * Runs on the main thread and only posts work to contactHandler, so no contact query happens
	 * here.
	 */
	private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("jdoe", tag + "action is :" + action);

			// Re-arming both gates on disconnect lets the next connect run a full load and a
			// resend of pending rows.
			if ("sync_connectivity_false_action".equals(action)) {
				canLoadAll = true;
				canGetNeedDatas = true;
			} else if ("sync_connectivity_true_action".equals(action)) {
				// A connect triggers a sync only if the last response set Connect_sync.
				if(Connect_sync){
					ContactSync();
				}
			} else if ("update_action".equals(action)) {
				sendMessage(CHANGE_CONTACT);
			} else if ("catch_all_contacts_action".equals(action)) {
				sendMessage(INSERT_CONTACT_START);
			} else if ("for_contacts_sync_action".equals(action)) {
				ContactSync();
			}  else if (action.equals("contact_begin_sync")) {
				sendMessage(CHANGE_CONTACT);
			}
		}
	};
	private ExecuteDelayHandler delayHandler;
	
	/**
	 * Gate for insertSyncDB; cleared by finishLoadAll, re-armed on disconnect or a nonzero
	 * SEND_ALL response.
	 */
	private boolean canLoadAll = true;

	private int SYNC_NO_CHANGE = 0,SYNC_CHECK_CHANGED = 1,SYNC_ADD = 2,SYNC_DELETE = 3,SYNC_UPDATE = 4,SYNC_ALL = 5;
	/**
	 * Records what the current round sent; onChanged sends a "no change" notice only while it is
	 * still SYNC_NO_CHANGE, a value that only ContactSync sets.
	 */
	private int SYNC_STATUS = -1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.e("jdoe", tag + "onCreate !");
		
		db = new OperateDB();
		OperateDB.getContactSyncProvider(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("sync_connectivity_false_action");
		filter.addAction("sync_connectivity_true_action");
		filter.addAction("update_action");
		filter.addAction("catch_all_contacts_action");
		filter.addAction("for_contacts_sync_action");
		filter.addAction("contact_begin_sync");
		// Broadcasts are delivered on the main thread, which is busy in onCreate, so the receiver
		// cannot run before contactHandler exists below.
		registerReceiver(mBluetoothStateReceiver, filter);

		HandlerThread changeThread = new HandlerThread("change_thread");
		changeThread.start();
		// All contact work runs on this one thread, so requests are handled one at a time in
		// posting order.
		contactHandler = new ExecuteContactsHandler(changeThread.getLooper()); 

		mContactChangeObserver = new ContactChangeObserver();
		// With notifyForDescendants false, only changes notified for CONTENT_URI itself reach the
		// observer.
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, false, mContactChangeObserver);
		
		HandlerThread delayThread = new HandlerThread("delay_thread");
		delayThread.start();
		// A separate thread lets the progress notice go out while the change thread is blocked in
		// long work.
		delayHandler = new ExecuteDelayHandler(delayThread.getLooper());
		
		responseThread = new HandlerThread("response_thread");
		responseThread.start();
		// Its looper receives the callback Message that sendContactsList gives DefaultSyncManager
		// for each request.
		mResponseSend = new ResponseHandler(responseThread.getLooper());
		
		// when the service starts, first send what the watch needs, then the local changes
		sendMessage(CONTACT_LISTENER);
		// Both codes go to the same looper, so the watch-needed pass finishes before the diff
		// starts.
		sendMessage(CHANGE_CONTACT);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Stop();
	}

	/**
	 * Runs at most once until canGetNeedDatas is re-armed; setting SYNC_NO_CHANGE first lets a
	 * round that finds nothing send the no-change notice.
	 */
	private void ContactSync() {
		if(canGetNeedDatas){
			SYNC_STATUS = SYNC_NO_CHANGE;
			sendMessage(CONTACT_LISTENER);
			sendMessage(CHANGE_CONTACT);
			canGetNeedDatas = false;
		}
	}

	/**
	 * The phone's local Bluetooth address is stored in every outgoing record as
	 * ContactColumn.address.
	 */
	private String getAddress() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		return ba.getAddress();
	}

	/**
	 * Every caller's work therefore runs on change_thread, in FIFO order with the observer's
	 * delayed messages.
	 */
	private void sendMessage(int what) {
		Log.d(TAG, tag + "sendMessage what is :" +what);
		Message startMessage = new Message();
		startMessage.what = what;
		contactHandler.sendMessage(startMessage);
	}
	
	/**
	 * Quitting the loopers discards any messages still queued, including a pending debounce or
	 * progress notice.
	 */
	private void Stop(){
		if (null != mContactChangeObserver) {
			getContentResolver().unregisterContentObserver(mContactChangeObserver);
		}
		unregisterReceiver(mBluetoothStateReceiver);
		contactHandler.getLooper().quit();
		delayHandler.getLooper().quit();
		responseThread.quit();
	}

	/**
	 * Debounces contact changes: each notification drops the pending CHANGE_CONTACT and reposts it
	 * 1 s later, so three notifications 300 ms apart give a single diff 1 s after the last one.
	 * This also drops a CHANGE_CONTACT posted by a broadcast that has not run yet.
	 */
	private class ContactChangeObserver extends ContentObserver {

		public ContactChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			contactHandler.removeMessages(CHANGE_CONTACT);
			contactHandler.sendEmptyMessageDelayed(CHANGE_CONTACT, dalay_time);
		}
	}

	/**
	 * Each case wraps its work between a DELAY_MESSAGE scheduled 10 s ahead and a
	 * REMOVE_DELAY_MESSAGE afterwards, so work that ends in under 10 s sends no progress notice.
	 */
	private class ExecuteContactsHandler extends Handler {

		public ExecuteContactsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case INSERT_CONTACT_START:
				delayHandler.sendEmptyMessageDelayed(DELAY_MESSAGE, DELAY_TIME);
				insertSyncDB();
				delayHandler.sendEmptyMessage(REMOVE_DELAY_MESSAGE);
				break;
			case CHANGE_CONTACT: 
				delayHandler.sendEmptyMessageDelayed(DELAY_MESSAGE, DELAY_TIME);
				getChange();
				delayHandler.sendEmptyMessage(REMOVE_DELAY_MESSAGE);
				// Sent after every diff run, whether or not anything changed.
				Intent intent = new Intent("com.landevia.ACTION_CONTACT_SYNC_FINISHED");
				intent.putExtra("state", 1);
				sendBroadcast(intent);
				break;
			case CONTACT_LISTENER:
				// send the contacts the watch does not know yet
				delayHandler.sendEmptyMessageDelayed(DELAY_MESSAGE, DELAY_TIME);
				getWatchNeedDatas();
				delayHandler.sendEmptyMessage(REMOVE_DELAY_MESSAGE);
				break;
			default:
				break;
			}
		}
	}
	
	private class ExecuteDelayHandler extends Handler {

		public ExecuteDelayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DELAY_MESSAGE:
				Log.d("jdoe", "send delay time contact message ccccccccccccccc");
				// while the work is still running, keep telling the watch a change is in progress
				delayHandler.removeMessages(DELAY_MESSAGE);
				sendTitleMessage("start_insert_change_message",START_GET_ALL_CHANGE_MESSAGE);
				delayHandler.sendEmptyMessageDelayed(DELAY_MESSAGE,DELAY_TIME);
				break;
			case REMOVE_DELAY_MESSAGE:
				delayHandler.removeMessages(DELAY_MESSAGE);
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Full reload: only when at least one local contact exists, it wipes the sync table, adds one
	 * row per contact with an empty watch key and the current version, and sends every contact as
	 * SEND_ALL. A contact without a raw version is skipped; continue in a do-while still reaches
	 * moveToNext. With no contacts, nothing is sent and the gates stay set.
	 */
	private void insertSyncDB(){
		if(canLoadAll){
			ArrayList<Projo> contactList = new ArrayList<Projo>();
			Cursor cursor = db.getContactDB(this).queryAllDB();
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				db.getSyncDB(this).deleteAll();
				sendTitleMessage("start_insert_change_message",START_GET_ALL_CHANGE_MESSAGE);
				do{
					int id = db.getContactDB(this).getLocalCursorId(cursor);
					String localPhoneLookupKey = db.getContactDB(this).getLocalCursorLookupKey(cursor);
					int version = getRawContactVersion(id);
					if(version == -1){
						continue;
					}
					db.getSyncDB(this).insertDB(localPhoneLookupKey,"",version);
					Projo projo = new DefaultProjo(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
					projo.put(ContactColumn.phonekey, localPhoneLookupKey);
					projo.put(ContactColumn.address, getAddress());
					projo.put(ContactColumn.onevcard, getOneContactVcard(id));
					projo.put(ContactColumn.tag, "to_watch_insert_all");
					contactList.add(projo);
				}while(cursor.moveToNext());
				cursor.close();
				sendTitleMessage("stop_insert_change_message",STOP_GET_ALL_CHANGE_MESSAGE);
				sendContactsList(contactList, SEND_ALL);
				// The gates close as soon as the request is queued, before any response; a nonzero
				// SEND_ALL response re-opens canLoadAll.
				finishLoadAll();
			}else{
				cursor.close();
			}
		}
	}
	
	/**
	 * Also drops queued INSERT_CONTACT_START messages, so repeated full-load broadcasts already
	 * waiting do not run the load again.
	 */
	private void finishLoadAll(){
		canLoadAll = false;
		canGetNeedDatas = false;
		contactHandler.removeMessages(INSERT_CONTACT_START);
	}
	
	/**
	 * Builds one vCard string by selecting the contact whose _id matches, then releases the
	 * composer.
	 */
	private String getOneContactVcard(int id) {
		VCardComposer composer = new VCardComposer(this, VCardConfig.VCARD_TYPE_DEFAULT, true);
		composer.init(ContactsContract.Contacts.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)}, null);
		String oneContactEntry = composer.createOneEntry();
		composer.terminate();
		return oneContactEntry;
	}
	
	/**
	 * A row with a null or empty watch key is one the watch holds no key for; each is sent with
	 * its vCard (when the contact still exists) and its sync_delete flag. Rows flagged for
	 * deletion are removed from the table once queued, and a nonzero response brings them back
	 * through returnCheckContactFailed.
	 */
	private ArrayList<Projo> getWatchNeedDatas(){
		Log.i("jdoe", "in getWatchNeedDatas check change sync............");
		Cursor syncCursor = db.getSyncDB(this).queryAllDB();
		String phoneKey = null;
		String watchKey = null;
		int syncDelete = 0;
		ArrayList<Projo> changeList = new ArrayList<Projo>();
		if(syncCursor.getCount() != 0){
			sendTitleMessage("start_insert_change_message",START_GET_ALL_CHANGE_MESSAGE);
			syncCursor.moveToFirst();
			do{
				phoneKey = syncCursor.getString(syncCursor.getColumnIndex("_phone_lookup_key"));
				watchKey = syncCursor.getString(syncCursor.getColumnIndex("_watch_lookup_key"));
				syncDelete = syncCursor.getInt(syncCursor.getColumnIndex("sync_delete"));
				if(watchKey == null || watchKey.equals("")){
					Projo projo = new DefaultProjo(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
					projo.put(ContactColumn.phonekey, phoneKey);
					Cursor idCursor = db.getContactDB(this).queryLocalContactId(phoneKey);
					if(idCursor.getCount() != 0){
						idCursor.moveToFirst();
						// The first column of the lookup result is taken as the contact id.
						int id = idCursor.getInt(0);
						projo.put(ContactColumn.onevcard, getOneContactVcard(id));
					}
					idCursor.close();
					projo.put(ContactColumn.tag, "send_watch_need_contacts");
					projo.put(ContactColumn.address, getAddress());//phone address
					projo.put(ContactColumn.delete, syncDelete);
					changeList.add(projo);
					if(syncDelete == 1){
						db.getSyncDB(this).deleteSyncContactByPhonekey(phoneKey);
					}
				}
			}while(syncCursor.moveToNext());
			sendTitleMessage("stop_insert_change_message",STOP_GET_ALL_CHANGE_MESSAGE);
		}else{
			// An empty sync table means no load has happened yet; this does nothing if canLoadAll
			// is already false.
			insertSyncDB();
			SYNC_STATUS = SYNC_ALL;
		}
		syncCursor.close();
		Log.e("jdoe", "in getWatchNeedDatas check change sync size is:"+changeList.size());
		// Only a non-empty list is sent, and SYNC_CHECK_CHANGED then stops onChanged from sending
		// the no-change notice this round.
		if(changeList.size() != 0){
			sendContactsList(changeList, SEND_WATCH_NEEDED_DATAS);
			SYNC_STATUS = SYNC_CHECK_CHANGED;
		}
		return changeList;
	}
	
	/**
	 * For records sent with delete flag 1, the phone key goes back into the sync table via
	 * addDeleteFailedDatas; the flag was stored as an int and is read back through its string
	 * form.
	 */
	private void returnCheckContactFailed(ArrayList<Projo> changeList){
		for(Projo projo:changeList){
			String phoneKey = projo.get(ContactColumn.phonekey).toString();
			int delete = Integer.parseInt(projo.get(ContactColumn.delete).toString());
			if(delete == 1){
				db.getSyncDB(this).addDeleteFailedDatas(phoneKey);
			}
		}
	}
	
	/**
	 * Diffs lookup keys as set differences: local {A,B,C} against sync {B,C,D} gives add [A] and
	 * delete [D], and doUpdate then compares versions. Each contains is a linear scan of a
	 * LinkedList, so cost grows with the product of the two sizes.
	 */
	private synchronized void getChange(){
		Cursor syncCursor = db.getSyncDB(this).queryAllDB();
		Cursor localContacts = db.getContactDB(this).queryAllDB();
		
		String syncPhoneLookupkey = null;
		String localPhoneLookupkey = null;
		
		LinkedList<String> syncLookupkeyList = new LinkedList<String>();
		LinkedList<String> localLookupkeyList = new LinkedList<String>();
		
		// moveToFirst on an empty cursor just returns false, and the count check keeps the
		// do-while from reading it.
		syncCursor.moveToFirst();
		if(syncCursor.getCount()!=0){
			do{
				syncPhoneLookupkey = syncCursor.getString(syncCursor.getColumnIndex("_phone_lookup_key"));
				syncLookupkeyList.add(syncPhoneLookupkey);
			}while(syncCursor.moveToNext());
		}
		
		syncCursor.close();
		
		localContacts.moveToFirst();
		if(localContacts.getCount()!=0){
			do{
				localPhoneLookupkey = localContacts.getString(localContacts.getColumnIndex("lookup"));
				localLookupkeyList.add(localPhoneLookupkey);
			}while(localContacts.moveToNext());
		}
	
		localContacts.close();
		
		ArrayList<String> addList = new ArrayList<String>();
		for(String str : localLookupkeyList){
			if(!syncLookupkeyList.contains(str)){
				addList.add(str);
			}
		}
		
		ArrayList<String> deleteList = new ArrayList<String>();
		for(String str : syncLookupkeyList){
			if(!localLookupkeyList.contains(str)){
				deleteList.add(str);
			}
		}
		
		if(addList.size()!=0){
			sendTitleMessage("start_insert_change_message",START_GET_ALL_CHANGE_MESSAGE);
			doInsert(addList);
			sendTitleMessage("stop_insert_change_message",STOP_GET_ALL_CHANGE_MESSAGE);
		}
		
		if(deleteList.size()!=0){
			doDelete(deleteList);
		}
		
		// Always runs; rows just added by doInsert already hold the current version, so they do
		// not show up again as updates.
		doUpdate();
	}
	
	/**
	 * Each do* method passes exactly one non-null list. Trace: ContactSync sets SYNC_NO_CHANGE, an
	 * insert sets SYNC_ADD, and the empty update list then sends no notice; without inserts or
	 * deletes the empty update list sends the no-change notice.
	 */
	private synchronized void onChanged(ArrayList<Projo> addList, ArrayList<Projo> deleteList, ArrayList<Projo> updateList) {
		if (addList != null) {
			executeList(addList, SEND_CHANGE_INSERT);
			SYNC_STATUS = SYNC_ADD;
		}

		if (deleteList != null) {
			executeList(deleteList, SEND_CHANGE_DELETE);
			SYNC_STATUS = SYNC_DELETE;
		}

		if (updateList != null) {
			if (updateList.size() == 0) {
				if(SYNC_STATUS == SYNC_NO_CHANGE){
					sendTitleMessage("contact_sync_no_datas_changed_message", NO_DATAS_CHANGES);
				}
			} else {
				executeList(updateList, SEND_CHANGE_UPDATE);
				SYNC_STATUS = SYNC_UPDATE;
			}
			// Resetting to -1 means later rounds started by the observer or other broadcasts never
			// send the no-change notice until ContactSync sets SYNC_NO_CHANGE again.
			SYNC_STATUS = -1;
		}
	}
	
	private synchronized void executeList(ArrayList<Projo> list, int Tag) {
			sendContactsList(list, Tag);
	}
	
	/**
	 * For each new lookup key, it finds the contact id, skips keys that no longer resolve, stores
	 * a sync row with an empty watch key and the current version, and queues a to_watch_insert
	 * record with the vCard.
	 */
	private synchronized void doInsert(ArrayList<String> addList){
		int version = -1;
		ArrayList<Projo> list = new ArrayList<Projo>();
		for (String lookupkey : addList) {
			Cursor localContactId = db.getContactDB(this).queryLocalContactId(lookupkey);
			if (localContactId.getCount() == 0) {
				localContactId.close();
				continue;
			}
			localContactId.moveToFirst();
			int phoneContactId = localContactId.getInt(localContactId
					.getColumnIndex("_id"));
			version = getRawContactVersion(phoneContactId);
			db.getSyncDB(this).insertDB(lookupkey, "", version);
			Projo projo = new DefaultProjo(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
			projo.put(ContactColumn.phonekey, lookupkey);
			projo.put(ContactColumn.onevcard,
					getOneContactVcard(phoneContactId));
			projo.put(ContactColumn.address, getAddress());
			projo.put(ContactColumn.tag, "to_watch_insert");
			list.add(projo);
			localContactId.close();
		}
		onChanged(list, null, null);
	}
	
	/**
	 * Copies the watch key from the sync row into the record, then deletes the row right away,
	 * before any response; a nonzero SEND_CHANGE_DELETE response restores it through
	 * deleteReturnFailed.
	 */
	private synchronized void doDelete(ArrayList<String> deleteList) {
		String watchLookupkey = null;
		String phoneLookupKey = null;
		ArrayList<Projo> list = new ArrayList<Projo>();

		for (String lookupkey : deleteList) {
			Cursor syncTable = db.getSyncDB(this).querySyncContactByPhoneKey(lookupkey);
			if (syncTable.getCount() == 0) {
				syncTable.close();
				continue;
			}
			syncTable.moveToFirst();
			watchLookupkey = syncTable.getString(syncTable
					.getColumnIndex("_watch_lookup_key"));
			phoneLookupKey = syncTable.getString(syncTable
					.getColumnIndex("_phone_lookup_key"));
			Projo projo = new DefaultProjo(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
			projo.put(ContactColumn.phonekey, phoneLookupKey);
			projo.put(ContactColumn.watchkey, watchLookupkey);
			projo.put(ContactColumn.address, getAddress());
			projo.put(ContactColumn.tag, "to_watch_delete");
			list.add(projo);
			db.getSyncDB(this).deleteSyncContactByPhonekey(lookupkey);
			syncTable.close();
		}
		onChanged(null, list, null);
	}

	/**
	 * For each local contact that has a version and a sync row, a stored version that differs is
	 * sent with its vCard and watch key and then overwritten. E.g. stored 3 and local 4 gives one
	 * update, and the row becomes 4, so the next run sends nothing. With no local contacts
	 * onChanged is never called, so no notice goes out.
	 */
	private synchronized void doUpdate() {
		Cursor localContacts = db.getContactDB(this).queryAllDB();

		if (localContacts.getCount() != 0) {
			localContacts.moveToFirst();
			String watchLookupKey = null;
			int localPhoneVersion = -1, syncVersion = -1;
			String phoneLookupKey = null;
			int id = -1;
			ArrayList<Projo> list = new ArrayList<Projo>();

			do {
				id = db.getContactDB(this).getLocalCursorId(localContacts);
				phoneLookupKey = db.getContactDB(this)
						.getLocalCursorLookupKey(localContacts);
				localPhoneVersion = getRawContactVersion(id);
				if (localPhoneVersion == -1) {
					continue;
				}
				Cursor syncCursor = db.getSyncDB(this).querySyncContactByPhoneKey(
						phoneLookupKey);
				if (syncCursor.getCount() == 0) {
					syncCursor.close();
					continue;
				}
				syncCursor.moveToFirst();
				syncVersion = syncCursor.getInt(syncCursor
						.getColumnIndex("_version"));
				if (localPhoneVersion != syncVersion) {
					watchLookupKey = syncCursor.getString(syncCursor
							.getColumnIndex("_watch_lookup_key"));
					Projo projo = new DefaultProjo(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
					projo.put(ContactColumn.phonekey, phoneLookupKey);
					projo.put(ContactColumn.onevcard, getOneContactVcard(id));
					projo.put(ContactColumn.watchkey, watchLookupKey);
					projo.put(ContactColumn.address, getAddress());
					projo.put(ContactColumn.tag, "to_watch_update");
					list.add(projo);
					db.getSyncDB(this).updateContactByPhoneKey(phoneLookupKey, "",
							localPhoneVersion);
				}
				syncCursor.close();
			} while (localContacts.moveToNext());
			localContacts.close();
			onChanged(null, null, list);
		}else{
			Log.e("ContactSyncService", "when doupdate find local Contacts is null");
			localContacts.close();
		}
	}
	
	/**
	 * Returns the first column of the raw-contact query, or -1 when it finds no row; callers use
	 * -1 to skip a contact.
	 */
	private synchronized int getRawContactVersion(int id) {
		Cursor rawcontactVersion = db.getContactDB(this).queryRawContactVersion(id);
		int version;

		if (rawcontactVersion.getCount() == 0) {
			version = -1;
			rawcontactVersion.close();
		} else {
			rawcontactVersion.moveToFirst();
			version = rawcontactVersion.getInt(0);
			rawcontactVersion.close();
		}
		return version;
	}
	
	/**
	 * The callback Message targets the response thread and carries the title "tag,code" as obj.
	 * The entry is added to SEND_LIST before request is called, so even a quick callback finds it.
	 * codeNumber is static but guarded only by this instance's lock.
	 */
	private synchronized void sendContactsList(ArrayList<Projo> list,int Tag){
			Log.d("jdoe", tag + "sendContactList size is :" + list.size());
			Message sendMessage = mResponseSend.obtainMessage();
			sendMessage.obj = Tag+","+codeNumber;
			DefaultSyncManager manager = DefaultSyncManager.getDefault();
			Config config = new Config("CONTACT");
			config.mCallback = sendMessage;
			
			Map<String,Object> sendMap = new HashMap<String,Object>();
			sendMap.put("title", Tag+","+codeNumber);
			sendMap.put("code_number", codeNumber);
			sendMap.put("list", list);
			SEND_LIST.add(sendMap);
			codeNumber++;
			manager.request(config, list);
	}
	
	/**
	 * Matches msg.obj against the stored titles, applies the tag-specific flag changes, and always
	 * removes the matched entry; an unmatched callback is logged and leaves SEND_LIST unchanged.
	 */
	private class ResponseHandler extends Handler{
		public ResponseHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = -1;
			ArrayList<Projo> list = new ArrayList<Projo>();
			String title = null;
			Log.i("jdoe", "in mResponseSend msg.obj is :"+msg.obj+" and ,msg.arg1 is :"+msg.arg1);
			
			for(int i = 0;i<SEND_LIST.size();i++){
				title = SEND_LIST.get(i).get("title").toString();
				if(title.equals(msg.obj)){
					list = (ArrayList<Projo>) SEND_LIST.get(i).get("list");
					index = i;
					break;
				}
			}
			// title stays null only when SEND_LIST is empty; index stays -1 when no title matched.
			if(title == null || index == -1){
				Log.e(TAG ,"when returnd title is null!!! or index = -1!!!!");
				return;
			}
			 
			// tags[0] is the send tag that sendContactsList put before the comma.
			String[] tags = title.split(",");
			switch(Integer.parseInt(tags[0])){
			case SEND_ALL:
				Log.i(TAG,"return SEND_ALL.");
				// Only SEND_ALL re-opens canLoadAll, allowing a new full load.
				if(msg.arg1 != 0){
					Connect_sync = true;
					canLoadAll = true;
				}else{
					Connect_sync = false;
				}
				break;
			case SEND_CHANGE_INSERT:
				Log.i(TAG,"return SEND_CHANGE_INSERT .");
				if(msg.arg1 != 0){
					Connect_sync = true;
				}else{
					Connect_sync = false;
				}
				break;
			case SEND_CHANGE_DELETE:
				Log.i(TAG,"return SEND_CHANGE_DELETE .");
				if(msg.arg1 != 0){
					deleteReturnFailed(list);
					Connect_sync = true;
				}else{
					Connect_sync = false;
				}
				break;
			case SEND_CHANGE_UPDATE:
				Log.i(TAG,"return SEND_CHANGE_UPDATE .");
				if(msg.arg1 != 0){
					Connect_sync = true;
				}else{
					Connect_sync = false;
				}
				break;
			case SEND_SAVE_POWER_MESSAGE:
				Log.i(TAG,"return SEND_SAVE_POWER_MESSAGE .");
				break;
			case SEND_HAVE_SEND_SAVE_POWER_DATAS_MESSAGE:
				Log.i(TAG,"return SEND_HAVE_SEND_SAVE_POWER_DATAS_MESSAGE.");
				break;
			case SEND_WATCH_NEEDED_DATAS:
				Log.i(TAG,"return SEND_WATCH_NEEDED_DATAS .");
				if(msg.arg1 != 0){
					// A nonzero response also re-opens canGetNeedDatas, so the next connect
					// resends the pending rows.
					returnCheckContactFailed(list);
					Connect_sync = true;
					canGetNeedDatas = true;
				}else{
					Connect_sync = false;
				}
				break;
			case START_GAT_ALL_MESSAGE:
				Log.i(TAG,"return START_GAT_ALL_MESSAGE .");
				break;
			case STOP_GET_ALL_MESSAGE:
				Log.i(TAG,"return STOP_GET_ALL_MESSAGE .");
				break;
			case START_GET_ALL_CHANGE_MESSAGE:
				Log.i(TAG,"return START_GET_ALL_CHANGE_MESSAGE .");
				break;
			case STOP_GET_ALL_CHANGE_MESSAGE:
				Log.i(TAG,"return STOP_GET_ALL_CHANGE_MESSAGE .");
				break;
			case NO_DATAS_CHANGES:
				Log.i(TAG,"return NO_DATAS_CHANGES .");
				break;
			case DELAY_TIME_MESSAGE:
				Log.i(TAG,"return DELAY_TIME_MESSAGE .");
				break;
			}
			// Entries are only removed here on this thread, and new ones are appended at the end,
			// so index still points to the matched entry.
			SEND_LIST.remove(index);
		}
		
	}
	
	/**
	 * Puts each phone key back through addDeleteFailedDatas, then clears the list, which is the
	 * same object stored in the SEND_LIST entry about to be removed.
	 */
	private void deleteReturnFailed(ArrayList<Projo> list){
		int size = list.size();
		Log.e("jdoe", tag + "deleteReturnFailed size is :"+size);
		String lookupkey = null;
		if(size != 0){
			for(Projo projo:list){
				lookupkey = (String) projo.get(ContactColumn.phonekey);
				db.getSyncDB(this).addDeleteFailedDatas(lookupkey);
			}
			list.clear();
		}else{
			Log.e(TAG, "when delete return failed delete list size is 0 !");
		}
	}
	
	/**
	 * Sends a one-record list holding only a tag text; like any request it gets a SEND_LIST entry
	 * that its own callback removes.
	 */
	private synchronized void sendTitleMessage(String message,int tag){
		Log.d("jdoe",this.tag+"sendTitleMessage tag is " +message);
		ArrayList<Projo> list = new ArrayList<Projo>();
		Projo projo = new DefaultProjo(EnumSet.allOf(ContactColumn.class), ProjoType.DATA);
		projo.put(ContactColumn.tag, message);
		list.add(projo);
		sendContactsList(list, tag);
	}
}
