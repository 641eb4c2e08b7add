package com.melravex.bicycle.entity.tetminal;

/**
 * A friend in an authorization list.
 */
public class AuthManageEntity {

	private String zh;	// 账号
	private String nc;	// 昵称
	private String tx;	// 头像

	public String getZh() {
		return zh;
	}

	public String getNc() {
		return nc;
	}

	public String getTx() {
		return tx;
	}
}
