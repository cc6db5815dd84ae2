package cn.solvodor.indroidsync;

import android.content.Context;

import java.util.HashMap;

/**
 * Base of every sync module. Registered with DefaultSyncManager under its name, it makes one
 * Transaction per batch the peer sends it and hears of link and feature changes on the main
 * thread.
 */
public abstract class Module {
	private final String mName;
	private final HashMap<String, IRemoteBinder> mRemoteServices = new HashMap<String, IRemoteBinder>();

	public Module(String name) {
		this(name, null);
	}

	public Module(String name, String[] features) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Called by registModule with the application context.
	 */
	protected void onCreate(Context context) {
	}

	protected abstract Transaction createTransaction();

	public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
		return null;
	}

	public void onConnectivityStateChange(boolean connected) {
	}

	public void onFeatureStateChange(String feature, boolean on) {
	}

	public void syncData() {
	}

	protected void registRemoteService(String serviceName, IRemoteBinder binder) {
		mRemoteServices.put(serviceName, binder);
	}

	public IRemoteBinder getRemoteService(String serviceName) {
		return mRemoteServices.get(serviceName);
	}
}
