package com.melravex.bicycle.entity.person;

/**
 * A device's activation offer: its web page and price.
 */
public class OfferInfo {

	private String offerUrl;
	/**
	 * A double, so amounts like 0.1 are not held exactly; round them when shown.
	 */
	private double offerPrice;	// 元

	public String getOfferUrl() {
		return offerUrl;
	}

	public double getOfferPrice() {
		return offerPrice;
	}
}
