package com.melravex.bicycle.entity;

/**
 * The device's last located position, with the city and the address that the
 * location service resolved for it.
 */
public class Position {

	/**
	 * A new Position has lat, lng and time 0 until the setters run.
	 */
	private double lat;	// 纬度
	private double lng;	// 经度
	private String city;	// 城市
	/**
	 * Null until set; either address may be missing.
	 */
	private String fuzzyAddress;	// 粗略地址
	private String address;	// 详细地址
	private long time;	// 定位时间(ms)

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getFuzzyAddress() {
		return fuzzyAddress;
	}

	public void setFuzzyAddress(String fuzzyAddress) {
		this.fuzzyAddress = fuzzyAddress;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
