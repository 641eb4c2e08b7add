/*
 * Holds a device bound to the user: id, IMEI, name, brand, version, light, control-model and
 * auto-arm settings, and a Bluetooth id and key. Name, brand and the three settings have setters;
 * the rest stay as loaded. Java-serializable.
 */
package com.melravex.bicycle.entity.person.ter;

import java.io.Serializable;

/**
 * A device bound to the user.
 */
public class DeviceInfo implements Serializable {

	/**
	 * Fixed so that instances serialized earlier still read back.
	 */
	private static final long serialVersionUID = 1L;

	private int devId;
	private String imei;
	private String name;
	private String brand;
	/**
	 * Only 2 and 4 are named; the field stores any int and has no setter.
	 */
	private int version;	// 2 蓝牙解锁, 4 新版
	private int lightStatus;	// 0/1
	private int ctrlModel;	// 0 正常, 1 省电
	private int autoStatus;	// 自动布防 0/1
	private String blueId;
	private String blueKey;

	public int getDevId() {
		return devId;
	}

	public String getImei() {
		return imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getVersion() {
		return version;
	}

	public int getLightStatus() {
		return lightStatus;
	}

	public void setLightStatus(int lightStatus) {
		this.lightStatus = lightStatus;
	}

	public int getCtrlModel() {
		return ctrlModel;
	}

	public void setCtrlModel(int ctrlModel) {
		this.ctrlModel = ctrlModel;
	}

	public int getAutoStatus() {
		return autoStatus;
	}

	public void setAutoStatus(int autoStatus) {
		this.autoStatus = autoStatus;
	}

	public String getBlueId() {
		return blueId;
	}

	public String getBlueKey() {
		return blueKey;
	}
}
