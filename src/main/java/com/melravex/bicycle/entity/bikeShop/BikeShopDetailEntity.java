/*
 * Plain holder of a shop-detail reply: a success flag wrapping Result (shop text and photos) and
 * LocationBean (coordinates); with only getters, unfilled fields read as null, false or 0.0.
 */
package com.melravex.bicycle.entity.bikeShop;

import java.util.ArrayList;

/**
 * The whole reply of a shop's detail query: the success flag and the shop.
 */
public class BikeShopDetailEntity {

	private boolean success;
	/**
	 * Stays null unless filled, so check both isSuccess and null before reading the shop.
	 */
	private Result result;

	public boolean isSuccess() {
		return success;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {

		private String storeName;	// 店铺名称
		private String workTime;	// 营业时间
		private String address;		// 店铺地址
		private String telephone;	// 电话
		private String description;	// 店铺介绍
		/**
		 * The getter hands back this list itself, not a copy, so a caller's edits change the
		 * entity.
		 */
		private ArrayList<String> descImages;	// 店铺照片
		private LocationBean location;	// 店铺位置

		public String getStoreName() {
			return storeName;
		}

		public String getWorkTime() {
			return workTime;
		}

		public String getAddress() {
			return address;
		}

		public String getTelephone() {
			return telephone;
		}

		public String getDescription() {
			return description;
		}

		public ArrayList<String> getDescImages() {
			return descImages;
		}

		public LocationBean getLocation() {
			return location;
		}
	}

	public static class LocationBean {

		/**
		 * An unset coordinate reads 0.0, which is indistinguishable from a real position at zero.
		 */
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
