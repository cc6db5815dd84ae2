/*
 * A module named UPDATER that, when created, registers a RemoteBinderImpl for its
 * UpdaterRemoteService; its transactions are plain Transaction objects.
 */
package cn.solvodor.indroidsync.updater;

import android.content.Context;

import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.RemoteBinderImpl;
import cn.solvodor.indroidsync.Transaction;

/**
 * Reaches the watch's updater: its UpdaterRemoteService answers version and profile questions.
 */
public class UpdaterModule extends Module {
	public static final String NAME = "UPDATER";
	public static final String SERVICE = "UpdaterRemoteService";

	public UpdaterModule() {
		super(NAME);
	}

	@Override
	protected void onCreate(Context context) {
		registRemoteService(SERVICE, new RemoteBinderImpl(NAME, SERVICE));
	}

	@Override
	protected Transaction createTransaction() {
		return new Transaction();
	}
}
