package cn.solvodor.indroidsync.updater;

/**
 * The watch's updater service: get(key) answers currentVersion, nickname and birthday, and
 * "key error" for a key it does not know.
 */
public interface IUpdaterRemoteService {
	String get(String key);
}
