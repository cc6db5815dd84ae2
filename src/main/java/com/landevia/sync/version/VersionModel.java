package com.landevia.sync.version;

/**
 * The newest version the update server offers for this app.
 */
public class VersionModel {
	private int versionCode;
	private String versionName;
	private String description;
	private String url;

	public VersionModel(int versionCode, String versionName, String description, String url) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.description = description;
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	/** Where the APK is downloaded from. */
	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "versionCode:" + versionCode + ", versionName:" + versionName + ", url:" + url;
	}
}
