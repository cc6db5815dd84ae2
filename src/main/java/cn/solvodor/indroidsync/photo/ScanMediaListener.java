/*
 * Callbacks that report storage totals and per-type sizes, file counts by category and grid
 * statistics, and that hide a progress bar; implementers decide how to display them.
 */
package cn.solvodor.indroidsync.photo;

public interface ScanMediaListener {
	public void refreshStorageSize(long total,long used,long free,long imageSize,long videoSize,long otherSize);
	public void refreshStorageSize(StorageInfo storageInfo);
	public void refreshGridCount(StatisticsInfo statisticsInfo);
	public void refreshSorageCount(int selected, int total, int imageCount, int videoCount, int audio_count,int document_count, int otherCount,int apk_count, int zip_count);
	public void hiddenProgressBar();
}
