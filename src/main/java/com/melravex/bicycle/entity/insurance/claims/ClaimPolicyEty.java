/*
 * Describes a policy as seen by the claim flow: the device and policy it belongs to, the linked
 * claim, the policy's validity window and flag, and a set of 0/1 flags for how far the loss report
 * has gone. Each field is stored and returned unchanged, with no check that the flags agree with
 * each other or with clmStatus.
 */
package com.melravex.bicycle.entity.insurance.claims;

import java.io.Serializable;

/**
 * @category 理赔 - 保单信息
 */
public class ClaimPolicyEty implements Serializable {
    /**
     * Fixed serial id, so a changed value breaks deserializing earlier streams.
     */
    private static final long serialVersionUID = 1L;
    private int devId;// 设备ID
    private int plcId;//保单ID
    /**
     * Also serves as the loss report id, so one number links the report and the claim.
     */
    private int clmId;//理赔ID  (报失ID)
    private String plcNo;//保单号
    /**
     * These four flags use 0 for no and 1 for yes; a new instance starts with all of them at 0.
     */
    private int claimEnable;//是否已申报理赔 0否 1是
    private int lostReported;//是否已报失 0否 1是
    private int lostLocationUploaded;//是否已上传失车地点 0否 1是
    private int alarmReceiptUploaded;//是否已上传报警回执 0否 1是
    /**
     * The window and policyEffect are stored separately; nothing here derives validity from the
     * times.
     */
    private long effectSTime;//生效开始时间
    private long effectETime;//生效结束时间
    private int policyEffect;//保单是否有效 0否 1是
    private int clmStatus;//理赔状态

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getPlcId() {
        return plcId;
    }

    public void setPlcId(int plcId) {
        this.plcId = plcId;
    }

    public String getPlcNo() {
        return plcNo;
    }

    public void setPlcNo(String plcNo) {
        this.plcNo = plcNo;
    }

    public int getClmId() {
        return clmId;
    }

    public void setClmId(int clmId) {
        this.clmId = clmId;
    }

    public int getClaimEnable() {
        return claimEnable;
    }

    public void setClaimEnable(int claimEnable) {
        this.claimEnable = claimEnable;
    }

    public int getLostReported() {
        return lostReported;
    }

    public void setLostReported(int lostReported) {
        this.lostReported = lostReported;
    }

    public int getLostLocationUploaded() {
        return lostLocationUploaded;
    }

    public void setLostLocationUploaded(int lostLocationUploaded) {
        this.lostLocationUploaded = lostLocationUploaded;
    }

    public int getAlarmReceiptUploaded() {
        return alarmReceiptUploaded;
    }

    public void setAlarmReceiptUploaded(int alarmReceiptUploaded) {
        this.alarmReceiptUploaded = alarmReceiptUploaded;
    }

    public long getEffectSTime() {
        return effectSTime;
    }

    public void setEffectSTime(long effectSTime) {
        this.effectSTime = effectSTime;
    }

    public long getEffectETime() {
        return effectETime;
    }

    public void setEffectETime(long effectETime) {
        this.effectETime = effectETime;
    }

    public int getPolicyEffect() {
        return policyEffect;
    }

    public void setPolicyEffect(int policyEffect) {
        this.policyEffect = policyEffect;
    }

    public int getClmStatus() {
        return clmStatus;
    }

    public void setClmStatus(int clmStatus) {
        this.clmStatus = clmStatus;
    }

    @Override
    public String toString() {
        // The printed form stops at policyEffect and leaves out clmStatus.
        return "ClaimPolicyEty [devId=" + devId + ", plcId=" + plcId + ", clmId=" + clmId + ", plcNo=" + plcNo + ", claimEnable=" + claimEnable
                + ", lostReported=" + lostReported + ", lostLocationUploaded=" + lostLocationUploaded + ", alarmReceiptUploaded=" + alarmReceiptUploaded
                + ", effectSTime=" + effectSTime + ", effectETime=" + effectETime + ", policyEffect=" + policyEffect + "]";
    }

}
