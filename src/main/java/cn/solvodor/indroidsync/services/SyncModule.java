package cn.solvodor.indroidsync.services;

import android.content.Context;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.data.Projo;

import java.util.ArrayList;

/**
 * A module that talks in SyncData. Its constructor registers it with DefaultSyncManager under
 * name, so the object SyncApp makes from res/xml/modules needs no other reference.
 */
public abstract class SyncModule {
	private final String mName;

	public SyncModule(String name, Context context) {
		mName = name;
		DefaultSyncManager.getDefault().registModule(new Module(name) {
			@Override
			protected void onCreate(Context ctx) {
				SyncModule.this.onCreate();
			}

			@Override
			protected Transaction createTransaction() {
				return new Transaction() {
					@Override
					public void onStart(ArrayList<Projo> datas) {
						if (datas == null) {
							return;
						}
						for (Projo p : datas) {
							if (p instanceof SyncData) {
								onRetrive((SyncData) p);
							}
						}
					}
				};
			}

			@Override
			public DefaultSyncManager.OnFileChannelCallBack getFileChannelCallBack() {
				return new DefaultSyncManager.OnFileChannelCallBack() {
					@Override
					public void onSendComplete(String name, boolean success) {
						onFileSendComplete(name, success);
					}

					@Override
					public void onRetriveComplete(String path, boolean success) {
						onFileRetriveComplete(path, success);
					}
				};
			}
		});
	}

	/** Called once the module is registered. */
	protected void onCreate() {
	}

	/** A SyncData from the peer module, on the main thread. */
	protected abstract void onRetrive(SyncData data);

	protected void onFileSendComplete(String name, boolean success) {
	}

	protected void onFileRetriveComplete(String path, boolean success) {
	}

	/** Sends data to the peer module of the same name; false when there is no link. */
	public boolean send(SyncData data) {
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(data);
		return DefaultSyncManager.getDefault().request(new Config(mName), datas) == 0;
	}
}
