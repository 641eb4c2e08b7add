/*
 * Holds the signed-in user's profile: identity and login, contact details, province and city
 * codes, device id, birth, body data, sync time and four social counts. Every field has a setter,
 * and every field but provinceCode has a getter. UserManager reads and replaces it only through
 * AccountManager.
 */
package com.melravex.bicycle.entity.person;

/**
 * The signed-in user's profile, cached in the user_info table (field names are its
 * columns).
 */
public class UserInfo {

	/**
	 * A String, while UserManager.getAccId returns the account id as an int; nothing here links
	 * the two.
	 */
	private String userId;
	private String account;
	private String telephone;
	private String passwd;
	private String nickname;
	private String headPhoto;	// TFS path
	private String provinceCode;
	private String cityCode;
	/**
	 * A String, while DeviceInfo keeps its devId as an int.
	 */
	private String deviceId;
	/**
	 * Milliseconds; age below is stored apart from it and is not recomputed when birth changes.
	 */
	private long birth;	// ms
	private String email;
	private int gender;	// 0 男, 1 女
	private int age;
	/**
	 * stature and weight are ints, so they hold whole centimetres and kilograms.
	 */
	private int stature;	// cm
	private int weight;	// kg
	/**
	 * Milliseconds of the last sync; nothing in this class updates it when other fields change.
	 */
	private long updateTime;	// ms, last sync
	/**
	 * The four social counts are plain stored numbers; no method here recounts them.
	 */
	private int dynamicNum;
	private int friendNum;
	private int fansNum;
	private int attationNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public long getBirth() {
		return birth;
	}

	public void setBirth(long birth) {
		this.birth = birth;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getStature() {
		return stature;
	}

	public void setStature(int stature) {
		this.stature = stature;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getDynamicNum() {
		return dynamicNum;
	}

	public void setDynamicNum(int dynamicNum) {
		this.dynamicNum = dynamicNum;
	}

	public int getFriendNum() {
		return friendNum;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getAttationNum() {
		return attationNum;
	}

	public void setAttationNum(int attationNum) {
		this.attationNum = attationNum;
	}
}
