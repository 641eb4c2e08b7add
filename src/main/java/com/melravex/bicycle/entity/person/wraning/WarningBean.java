package com.melravex.bicycle.entity.person.wraning;

/**
 * A device warning: a track alarm (type 1) or a low battery (type 2, param is the level in %).
 */
public class WarningBean {

	public int rmdId;
	public int type;
	public long time;	// ms
	/**
	 * Text even for a battery level, so parse it: "20" is 20%.
	 */
	public String param;
	public Info info;

	/** The device that raised the warning. */
	public static class Info {
		public String deviceName;
		public String imei;
	}
}
