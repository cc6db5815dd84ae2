/*
 * Keeps one shared instance that opens the Bluetooth link to the watch and holds its channel
 * manager. open blocks through the RFCOMM connect, wraps the socket in a BluetoothChannel and
 * BluetoothChannelManager, stores it in mCurrent and then starts it; close and sendBondResponse
 * act on whatever mCurrent holds at the moment they run.
 */
package cn.solvodor.indroidsync.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import cn.solvodor.indroidsync.Enviroment;

import java.io.IOException;

/**
 * Opens the one RFCOMM connection to the watch and keeps its BluetoothChannelManager.
 */
public class TransportManager {
	private static final String TAG = "TransportManager";
	private static TransportManager sDefault;

	/**
	 * Volatile because open may run on a worker thread while other threads read it; null while no
	 * link is open or after close.
	 */
	private volatile BluetoothChannelManager mCurrent;

	public static synchronized TransportManager getDefault() {
		if (sDefault == null) {
			sDefault = new TransportManager();
		}
		return sDefault;
	}

	public BluetoothChannelManager getCurrent() {
		return mCurrent;
	}

	/**
	 * Blocks while the connection opens; returns the started manager, or null when it fails.
	 */
	public BluetoothChannelManager open(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			Log.w(TAG, "bluetooth is off");
			return null;
		}
		Enviroment env = Enviroment.getDefault();
		try {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			// The service UUID depends on which side this process runs on, through isWatch.
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(env
					.getUUID(1, !env.isWatch()));
			// An active discovery scan slows an RFCOMM connect, so it is stopped first.
			adapter.cancelDiscovery();
			socket.connect();
			BluetoothChannelManager bcm = new BluetoothChannelManager(new BluetoothChannel(socket));
			mCurrent = bcm;
			bcm.start();
			return bcm;
		} catch (IOException e) {
			Log.w(TAG, "connect to " + address + " failed: " + e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "bad address " + address);
		}
		return null;
	}

	public void close() {
		BluetoothChannelManager bcm = mCurrent;
		mCurrent = null;
		if (bcm != null) {
			bcm.close();
		}
	}

	public void sendBondResponse(boolean pass) {
		BluetoothChannelManager bcm = mCurrent;
		if (bcm != null) {
			Enviroment.getDefault().sendBondResponse(bcm, pass);
		}
	}
}
