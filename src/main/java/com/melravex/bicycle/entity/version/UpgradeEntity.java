package com.melravex.bicycle.entity.version;

import java.io.Serializable;

/**
 * The latest app version offered by the server and how to get it.
 */
public class UpgradeEntity implements Serializable {

	/**
	 * Keep serialVersionUID and the field types unchanged so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private String versionName;
	private String description;
	private int isForceUpgrade;		// 1 强制升级
	private int isEnd;				// 1 已过强制升级期限
	private long forceUpgradeTime;	// ms
	private String uploadUrl;		// APK 下载地址
	/**
	 * An int of bytes, e.g. 5242880 is 5 MB; sizes up to about 2 GB fit.
	 */
	private int versionSize;		// bytes

	public String getVersionName() {
		return versionName;
	}

	/** The version name, under the name the download service uses. */
	public String getVer() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	public int getIsForceUpgrade() {
		return isForceUpgrade;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public long getForceUpgradeTime() {
		return forceUpgradeTime;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public int getVersionSize() {
		return versionSize;
	}
}
