/*
 * Supplies fresh upload info to RadarSearchHandler on every periodic tick.
 */
package com.baidu.mapapi.radar;

public interface RadarUploadInfoProvider {

	/**
	 * 获取上传的信息地理位置信息
	 * 
	 * @return 当前的地理位置信息及附在位置上的自定义信息
	 */
	public RadarUploadInfo getUploadInfo();
}
