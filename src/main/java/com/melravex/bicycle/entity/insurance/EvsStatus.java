/*
 * Evaluation status record: an int status code, evaluation and current times as longs, and the
 * final evaluated and financed amounts as doubles, all behind getters and setters.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 评估状态
 */
public class EvsStatus {

	private int evaStatus;
	private long evaTime;
	private long currTime;
	private double finalEvaValue;
	private double financedValue;

	public EvsStatus() {

	}

	/**
	 * This constructor leaves evaTime and currTime at 0; they are set only through their setters.
	 */
	public EvsStatus(int evaStatus, double finalEvaValue, double financedValue) {
		this.evaStatus = evaStatus;
		this.finalEvaValue = finalEvaValue;
		this.financedValue = financedValue;
	}

	public int getEvaStatus() {
		return evaStatus;
	}

	public void setEvaStatus(int evaStatus) {
		this.evaStatus = evaStatus;
	}

	public long getEvaTime() {
		return evaTime;
	}

	public void setEvaTime(long evaTime) {
		this.evaTime = evaTime;
	}

	public long getCurrTime() {
		return currTime;
	}

	public void setCurrTime(long currTime) {
		this.currTime = currTime;
	}

	public double getFinalEvaValue() {
		return finalEvaValue;
	}

	public void setFinalEvaValue(double finalEvaValue) {
		this.finalEvaValue = finalEvaValue;
	}

	public double getFinancedValue() {
		return financedValue;
	}

	public void setFinancedValue(double financedValue) {
		this.financedValue = financedValue;
	}

}
