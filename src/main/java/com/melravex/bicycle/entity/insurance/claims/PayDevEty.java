/*
 * The constructor sets all three fields and there are no setters, so a device's id, name and IMEI
 * stay as created.
 */
package com.melravex.bicycle.entity.insurance.claims;

/**
 * A device that has a policy, offered for a claim.
 */
public class PayDevEty {

	private int deviceId;
	private String deviceName;
	private String deviceImei;

	public PayDevEty(int deviceId, String deviceName, String deviceImei) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceImei = deviceImei;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceImei() {
		return deviceImei;
	}
}
