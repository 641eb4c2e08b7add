package com.melravex.bicycle.entity.insurance;

/**
 * One bike picture of a policy.
 */
public class BikePicEntity {

	private String imgUrl;	// TFS path

	public String getImgUrl() {
		return imgUrl;
	}
}
