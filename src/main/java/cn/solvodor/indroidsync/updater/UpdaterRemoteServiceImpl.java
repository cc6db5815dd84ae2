package cn.solvodor.indroidsync.updater;

import cn.solvodor.indroidsync.IRemoteBinder;

/**
 * Turns a binder to the watch's UpdaterRemoteService into its interface. Calls block.
 */
public class UpdaterRemoteServiceImpl {
	public static final String METHOD_GET = "get";

	public static IUpdaterRemoteService asRemoteInterface(final IRemoteBinder binder) {
		return new IUpdaterRemoteService() {
			@Override
			public String get(String key) {
				return binder.transact(METHOD_GET, key);
			}
		};
	}
}
