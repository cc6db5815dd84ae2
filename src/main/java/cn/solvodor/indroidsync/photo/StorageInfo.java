/*
 * Holds six per-category size totals as long fields, set together through the six-argument
 * constructor or one at a time through setters. Each setter turns a negative total into zero,
 * while the constructor stores its values as passed.
 */
package cn.solvodor.indroidsync.photo;

public class StorageInfo {

	private long documentsSize; //文档总大小
	private long apksSize; //安装程序总大小
	private long archivesSize; //压缩文件总大小
	private long photosSize; //照片总大小
	private long videosSize; //视频总大小
	private long musicsSize; //音乐总大小
	
	/**
	 * Arguments run documents, apks, archives, photos, videos, musics; videos come before musics
	 * here, so swapped arguments compile silently.
	 */
	public StorageInfo(long documentsSize, long apksSize,
			long archivesSize, long photosSize, long videosSize,
			long musicsSize) {
		super();
		this.documentsSize = documentsSize;
		this.apksSize = apksSize;
		this.archivesSize = archivesSize;
		this.photosSize = photosSize;
		this.videosSize = videosSize;
		this.musicsSize = musicsSize;
	}

	/**
	 * All totals start at 0L.
	 */
	public StorageInfo() {
	}

	public long getDocumentsSize() {
		return documentsSize;
	}

	/**
	 * Negative input becomes 0, so setDocumentsSize(-1024) stores 0; long fields hold totals past
	 * the int limit.
	 */
	public void setDocumentsSize(long documentsSize) {
		this.documentsSize = documentsSize;
		if(this.documentsSize<0){
			this.documentsSize = 0;
		}
	}

	public long getApksSize() {
		return apksSize;
	}

	public void setApksSize(long apksSize) {
		this.apksSize = apksSize;
		if(this.apksSize<0){
			this.apksSize = 0;
		}
	}

	public long getArchivesSize() {
		return archivesSize;
	}

	public void setArchivesSize(long archivesSize) {
		this.archivesSize = archivesSize;
		if(this.archivesSize<0){
			this.archivesSize = 0;
		}
	}

	public long getPhotosSize() {
		return photosSize;
	}

	public void setPhotosSize(long photosSize) {
		this.photosSize = photosSize;
		if(this.photosSize<0){
			this.photosSize = 0;
		}
	}

	public long getVideosSize() {
		return videosSize;
	}

	public void setVideosSize(long videosSize) {
		this.videosSize = videosSize;
		if(this.videosSize<0){
			this.videosSize = 0;
		}
	}

	public long getMusicsSize() {
		return musicsSize;
	}

	public void setMusicsSize(long musicsSize) {
		this.musicsSize = musicsSize;
		if(this.musicsSize<0){
			this.musicsSize = 0;
		}
	}
	
}
