/*
 * Holds one alarm receipt record: the receipt image text, its upload time, a validity status and a
 * rejection message. Each value is read and written through a plain getter and setter, with no
 * checks.
 */
package com.melravex.bicycle.entity.insurance.claims;

/**
 * @category 报警回执信息实体
 */
public class AlarmReceiptEty {
    private String alarmRecieptImg;//报警回执图片信息
    private long alarmTime;//报警回执图片上传时间
    /**
     * A new instance holds 0 here, which is neither listed value, until setStatus is called.
     */
    private int status;//status	1有效，-1无效
    private String rejectMsg;//做无效处理时有效，其它为null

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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRejectMsg() {
        return rejectMsg;
    }

    public void setRejectMsg(String rejectMsg) {
        this.rejectMsg = rejectMsg;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole image string, so the output grows with the image
        // size.
        return "AlarmReceiptEty [alarmRecieptImg=" + alarmRecieptImg + ", alarmTime=" + alarmTime + ", status=" + status
                + ", rejectMsg=" + rejectMsg + "]";
    }


}
