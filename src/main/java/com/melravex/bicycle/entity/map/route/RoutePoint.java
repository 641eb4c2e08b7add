package com.melravex.bicycle.entity.map.route;

/**
 * The location attached to a post.
 */
public class RoutePoint {

	/**
	 * lat and lng are public and written directly; address has only a setter and no getter.
	 */
	public double lat;
	public double lng;
	private String address;

	public void setAddress(String address) {
		this.address = address;
	}
}
