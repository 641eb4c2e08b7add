package com.melravex.bicycle.entity.map.route;

/**
 * A point picked on a route: start (type 0), via point (1) or end (2), numbered by seq
 * in route order.
 */
public class LocPoint {

	private double lat;
	private double lng;
	private String address;
	private int seq;	// 序号
	/**
	 * seq runs through start, via points and end alike, in route order.
	 */
	private int type;	// 0 起点, 1 途经点, 2 终点

	/**
	 * For building a point field by field with the setters.
	 */
	public LocPoint() {
	}

	public LocPoint(double lat, double lng, String address, int seq, int type) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
		this.seq = seq;
		this.type = type;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
