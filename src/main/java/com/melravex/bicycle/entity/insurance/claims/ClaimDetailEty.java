/*
 * Gathers what is known about one claim: when the loss was reported, where the bicycle was lost as
 * both a photo and coordinates, the device's last fix, the alarm receipt, and the current status
 * with its message, remaining time and payout. It is Serializable and copies each value in or out
 * through a getter and setter pair, with no validation. Its last six fields share names and types
 * with ClaimsStateEty.
 */
package com.melravex.bicycle.entity.insurance.claims;

import java.io.Serializable;

/**
 * @category 理赔信息
 */
public class ClaimDetailEty implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the class changes compatibly; changing it
     * makes earlier streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int clmId;//理赔id
    private long reportLostTime;//报失时间
    private String lostLocationImg;//失车地点Base64照片
    /**
     * Two coordinate pairs are kept apart: the reported loss spot here, and at
     * devLatestLat/devLatestLng the device's last position, so the two can differ.
     */
    private double lostLocationLat;//失车地点纬度
    private double lostLocationLng;//失车地点经度
    private double devLatestLat;//失车时定位纬度
    private double devLatestLng;//失车时定位经度
    private String alarmRecieptImg;//报警回执图片信息
    private long alarmTime;//报警回执图片上传时间
    /**
     * 理赔状态
     * <ul>
     * <li>0  已报失
     * <li>1 报失提交
     * <p>
     * <li>2  补录-失车地点
     * <li>3  补录-报警回执
     * <li>4 拒绝
     * <li>5 通过
     * <p>
     * <li>6 结案
     * <li>7 赔付中
     * <li>8 赔付成功
     * <li>9 赔付失败
     */
    private int status;
    private String message;   // 后台查询处理过程的消息返回，保存需要从前端提示给用户的信息。For：APP端或WEB端
    private long restTime;    // 剩余天数
    private long statusTime;//当前状态开始时间
    private float claimMoney;  // 赔偿金额

    public int getClmId() {
        return clmId;
    }

    public void setClmId(int clmId) {
        this.clmId = clmId;
    }

    public long getReportLostTime() {
        return reportLostTime;
    }

    public void setReportLostTime(long reportLostTime) {
        this.reportLostTime = reportLostTime;
    }

    public String getLostLocationImg() {
        return lostLocationImg;
    }

    public void setLostLocationImg(String lostLocationImg) {
        this.lostLocationImg = lostLocationImg;
    }

    public double getLostLocationLat() {
        return lostLocationLat;
    }

    public void setLostLocationLat(double lostLocationLat) {
        this.lostLocationLat = lostLocationLat;
    }

    public double getLostLocationLng() {
        return lostLocationLng;
    }

    public void setLostLocationLng(double lostLocationLng) {
        this.lostLocationLng = lostLocationLng;
    }

    public double getDevLatestLat() {
        return devLatestLat;
    }

    public void setDevLatestLat(double devLatestLat) {
        this.devLatestLat = devLatestLat;
    }

    public double getDevLatestLng() {
        return devLatestLng;
    }

    /**
     * The setter is named setDevLatestLngl while the getter is getDevLatestLng, so tools that pair
     * bean accessors by name do not see a writable devLatestLng property.
     */
    public void setDevLatestLngl(double devLatestLngl) {
        this.devLatestLng = devLatestLngl;
    }

    public String getAlarmRecieptImg() {
        return alarmRecieptImg;
    }

    public void setAlarmRecieptImg(String alarmRecieptImg) {
        this.alarmRecieptImg = alarmRecieptImg;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; values outside the 0 to 9 list above are not rejected.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public float getClaimMoney() {
        return claimMoney;
    }

    public void setClaimMoney(float claimMoney) {
        this.claimMoney = claimMoney;
    }

    @Override
    public String toString() {
        // The output embeds the full lostLocationImg and alarmRecieptImg text, so it can be very
        // long when images are set.
        return "ClaimDetailEty [clmId=" + clmId + ", reportLostTime=" + reportLostTime + ", lostLocationImg=" + lostLocationImg + ", lostLocationLat="
                + lostLocationLat + ", lostLocationLng=" + lostLocationLng + ", devLatestLat=" + devLatestLat + ", devLatestLng=" + devLatestLng
                + ", alarmRecieptImg=" + alarmRecieptImg + ", alarmTime=" + alarmTime + ", status=" + status + ", message=" + message + ", restTime=" + restTime
                + ", statusTime=" + statusTime + ", claimMoney=" + claimMoney + "]";
    }
}
