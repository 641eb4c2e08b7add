/*
 * Bundles the extra evidence for a claim on one device and policy: an alarm receipt image with its
 * upload time, a photo of where the bicycle was lost, and the id and time of the latest reported
 * position. It is not Serializable and only stores what is set.
 */
package com.melravex.bicycle.entity.insurance.claims;

/**
 * @category 理赔证据补充数据
 */
public class EvidenceEntity {

    private int devId;//设备ID
    private int plcId;//保单ID
    /**
     * The Base64 text is kept as a String. The field is spelled alarmReceiptImg here but
     * alarmRecieptImg in ClaimDetailEty and AlarmReceiptEty, so mapping between them by name needs
     * care.
     */
    private String alarmReceiptImg;//报警回执Base64图片
    private long alarmTime;//报警回执上传时间
    private long latestReportTime;//数据最新上报时间
    private int latestLocId;//定位数据最新的上报ID
    private String lostLocImg;//失车地点Base64图片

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

    public String getAlarmReceiptImg() {
        return alarmReceiptImg;
    }

    public void setAlarmReceiptImg(String alarmReceiptImg) {
        this.alarmReceiptImg = alarmReceiptImg;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public long getLatestReportTime() {
        return latestReportTime;
    }

    public void setLatestReportTime(long latestReportTime) {
        this.latestReportTime = latestReportTime;
    }

    public int getLatestLocId() {
        return latestLocId;
    }

    public void setLatestLocId(int latestLocId) {
        this.latestLocId = latestLocId;
    }

    public String getLostLocImg() {
        return lostLocImg;
    }

    public void setLostLocImg(String lostLocImg) {
        this.lostLocImg = lostLocImg;
    }

    @Override
    public String toString() {
        // Both Base64 images go into the output in full.
        return "EvidenceEntity [devId=" + devId + ", plcId=" + plcId + ", alarmReceiptImg=" + alarmReceiptImg + ", alarmTime=" + alarmTime
                + ", latestReportTime=" + latestReportTime + ", latestLocId=" + latestLocId + ", lostLocImg=" + lostLocImg + "]";
    }

}
