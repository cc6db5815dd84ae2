/*
 * Callback for refreshing storage sizes, either as six byte totals or as one StorageInfo.
 */
package cn.solvodor.indroidsync.photo;

public interface DetailStorageListener {
	public void refreshStorageSize(long documents, long apks, long archives,
			long photos, long musics, long videos);

	public void refreshStorageSize(StorageInfo storageInfo);
}
