/*
 * Holds a single side-specific instance, created by the callback passed to init and returned by
 * getDefault. DefaultSyncManager sends the bond request through it when opening a link, and
 * SystemTransaction hands it bond requests, bond responses, unbinds and pedometer data.
 */
package cn.solvodor.indroidsync;

import android.content.Context;

import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.transport.BluetoothChannelManager;

import java.util.UUID;

/**
 * The side-specific part of the framework (phone or watch): channel UUIDs and the bond handshake.
 * init asks the callback for the one instance.
 */
public abstract class Enviroment {
	private static Enviroment sDefault;

	protected Context mContext;

	public interface EnviromentCallback {
		Enviroment createEnviroment();
	}

	public Enviroment(Context context) {
		mContext = context;
	}

	public static void init(EnviromentCallback callback) {
		// getDefault returns null until init has run; calling init again replaces the instance.
		sDefault = callback.createEnviroment();
	}

	public static Enviroment getDefault() {
		return sDefault;
	}

	public abstract UUID getUUID(int id, boolean wauuid);

	public abstract void sendBondRequest(BluetoothChannelManager bcm);

	public abstract void sendBondResponse(BluetoothChannelManager bcm, boolean pass);

	public abstract void processBondResponse(boolean b, Projo p);

	public abstract void processBondRequest(BluetoothChannelManager bcm,
			String remoteAddress, String phonenum);

	public abstract boolean isWatch();

	public abstract void processUnbind();

	public abstract void processPedometerData(Projo p);
}
