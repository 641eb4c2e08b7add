package com.melravex.bicycle.entity.person.ter;

/**
 * A located point of a device, cached in the dev_locs table (field names are its
 * columns).
 */
public class DevLoc {

	/**
	 * Field names are the dev_locs columns, so renaming a field needs the matching column change.
	 */
	private String devId;
	private double lat;
	private double lng;
	private float speed;
	private float direct;
	private long time;	// ms

	public String getDevId() {
		return devId;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public float getSpeed() {
		return speed;
	}

	public float getDirect() {
		return direct;
	}

	public long getTime() {
		return time;
	}
}
