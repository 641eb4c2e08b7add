package com.melravex.bicycle.entity.insurance;

/**
 * A policy in the user's policy list.
 */
public class PolicyListEty {

	private int policyId;
	private int plcStatus;	// 1 生效, 2 失效, 3 理赔成功
	private String policyNO;	// 保单号
	private long startTime;	// ms
	private long endTime;	// ms
	/**
	 * Only 0 is noted; an absent type reads as 0, the anti-theft type.
	 */
	private int type;	// 0 防盗险

	public int getPolicyId() {
		return policyId;
	}

	public int getPlcStatus() {
		return plcStatus;
	}

	public String getPolicyNO() {
		return policyNO;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getType() {
		return type;
	}
}
