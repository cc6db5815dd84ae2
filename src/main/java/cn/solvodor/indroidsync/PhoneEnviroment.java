/*
 * Implements the phone side of the environment: it answers the pairing handshake, builds outgoing
 * handshake messages and reads incoming ones. Each outgoing message is a ProjoList whose control
 * comes from a SYSTEM Config and whose data list holds one CmdProjo carrying address, version and
 * identity fields, sent through the given BluetoothChannelManager. An incoming bond response sets
 * the remote protocol version on DefaultSyncManager and is rebroadcast as a verify-result intent.
 * Incoming bond requests are always accepted, and isWatch reports false.
 */
package cn.solvodor.indroidsync;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoList;
import cn.solvodor.indroidsync.data.SystemCmds;
import cn.solvodor.indroidsync.transport.BluetoothChannel;
import cn.solvodor.indroidsync.transport.BluetoothChannelManager;
import cn.solvodor.indroidsync.transport.TransportManager;

import com.landevia.sync.activation.cfg.ActivationConfig;

import java.util.ArrayList;
import java.util.UUID;

public class PhoneEnviroment extends Enviroment {

	public PhoneEnviroment(Context ctx) {
		super(ctx);
	}

	@Override
	public UUID getUUID(int id, boolean wauuid) {
		UUID uuid = null;
		switch (id) {
		case 1:
			uuid = wauuid ? BluetoothChannel.W_CUSTOM_UUID
					: BluetoothChannel.CUSTOM_UUID;
			break;
		case 2:
			uuid = wauuid ? BluetoothChannel.W_SERVICE_UUID
					: BluetoothChannel.SERVICE_UUID;
			break;
		default:
			break;
		}
		return uuid;
	}

	@Override
	public void sendBondRequest(BluetoothChannelManager mBCM) {
		// The bond request payload holds the local Bluetooth adapter address, the activated phone
		// number and PROTOCOL_VERSION, wrapped with the SYSTEM control.
		Config pConfig = new Config("SYSTEM");
		Projo p = new CmdProjo(SystemCmds.ADDRESS_REQUEST);
		String remoteAddress = BluetoothAdapter.getDefaultAdapter()
				.getAddress();
		p.put("col_address", remoteAddress);
		p.put("col_phonenum", ActivationConfig.getPhoneNumber(mContext));
		p.put("col_version", PROTOCOL_VERSION);
		ProjoList list = new ProjoList();
		list.put(ProjoList.ProjoListColumn.control, pConfig.getControl());
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(p);
		list.put(ProjoList.ProjoListColumn.datas, datas);

		mBCM.send(list, false);
	}

	@Override
	public void sendBondResponse(BluetoothChannelManager mBCM, boolean res) {
		Log.d("Sync", "###########Phone:  sendBondResponse------------ to watch "
				+ res);
		Config pConfig = new Config("SYSTEM");
		// col_pass carries the accept or reject decision, and the stored watch SN and the local
		// adapter address travel with it.
		Projo p = new CmdProjo(SystemCmds.ADDRESS_RESPONSE);
		p.put("col_pass", res);
		p.put("col_version", PROTOCOL_VERSION);

		String watchedWSN = ActivationConfig.getWatchSN(mContext);
		p.put("col_sn", watchedWSN);
		String remoteAddress = BluetoothAdapter.getDefaultAdapter()
				.getAddress();
		p.put("col_address", remoteAddress);
		ProjoList list = new ProjoList();
		list.put(ProjoList.ProjoListColumn.control, pConfig.getControl());
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(p);
		list.put(ProjoList.ProjoListColumn.datas, datas);
		mBCM.send(list, false);
	}

	@Override
	public void processBondResponse(boolean bool, Projo p) {
		Log.d("Sync", "-------------processBondResponse----" + p);
		
		if (p != null) {
			// col_version must be present and an Integer, because the cast and unboxing to int
			// throw otherwise; the other fields may be null and pass through as null extras.
			Boolean res = (Boolean) p.get("col_pass");
			String remoteaddress = (String) p.get("col_address");
			String SN = (String) p.get("col_sn");
			int version = (Integer) p.get("col_version");
			DefaultSyncManager.getDefault().setRemoteSyncVersion(version);
			Intent intent = new Intent();
			intent.setAction("receiver.action.ACTION_VERIFY_RESULT");
			intent.putExtra("res", res);
			intent.putExtra("remote_address", remoteaddress);
			intent.putExtra("watch_sn", SN);
			mContext.sendBroadcast(intent);
			Log.d("Sync", "\n==========phoneEnvironment version:" + version
					+ " =======\n");
		}
	}

	@Override
	public void processBondRequest(BluetoothChannelManager mBCM,
			String remoteAddress, String phonenum) {
		TransportManager tm = TransportManager.getDefault();
		Log.d("Sync", "##### phone: get bond request from watch always true");
		// Replies through TransportManager rather than the mBCM argument, and remoteAddress and
		// phonenum are not checked.
		tm.sendBondResponse(true);

	}

	@Override
	public boolean isWatch() {
		return false;
	}

	@Override
	public void processUnbind() {
		Log.d("Sync", "### get processUnbind in phone side");

	}
	
	/**
	 * Sent as col_version in both handshake messages.
	 */
	public static final int PROTOCOL_VERSION = 5;
	
	private Dialog mDialog;

	@Override
	public void processPedometerData(Projo projo) {
		Log.d("Sync2", "phone processPedometerData");
		// Each value is cast to a fixed type, so a missing numeric field or a field of another
		// type throws; the values are only logged.
		String sex = (String)projo.get("col_pedometer_sex");
		String height = (String)projo.get("col_pedometer_height");
		String weight = (String)projo.get("col_pedometer_weight");
		int stepsTotal = (Integer)projo.get("col_pedometer_steps_total"); 
		float calories = (Float)projo.get("col_pedometer_calories");
		float distance = (Float)projo.get("col_pedometer_destance");
		int metrics = (Integer)projo.get("col_pedometer_metrics");
		int dailyGoal = (Integer)projo.get("col_pedometer_daily_goal");

		Log.d("Sync2", "phone - sex:" + sex + ", height:" + height + ", weight:" + weight + ", stepsTotal:" + stepsTotal+ ", calories:" + calories
				+ ", distance:" + distance + ", metrics:" + metrics + ", dailyGoal:" + dailyGoal);
	}
}
