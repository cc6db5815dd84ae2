/*
 * Mutable holder for one image bucket's id, photo count, folder, real and display names and check
 * flag, filled through setters. Its natural order compares display names without regard to case.
 */
package cn.solvodor.indroidsync.photo;

import java.io.File;

/**
 * One image bucket of the media store: its id, folder, photo count and names. Sorted by display
 * name, ignoring case.
 */
public class PhotoFolderInfo implements Comparable<PhotoFolderInfo> {
	private int bucketId;
	private int bucketCount;
	private File bucketFile;
	private String bucketRealName;
	private String bucketDisplayName;
	private boolean checked;

	public int getBucketId() {
		return bucketId;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}

	public int getBucketCount() {
		return bucketCount;
	}

	public void setBucketCount(int bucketCount) {
		this.bucketCount = bucketCount;
	}

	public File getBucketFile() {
		return bucketFile;
	}

	public void setBucketFile(File bucketFile) {
		this.bucketFile = bucketFile;
	}

	public void setBucketRealName(String bucketRealName) {
		this.bucketRealName = bucketRealName;
	}

	public String getBucketDisplayName() {
		return bucketDisplayName;
	}

	public void setBucketDisplayName(String bucketDisplayName) {
		this.bucketDisplayName = bucketDisplayName;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int compareTo(PhotoFolderInfo another) {
		// A null display name counts as the empty string, so unnamed buckets sort ahead of all
		// named ones and compareTo never calls a method on a null name.
		String name = bucketDisplayName == null ? "" : bucketDisplayName;
		String other = another.bucketDisplayName == null ? "" : another.bucketDisplayName;
		return name.compareToIgnoreCase(other);
	}
}
