/*
 * Serializable bean for account, zdid, zdmc, clpp and lyid. The three-argument constructor fills
 * account, zdid and clpp, and leaves zdmc and lyid null; zdmc stays null until setZdmc is called.
 */
package com.melravex.bicycle.entity.tetminal;

import java.io.Serializable;

/**
 * 绑定骑行
 *
 */
public class BindDriveEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String account;//帐号
	private String zdid;//终端id
	private String zdmc;//终端名称
	private String clpp;
	private String lyid;
	public BindDriveEntity(){}
	public BindDriveEntity(String account, String zdid, String clpp) {
		this.account = account;
		this.zdid = zdid;
		this.clpp = clpp;
	}
	public String getZdid() {
		return zdid;
	}
	public void setZdid(String zdid) {
		this.zdid = zdid;
	}
	public String getClpp() {
		return clpp;
	}
	public void setClpp(String clpp) {
		this.clpp = clpp;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getZdmc() {
		return zdmc;
	}
	public void setZdmc(String zdmc) {
		this.zdmc = zdmc;
	}
	@Override
	public String toString() {
		// Prints account, zdid, clpp, zdmc and lyid in that order, with unset fields shown as
		// null.
		return "BindDriveEntity [account=" + account + ", zdid=" + zdid + ", clpp=" + clpp + ", zdmc=" + zdmc
				+ ", lyid=" + lyid + "]";
	}

}
