package com.baidu.mapapi.radar;

/**
 * RadarConstants 位置访问SDK常量类
 */
public class RadarConstants {
	/**
	 * Must equal the base SDK version string, or class loading of RadarSearchManager throws.
	 */
	public static final String version = "4_0_0";
	public static final String moduleName = "baidumapapi_radar";
	public static final String libraryName = "BaiduMapSDK_radar_v4_0_0";

	/**
	 * 返回SDK版本号
	 * 
	 * @return 版本号信息
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * 返回模块名称
	 * 
	 * @return 模块名称
	 */
	public static String getModuleName() {
		return moduleName;
	}

	/**
	 * 返回库名称
	 * 
	 * @return 库名称
	 */
	public static String getLibraryName() {
		return libraryName;
	}
}
