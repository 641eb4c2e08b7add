package com.melravex.bicycle.entity.person.bill;

/**
 * The amounts offered for a device payment.
 */
public class DepositPresentRegulationListBean {

	/** One amount. */
	public static class ResultBean {

		/**
		 * A double, so values like 0.1 are not held exactly; round them when shown.
		 */
		private double amount;	// 元

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}
	}
}
