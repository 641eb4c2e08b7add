/*
 * Describes a device's owed fee along with its imei, id and name, plus an isChecked flag; every
 * value is stored as given, through plain accessors.
 */
package com.melravex.bicycle.entity.person.bill;

public class DevOweInfo {

    private String imei;
    private int deviceId;
    /**
     * oweFee is an int, unlike the double amounts in RcgAmount, so no fractional part is stored.
     */
    private int oweFee;
    private String devName;//关联的设备名称返回
    private boolean isChecked;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * The boolean follows the isX naming pattern, so its accessor pair is isChecked and
     * setChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Assigns the field without this because the parameter name differs from the field.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getOweFee() {
        return oweFee;
    }

    public void setOweFee(int oweFee) {
        this.oweFee = oweFee;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }
}
