/*
 * Policy detail record in four groups: holder data, bicycle data, the evaluated and paid money,
 * and an exclusive service offer. Each field is reached through a plain getter and setter pair.
 * Holder values carry a holder prefix and the device id is devId, unlike the names InsBasicData
 * uses for similar data.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 保单详情
 */
public class InsDetailEty {

	//个人信息
	private int plcId;
	private String holderName;
	/**
	 * Sex is an int code; no meaning is assigned to its values here.
	 */
	private int holderSex;
	/**
	 * Birth is stored as a long exactly as given.
	 */
	private long holderBirth;
	private String holderIdCode;
	private String holderPhone;
	private String holderAddress;
	//自行车信息
	private int devId;
	private String bicycleBrand;
	private String bicycleModel;
	private String bicycleFrame;
	//个人保单信息
	private Float evalMoney;
	private Float payMoney;
	//专属服务
	private String insOfferName;
	/**
	 * The offer price is a primitive int that defaults to 0, unlike the nullable Float amounts.
	 */
	private int insOfferPrice;

	public int getPlcId() {
		return plcId;
	}
	public void setPlcId(int plcId) {
		this.plcId = plcId;
	}
	public String getHolderName() {
		return holderName;
	}
	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}
	public int getHolderSex() {
		return holderSex;
	}
	public void setHolderSex(int holderSex) {
		this.holderSex = holderSex;
	}
	public long getHolderBirth() {
		return holderBirth;
	}
	public void setHolderBirth(long holderBirth) {
		this.holderBirth = holderBirth;
	}
	public String getHolderIdCode() {
		return holderIdCode;
	}
	public void setHolderIdCode(String holderIdCode) {
		this.holderIdCode = holderIdCode;
	}
	public String getHolderPhone() {
		return holderPhone;
	}
	public void setHolderPhone(String holderPhone) {
		this.holderPhone = holderPhone;
	}
	public String getHolderAddress() {
		return holderAddress;
	}
	public void setHolderAddress(String holderAddress) {
		this.holderAddress = holderAddress;
	}

	public int getDevId() {
		return devId;
	}
	public void setDevId(int devId) {
		this.devId = devId;
	}
	public String getBicycleBrand() {
		return bicycleBrand;
	}
	public void setBicycleBrand(String bicycleBrand) {
		this.bicycleBrand = bicycleBrand;
	}
	public String getBicycleModel() {
		return bicycleModel;
	}
	public void setBicycleModel(String bicycleModel) {
		this.bicycleModel = bicycleModel;
	}
	public String getBicycleFrame() {
		return bicycleFrame;
	}
	public void setBicycleFrame(String bicycleFrame) {
		this.bicycleFrame = bicycleFrame;
	}

	public Float getEvalMoney() {
		return evalMoney;
	}

	public void setEvalMoney(Float evalMoney) {
		this.evalMoney = evalMoney;
	}

	public Float getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Float payMoney) {
		this.payMoney = payMoney;
	}

	public String getInsOfferName() {
		return insOfferName;
	}
	public void setInsOfferName(String insOfferName) {
		this.insOfferName = insOfferName;
	}
	public int getInsOfferPrice() {
		return insOfferPrice;
	}
	public void setInsOfferPrice(int insOfferPrice) {
		this.insOfferPrice = insOfferPrice;
	}

}
