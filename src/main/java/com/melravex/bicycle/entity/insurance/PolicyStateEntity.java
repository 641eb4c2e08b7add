/*
 * Review states of one policy, held as int codes: holder info review, bicycle image review, final
 * evaluation status, and whether payment was made. Each field stays 0 until its setter runs, and
 * the meaning of each code is not defined in this class.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 保单各项审批状态
 */
public class PolicyStateEntity {

	private int holderInfoReviewStatus; //用户信息审批状态
	private int bicycleImgReviewStatus; //车身审批状态
	private int finalEvaStatus; //均价状态
	private int financed; //是否已经打款
	
	public int getHolderInfoReviewStatus() {
		return holderInfoReviewStatus;
	}
	public void setHolderInfoReviewStatus(int holderInfoReviewStatus) {
		this.holderInfoReviewStatus = holderInfoReviewStatus;
	}
	public int getBicycleImgReviewStatus() {
		return bicycleImgReviewStatus;
	}
	public void setBicycleImgReviewStatus(int bicycleImgReviewStatus) {
		this.bicycleImgReviewStatus = bicycleImgReviewStatus;
	}
	public int getFinalEvaStatus() {
		return finalEvaStatus;
	}
	public void setFinalEvaStatus(int finalEvaStatus) {
		this.finalEvaStatus = finalEvaStatus;
	}
	public int getFinanced() {
		return financed;
	}
	public void setFinanced(int financed) {
		this.financed = financed;
	}
}
