package com.melravex.bicycle.entity.tetminal;

/**
 * A friend in an authorization list.
 */
public class AuthManageEntity {

	private String zh;	// 账号
	private String nc;	// 昵称
	private String tx;	// 头像
	/**
	 * Read wd and jd only in the list of those who authorized me; elsewhere they carry no vehicle
	 * position.
	 */
	private double wd;	// 车辆纬度 (授权我的)
	private double jd;	// 车辆经度 (授权我的)

	public String getZh() {
		return zh;
	}

	public String getNc() {
		return nc;
	}

	public String getTx() {
		return tx;
	}

	public double getWd() {
		return wd;
	}

	public double getJd() {
		return jd;
	}
}
