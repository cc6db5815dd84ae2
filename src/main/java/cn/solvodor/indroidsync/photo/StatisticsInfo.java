/*
 * Holds nine per-category item counts as plain int fields, filled all at once through the
 * nine-argument constructor or one at a time through setters. Most setters turn a negative value
 * into zero. The constructor and setDownloadCount store what they are given, so a negative count
 * can still enter through those two.
 */
package cn.solvodor.indroidsync.photo;

public class StatisticsInfo {

	private int documentsCount; // 文档总数
	private int apksCount; // 安装程序总数
	private int archivesCount; // 压缩文件总数
	private int photoCount; // 照片总数
	private int musicCount; // 音乐总数
	private int videoCount; // 视频总数
	private int appsCount; // 应用程序总数
	private int downloadCount; // 下载总数
	private int favoritesCount;
	
	/**
	 * Argument order follows the field order above, ending with downloadCount then favoritesCount;
	 * every value is stored as passed, so -1 stays -1 here.
	 */
	public StatisticsInfo(int documentsCount, int apksCount,
			int archivesCount, int photoCount, int musicCount,
			int videoCount, int appsCount, int downloadCount,int favoritesCount) {
		super();
		this.documentsCount = documentsCount;
		this.apksCount = apksCount;
		this.archivesCount = archivesCount;
		this.photoCount = photoCount;
		this.musicCount = musicCount;
		this.videoCount = videoCount;
		this.appsCount = appsCount;
		this.downloadCount = downloadCount;
		this.favoritesCount = favoritesCount;
	}

	/**
	 * Leaves every count at 0, the int default, until setters run.
	 */
	public StatisticsInfo() {
	}

	public int getDocumentsCount() {
		return documentsCount;
	}

	/**
	 * Stores the value first, then replaces a negative result with 0: setDocumentsCount(-3) leaves
	 * 0, setDocumentsCount(5) leaves 5; the other clamping setters follow the same two steps.
	 */
	public void setDocumentsCount(int documentsCount) {
		this.documentsCount = documentsCount;
		if(this.documentsCount<0){
			this.documentsCount = 0;
		}
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	/**
	 * Unlike the neighbouring setters, stores the value unchanged, negatives included.
	 */
	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getApksCount() {
		return apksCount;
	}

	public void setApksCount(int apksCount) {
		this.apksCount = apksCount;
		if(this.apksCount<0){
			this.apksCount = 0;
		}
	}

	public int getArchivesCount() {
		return archivesCount;
	}

	public void setArchivesCount(int archivesCount) {
		this.archivesCount = archivesCount;
		if(this.archivesCount<0){
			this.archivesCount = 0;
		}
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
		if(this.photoCount<0){
			this.photoCount = 0;
		}
	}

	public int getMusicCount() {
		return musicCount;
	}

	public void setMusicCount(int musicCount) {
		this.musicCount = musicCount;
		if(this.musicCount<0){
			this.musicCount = 0;
		}
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
		if(this.videoCount<0){
			this.videoCount = 0;
		}
	}

	public int getAppsCount() {
		return appsCount;
	}

	public void setAppsCount(int appsCount) {
		this.appsCount = appsCount;
		if(this.appsCount<0){
			this.appsCount = 0;
		}
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
		if(this.favoritesCount<0){
			this.favoritesCount = 0;
		}
	}
	
}
