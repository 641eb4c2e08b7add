package com.melravex.bicycle.entity.insurance.claims;

/**
 * The payout of a completed claim.
 */
public class CompletePayEty {

	/**
	 * Whole yuan in an int; no fractional amount fits.
	 */
	private int money;	// 元
	private long ackTime;	// ms
	private String outletName;	// 网点名称

	public int getMoney() {
		return money;
	}

	public long getAckTime() {
		return ackTime;
	}

	public String getOutletName() {
		return outletName;
	}
}
