package com.melravex.bicycle.entity.insurance;

/**
 * A policy order and the review state of each purchase step.
 */
public class OrderListEntity {

	private int policyId;
	private int status;	// 0-1 进行中, 2 失效, 3-7 理赔
	private int financed;	// 1 先享后缴
	/**
	 * No codes are noted for this and finalEvaStatus; do not assume bicycleImgReviewStatus's.
	 */
	private int holderInfoReviewStatus;
	private int bicycleImgReviewStatus;	// 0 待审, 1 审核中, 2 驳回, 3 通过
	private int finalEvaStatus;
	/**
	 * The same three values PayDevEty is built from.
	 */
	private int deviceId;
	private String deviceName;
	private String deviceImei;
	private long startTime;	// ms
	private long endTime;	// ms

	public int getPolicyId() {
		return policyId;
	}

	public int getStatus() {
		return status;
	}

	public int getFinanced() {
		return financed;
	}

	public int getHolderInfoReviewStatus() {
		return holderInfoReviewStatus;
	}

	public int getBicycleImgReviewStatus() {
		return bicycleImgReviewStatus;
	}

	public int getFinalEvaStatus() {
		return finalEvaStatus;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceImei() {
		return deviceImei;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
