/*
 * Carries the figures behind a claim amount: the appraised value, the depreciation and excess
 * rates, the resulting amount and a text explanation. They are held as mutable fields, with no
 * logic of their own.
 */
package com.melravex.bicycle.entity.insurance.claims;

/**
 * @category 理赔计算说明信息
 */
public class ClaimAlgDescEty {

    private int evaluateValue;//评估价值
    /**
     * Kept as a fraction, as the claimValue formula expects; no range check is made here.
     */
    private float rateOfDepreciation;//折旧率
    private float rateOfExcess;//免赔率
    /**
     * Nothing in this class derives this value, so whoever sets it keeps it in line with the
     * formula, for example 1000 × (1 − 0.2) × (1 − 0.1) = 720.
     */
    private int claimValue;//赔偿金额=评估价值*（1-折旧率）*（1-免赔率）
    private String claimAlgDesc;//赔偿金额计算说明

    private long policyCreateTime;//投保时间

    public int getEvaluateValue() {
        return evaluateValue;
    }

    public void setEvaluateValue(int estimateValue) {
        this.evaluateValue = estimateValue;
    }

    public float getRateOfDepreciation() {
        return rateOfDepreciation;
    }

    public void setRateOfDepreciation(float depreciation) {
        this.rateOfDepreciation = depreciation;
    }

    public float getRateOfExcess() {
        return rateOfExcess;
    }

    public void setRateOfExcess(float excess) {
        this.rateOfExcess = excess;
    }

    public int getClaimValue() {
        return claimValue;
    }

    public void setClaimValue(int claimValue) {
        this.claimValue = claimValue;
    }

    public String getClaimAlgDesc() {
        return claimAlgDesc;
    }

    public void setClaimAlgDesc(String claimAlgDesc) {
        this.claimAlgDesc = claimAlgDesc;
    }

    @Override
    public String toString() {
        return "ClaimAlgDescEty [evaluateValue=" + evaluateValue + ", rateOfDepreciation=" + rateOfDepreciation + ", rateOfExcess=" + rateOfExcess
                + ", claimValue=" + claimValue + ", claimAlgDesc=" + claimAlgDesc + ", policyCreateTime=" + policyCreateTime + "]";
    }

}
