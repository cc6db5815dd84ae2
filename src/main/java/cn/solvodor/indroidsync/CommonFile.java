/*
 * Base for file-transfer modules: it stores the module name and the context given to onCreate,
 * registers a remote channel-manager binder under that module name, and creates a
 * SystemTransaction. Subclasses override getPath and getFileChannelCallBack.
 */
package cn.solvodor.indroidsync;

import android.content.Context;
import android.util.Log;

public class CommonFile extends Module {
	private static final String TAG = "COMMONFILE";
	private static final boolean V = true;
	private String mModule;
	protected Context mContext;
	public static final String ACTION_FILE_SEND_COMPLETE = "cn.solvodor.indroidsync.ACTION_FILE_SEND_COMPLETE";

	public CommonFile(String module) {
		super(module);
		mModule = module;
	}

	/**
	 * The base module reports an empty path; subclasses return their own directory.
	 */
	public String getPath() {
		return "";
	}

	@Override
	protected void onCreate(Context context) {
		Log.d(TAG, "SystemModule created.");
		// mContext stays null until onCreate runs, so subclass callbacks that broadcast or toast
		// need onCreate to have run first.
		mContext = context;
		registRemoteService("RemoteChannelManagerService", new RemoteBinderImpl(
				mModule, "RemoteChannelManagerService"));
	}

	@Override
	protected Transaction createTransaction() {
		return new SystemTransaction();
	}

}
