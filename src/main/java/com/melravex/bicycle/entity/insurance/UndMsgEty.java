package com.melravex.bicycle.entity.insurance;

/**
 * The insured details printed on the policy confirmation letter.
 */
public class UndMsgEty {

	private String policyNO;	// 保单号
	private String name;	// 车主
	private String brand;	// 品牌
	private String imei;
	/**
	 * Dates are strings here, not the millisecond longs PolicyListEty uses.
	 */
	private String startDate;
	private String endDate;

	public String getPolicyNO() {
		return policyNO;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getImei() {
		return imei;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
