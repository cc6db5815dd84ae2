/*
 * Mutable record pairing a thumbnail id and its data string with an image id and its data string,
 * plus an update time held as text. Setters store values unchanged, with no null or range checks.
 */
package cn.solvodor.indroidsync.photo;

public class ThumbnailEntity {

	private int thumbnailId;
	private int imageId;
	private String thumbnailData;
	private String imageData;
	/**
	 * Kept as a String, so no date parsing or ordering happens here.
	 */
	private String updateTime;
	
	public int getThumbnailId() {
		return thumbnailId;
	}
	public void setThumbnailId(int thumbnailId) {
		this.thumbnailId = thumbnailId;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public String getThumbnailData() {
		return thumbnailData;
	}
	public void setThumbnailData(String thumbnailData) {
		this.thumbnailData = thumbnailData;
	}
	public String getImageData() {
		return imageData;
	}
	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
}
