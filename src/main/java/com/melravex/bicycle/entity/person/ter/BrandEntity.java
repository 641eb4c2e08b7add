/*
 * A bike brand with an id and two names, all set by the constructor; only brandNameZh can be
 * changed afterwards, while the id and brandNameEn stay as built.
 */
package com.melravex.bicycle.entity.person.ter;

/**
 * A bike brand.
 */
public class BrandEntity {

	private int brandId;
	private String brandNameZh;
	private String brandNameEn;

	public BrandEntity(int brandId, String brandNameZh, String brandNameEn) {
		this.brandId = brandId;
		this.brandNameZh = brandNameZh;
		this.brandNameEn = brandNameEn;
	}

	public int getBrandId() {
		return brandId;
	}

	public String getBrandNameZh() {
		return brandNameZh;
	}

	public void setBrandNameZh(String brandNameZh) {
		this.brandNameZh = brandNameZh;
	}

	public String getBrandNameEn() {
		return brandNameEn;
	}
}
