/*
 * Base insurance data for one policy. Holder fields are name, gender, phone, birth, ID number,
 * front and back ID photos and address. Vehicle fields are brand, model, frame, device IMEI and
 * id, type and price, plus a reject message. All fields are private and go through plain getters
 * and setters, with no checks or derived values.
 */
package com.melravex.bicycle.entity.insurance;

/**
 * 服务器返回保险基本信息数据: 车主信息和自行车等数据
 * 
 */
public class InsBasicData {

	private int policyId;
	private String username;
	/**
	 * Gender is an int code; this class gives its values no meaning.
	 */
	private int gender;
	private String telephone;
	/**
	 * Birth is a plain long, not a formatted date.
	 */
	private long birth;
	private String idCode;  //身份证
	private String idForeImg;  //身份证照片
	private String idBackImg;  //身份证照片--反面
	private String address;

	//车辆信息
	private String bicycleBrand;    //品牌
	private String bicycleModel; //model
	private String bicycleFrame;
	/**
	 * The IMEI is kept as text alongside the int deviceId.
	 */
	private String deviceImei;
	private int deviceId;
	private int bicycleType;
	/**
	 * Price is an int here, while BicycleInfo holds it as a double, so a Java cast from that
	 * double drops the fraction: 1299.9 becomes 1299.
	 */
	private int bicyclePrice;
	private String rejectMsg;

	
    public int getPolicyId() {
		return policyId;
	}
	


	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}
	
	
	public String getUsername() {
		return username;
	}
	

	public void setUsername(String username) {
		this.username = username;
	}
	
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getIdForeImg() {
		return idForeImg;
	}

	public void setIdForeImg(String idForeImg) {
		this.idForeImg = idForeImg;
	}

	public String getIdBackImg() {
		return idBackImg;
	}

	public void setIdBackImg(String idBackImg) {
		this.idBackImg = idBackImg;
	}
		public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getBicycleBrand() {
		return bicycleBrand;
	}

	public String getBicycleModel() {
		return bicycleModel;
	}


	public void setBicycleModel(String bicycleModel) {
		this.bicycleModel = bicycleModel;
	}


	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceImei() {
		return deviceImei;
	}

	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}

	public String getBicycleFrame() {
		return bicycleFrame;
	}

	public void setBicycleFrame(String bicycleFrame) {
		this.bicycleFrame = bicycleFrame;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * This brand setter sits apart from its getter but writes the same field.
	 */
	public void setBicycleBrand(String bicycleBrand) {
		this.bicycleBrand = bicycleBrand;
	}

	public long getBirth() {
		return birth;
	}

	public void setBirth(long birth) {
		this.birth = birth;
	}


	public String getRejectMsg() {
		return rejectMsg;
	}

	public void setRejectMsg(String rejectMsg) {
		this.rejectMsg = rejectMsg;
	}

	public int getBicycleType() {
		return bicycleType;
	}

	public void setBicycleType(int bicycleType) {
		this.bicycleType = bicycleType;
	}

	public int getBicyclePrice() {
		return bicyclePrice;
	}

	public void setBicyclePrice(int bicyclePrice) {
		this.bicyclePrice = bicyclePrice;
	}
	
}
