/*
 * Scans for nearby Bluetooth wearables, lets the user pair with one, asks the sync manager to
 * connect to it, and moves to the success screen once a positive verify result arrives. Discovery
 * broadcasts fill mScanDevices, keyed by address. setListAdapter copies that map into contentList,
 * which ListAdapter renders and onItemClick indexes. A tap on an unpaired device starts pairing by
 * reflection, and a tap on a paired one connects at once. A bond that reaches BONDED posts a
 * delayed MSG_BIND, whose handler connects mCurrentDevice. The connection outcome comes back as
 * two custom broadcasts, handled by the receiver that is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.util.BindFailThread;
import com.landevia.sync.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchWatchActivity extends Activity implements AdapterView.OnItemClickListener{

	private BluetoothAdapter mBluetoothAdapter;
    private DefaultSyncManager mSyncManager;
    private ListView listView;
    private ListAdapter mListAdapter;
    private LinearLayout layoutTip;
    private TextView TextBluetoohtState;
    private TextView TextEmpty;
    /**
     * Snapshot of mScanDevices' values, rebuilt by setListAdapter; its positions are the ones
     * ListAdapter shows and onItemClick reads, so the two stay in step only while every change is
     * followed by an adapter refresh.
     */
    private ArrayList<BluetoothDevice> contentList;
 // one device can only be added once.
    private HashMap<String, BluetoothDevice> mScanDevices = new HashMap<String, BluetoothDevice>();
    private ProgressDialog mScanningProgress;
    private ProgressDialog mBindProgress;
    private Button scanDiviceBtn;
    
    /**
     * This activity itself, kept for building dialogs and the adapter's inflater.
     */
    private Context mContext;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_watch);
		
		// Set before the bind dialog below is built with it.
		mContext = this;
		
		contentList = new ArrayList<BluetoothDevice>();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mSyncManager = DefaultSyncManager.getDefault();
        initView();
		registerReceiver();
		
		
		// Both dialogs must exist before startScanningWatch, which shows the scanning dialog, can
		// run at the end of onCreate.
		mScanningProgress = new ProgressDialog(this);
		mScanningProgress.setCanceledOnTouchOutside(false);
		mScanningProgress.setOnCancelListener(scanningCancelListener);
		
		mBindProgress = new ProgressDialog(mContext);
		mBindProgress.setCanceledOnTouchOutside(false);

		// Scanning starts on its own only if Bluetooth is already on; otherwise onResume shows the
		// tip layout and the user must enable Bluetooth and then press search.
		if (BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) {
			startScanningWatch();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("=======================hasLockedAddress:" + mSyncManager.hasLockedAddress());
		// Re-applies the current adapter state each time the screen comes to the front, so the tip
		// or the list matches Bluetooth's state.
		updateContentView(mBluetoothAdapter.getState());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onCreate.
		unregisterReceiver(mBluetoothReceiver);
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.list_watch);
		listView.setOnItemClickListener(this);
		layoutTip = (LinearLayout) findViewById(R.id.layout_tip);
		Button openBLBtn = (Button) findViewById(R.id.btn_open_bl);
		openBLBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// enable() returns before the radio is on; the resulting ACTION_STATE_CHANGED
				// broadcasts update the views, but they do not start a scan.
				BluetoothAdapter.getDefaultAdapter().enable();
				
			}
		});
		TextBluetoohtState  = (TextView) findViewById(R.id.text_tip);
		TextEmpty = (TextView) findViewById(R.id.text_empty);
		
		scanDiviceBtn = (Button) findViewById(R.id.search_watch);
		scanDiviceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startScanningWatch();
			}
		});
	}
	
	/**
	 * Covers system Bluetooth events plus two custom actions that carry the connection outcome.
	 * ACTION_DISCOVERY_STARTED is registered but has no branch in the receiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction("receiver.action.ACTION_VERIFY_RESULT");
		filter.addAction("receiver.action.STATE_CHANGE");
		registerReceiver(mBluetoothReceiver, filter);
    }
	
	/**
	 * Any running discovery is cancelled first, so that startDiscovery runs below only when the
	 * adapter reports it is not discovering.
	 */
	private void startScanningWatch(){
		if(mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.cancelDiscovery();
		}
		
		TextEmpty.setVisibility(View.GONE);
		
		mScanningProgress.setTitle(R.string.wait_please);
		mScanningProgress.setMessage(getString(R.string.in_search_devices));
		mScanningProgress.show();
		
		// Clears only the map; contentList and the rows on screen keep the old devices until the
		// next ACTION_FOUND rebuilds them.
		mScanDevices.clear();
		
		if(!mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.startDiscovery();
			updateContentView(mBluetoothAdapter.getState());
		}
	}
	
	/**
	 * Runs when the scanning dialog is dismissed with the back key, and also when
	 * handleDiscoveryFinished calls cancel(), because Dialog.cancel() invokes this listener.
	 */
	DialogInterface.OnCancelListener scanningCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            
            if (contentList != null) {
            	if(contentList.size() == 0){
            		TextEmpty.setVisibility(View.VISIBLE);
            	}
		}
            
        }
    };
	
	/**
	 * Maps an adapter state to which views are visible. Any other value, such as the ERROR default
	 * used when the broadcast has no state extra, leaves the views unchanged.
	 */
	private void updateContentView(int state){
		switch (state) {
		case BluetoothAdapter.STATE_OFF:
			setBluetoothStateText(R.string.bluetooth_empty_list_bluetooth_off);
			break;
			
		case BluetoothAdapter.STATE_TURNING_OFF:
			setBluetoothStateText(R.string.bluetooth_empty_list_bluetooth_off);
			break;
			
		case BluetoothAdapter.STATE_ON:
			layoutTip.setVisibility(View.GONE);
			scanDiviceBtn.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			break;
			
		case BluetoothAdapter.STATE_TURNING_ON:
			setBluetoothStateText(R.string.bluetooth_turning_on);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Hides the list and the search button and shows the tip. An id of zero or less keeps the
	 * previous tip text.
	 */
	private void setBluetoothStateText(int strId){
		scanDiviceBtn.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		layoutTip.setVisibility(View.VISIBLE);
		
		if(strId > 0){
			TextBluetoohtState.setText(strId);
		}
	}
	
	/**
	 * The first call creates the adapter and attaches it; later calls only notify it. HashMap
	 * iteration order is not insertion order, so rows may move between refreshes.
	 */
	private void setListAdapter(){
		contentList.clear();
		
		for(BluetoothDevice device : mScanDevices.values()){
			contentList.add(device);
		}
		
		if(contentList.size() > 0){
			TextEmpty.setVisibility(View.GONE);
		}
		listView.setVisibility(View.VISIBLE);
		
		if(mListAdapter == null){
			mListAdapter = new ListAdapter();
			listView.setAdapter(mListAdapter);
		}else{
			mListAdapter.notifyDataSetChanged();
		}
		
	}
	
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d("--mBluetoothReceiver : " + action);
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				updateContentView(state);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				handleBondStateChange(intent);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// only wearables, or devices without a reported class, are listed
				if (mScanDevices.get(device.getAddress()) == null && (device.getBluetoothClass() == null || BluetoothClass.Device.Major.WEARABLE == device.getBluetoothClass().getMajorDeviceClass()) ) {
					// Keyed by MAC address, so the second ACTION_FOUND for the same address
					// changes nothing.
					mScanDevices.put(device.getAddress(), device);
				}
				
				
				// Runs even when the device was filtered out, so the views and the list are
				// refreshed on every found event.
				updateContentView(mBluetoothAdapter.getState());
				setListAdapter();
			} else if ("receiver.action.ACTION_VERIFY_RESULT".equals(action)) {
				LogUtil.d("=======####======bind success");
				// The bind dialog is dismissed whatever the result; the extra "res" defaults to
				// false, so a missing extra counts as a failure.
				cancelBindProgress();
                boolean res = intent.getBooleanExtra("res", false);
                if (res) {
                	String watchAddress = intent.getExtras().getString("remote_address");
        			String watchSN = intent.getExtras().getString("watch_sn");
        			LogUtil.d("=================watchaddress: " + watchAddress);
        			LogUtil.d("=================watchSN: "  + watchSN);
        			// The serial is saved before the success screen starts; finish() removes this
        			// screen from the back stack.
        			ActivationConfig.setWatchSN(mContext, watchSN);
        			cancelBindProgress();
        			startActivity(new Intent(SearchWatchActivity.this, ActivationSuccessActivity.class));
        			finish();
				}else{
					handleBindFailed();
	        		new BindFailThread(mContext, 2000, null);
				}
			}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
			    handleDiscoveryFinished();
			} else if ("receiver.action.STATE_CHANGE".equals(action)) {
                // A missing extra defaults to DISCONNECTED, so it is treated as a failed
                // connection.
                int state = intent.getIntExtra("extra_state", DefaultSyncManager.STATE_DISCONNECTED);
                if(DefaultSyncManager.STATE_DISCONNECTED == state){
                	handleBindConnectFailed();
                }
            }
		}
	};
	
	/**
	 * Shows a dialog that cannot be dismissed except with OK, after refreshing the rows so their
	 * bond text is current.
	 */
	private void handleBindConnectFailed(){
		LogUtil.d("=============bind connect failed");
		new BindFailThread(mContext, 2000, null).start();
		cancelBindProgress(); 
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.bind_fail);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
	
	/**
	 * Same flow as handleBindConnectFailed, but with a literal message and no BindFailThread
	 * started.
	 */
	private void handleBindFailed(){
		LogUtil.d("=============bind failed");
		cancelBindProgress();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.tip);
		builder.setMessage("绑定手表失败，请确认手表"  + "未被其他手机绑定后重试");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
	
	/**
	 * Cancelling the scanning dialog here also fires scanningCancelListener, which does the same
	 * empty-list check.
	 */
	private void handleDiscoveryFinished(){
	    if(mScanningProgress != null && mScanningProgress.isShowing()){
            mScanningProgress.cancel();
        }
	    if (contentList != null) {
            if(contentList.size() == 0){
                TextEmpty.setVisibility(View.VISIBLE);
            }
    }
	}
	
    /**
     * Connects only when both the broadcast state and the device's own bond state are BONDED. It
     * stores the device, shows the bind dialog and waits 2500 ms through mHandler before calling
     * bindDevice.
     */
    private void handleBondStateChange(Intent intent) {
		
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		LogUtil.d("device name=====>"+device.getName());
		int stateNow = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		int stateOld = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
		LogUtil.d("stateNow====>"+ stateNow + ", stateOld===>" + stateOld);
		if (stateNow == BluetoothDevice.BOND_BONDED && device.getBondState() == BluetoothDevice.BOND_BONDED) {
			LogUtil.d("case bind device");
			this.mCurrentDevice = device;
			shewBindProgress();
			mHandler.sendEmptyMessageDelayed(MSG_BIND, 2500);
		} else if (stateNow == BluetoothDevice.BOND_NONE && device.getBondState() == BluetoothDevice.BOND_NONE && stateOld == BluetoothDevice.BOND_BONDED) {
			LogUtil.d("case create bond, do nothing");
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
        }
	}

    private final int MSG_BIND = 1;

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, the same
	 * thread as the receiver and the click handlers.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_BIND) {
				// Reads mCurrentDevice when the message runs, not when it was posted, so a later
				// bond event in those 2500 ms replaces the target.
				bindDevice(mCurrentDevice);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BluetoothDevice device = contentList.get(position);
        LogUtil.d("--- You click " + device.getName());
        // A device in BOND_BONDING matches neither branch, so tapping it does nothing.
        if (BluetoothDevice.BOND_NONE == device.getBondState()) {
        	createBind(device);
        } else if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
        	shewBindProgress();
        	bindDevice(device);
        }
	}
	
	private void createBind(BluetoothDevice device) {
        LogUtil.d("--- create bind");
        invokeMethod(device, "createBond");
    }

    private void removeBind(BluetoothDevice device) {
        LogUtil.d("--- remove bind");
        invokeMethod(device, "removeBond");
    }

    /**
     * Calls a no-argument method of that name on the device by reflection. Any exception is only
     * logged, so a failed pairing call gives the user no feedback.
     */
    private void invokeMethod(BluetoothDevice device, String mothod) {
        try {
            Method method = device.getClass().getDeclaredMethod(mothod, (Class[]) null);
            LogUtil.d(" invoke " + mothod + " method!!!");
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            LogUtil.e("--- ERROR ---" + e.getMessage());
        }
    }
    
    /**
     * Only requests the connection; success or failure arrives later through the receiver's custom
     * actions.
     */
    private void bindDevice(BluetoothDevice device){
        LogUtil.d("--- bind device");
        mCurrentDevice = device;
        
        mSyncManager.connect(device.getAddress());
    }
    
    private BluetoothDevice mCurrentDevice;
    
    private void shewBindProgress(){
    	mBindProgress.setTitle(R.string.wait_please);
		mBindProgress.setMessage(getString(R.string.connecting_watch));
		mBindProgress.setOnCancelListener(bindCancelListener);
		mBindProgress.show();
	}
    
    DialogInterface.OnCancelListener bindCancelListener = new DialogInterface.OnCancelListener(){

		@Override
		public void onCancel(DialogInterface dialog) {
			
		}};
	
	/**
	 * cancel() also fires bindCancelListener, which does nothing.
	 */
	private void cancelBindProgress(){
		if(mBindProgress != null && mBindProgress.isShowing()){
            mBindProgress.cancel();
        }
	}
    
    /**
     * Reads contentList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ListAdapter extends BaseAdapter{
    	
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_watch_search, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			BluetoothDevice device = contentList.get(position);
			viewHolder.watchName.setText(device.getName());
			if (BluetoothDevice.BOND_NONE == device.getBondState()) {
				viewHolder.bondState.setText(R.string.unpaired);
	        } else if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
	        	viewHolder.bondState.setText(R.string.paired);
	        } else if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
	        	viewHolder.bondState.setText(R.string.pairing);
	        }
			
			return convertView;
		}
    	
    }
    
    final class ViewHolder{
    	TextView watchName;
    	TextView bondState;
    	
    	public ViewHolder(View v){
			watchName = (TextView) v.findViewById(R.id.text_watch_name);
			bondState = (TextView) v.findViewById(R.id.text_bond_state);
		}
    }

}
