/*
 * Holds the profile shown for a user: account, nickname, birthday, age, phone numbers, gender,
 * email, city and avatar. Only account lacks a setter, so every other field can be edited while
 * the account stays as loaded.
 */
package com.melravex.bicycle.entity.person;

/**
 * A user's personal information.
 */
public class PersonalInformationEntity {

	private String account;	// 账号
	private String nickname;	// 昵称
	/**
	 * birthday is text and age a separate int; neither is derived from the other here, so an edit
	 * to one leaves the other as it was.
	 */
	private String birthday;	// 生日
	private int age;	// 年龄
	private String phone;	// 电话
	private String emergencyCall;	// 紧急联系电话
	/**
	 * The setter stores any int; only 0 and 1 have a meaning.
	 */
	private int gender;	// 0 男, 1 女
	private String emial;	// 邮箱
	private String city;	// 城市
	private String iconUri;	// 头像

	public String getAccount() {
		return account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmergencyCall() {
		return emergencyCall;
	}

	public void setEmergencyCall(String emergencyCall) {
		this.emergencyCall = emergencyCall;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getEmial() {
		return emial;
	}

	public void setEmial(String emial) {
		this.emial = emial;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
}
