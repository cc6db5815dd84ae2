package cn.solvodor.indroidsync;

/**
 * Calls the same-named service in the peer's same-named module through the link.
 */
public class RemoteBinderImpl implements IRemoteBinder {
	private final String mModule;
	private final String mService;

	public RemoteBinderImpl(String module, String service) {
		mModule = module;
		mService = service;
	}

	@Override
	public String transact(String method, String arg) {
		return DefaultSyncManager.getDefault().callRemote(mModule, mService,
				method, arg);
	}
}
