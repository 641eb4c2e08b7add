/*
 * Account and profile holder for one user, built either empty or from five display fields and then
 * completed through setters. No setter validates or links fields, so numbers start at 0 and
 * strings at null.
 */
package com.melravex.bicycle.entity.person;

public class UserInfoEntity {

	private String zh;	// 账号
	private String nc;	// 昵称
	private String tx; 	// 头像图片
	private String mm;	// 密码
	private String cs; 	// 城市
	private String yx;	// 邮箱
	private String sr;	// 生日
	private String dh;	// 电话
	private String jjdh;	// 紧急联系电话
	private long mw;	// 我来过地点
	private int zdgs;	// 自定义图个数
	private int xb; 	// 性别： 0 男   1 女
	private int nl;		// 年龄
	private int sfzc; 	// 是否注册，1：已注册，0：未注册；
	
	public UserInfoEntity() {
		super();
	}

	/**
	 * Sets only zh, nc, tx, cs and zdgs. mm, yx, sr, dh and jjdh stay null, and mw, xb and nl stay
	 * 0. sfzc also stays 0, so the user reads as not registered until setSfzc(1) is called.
	 */
	public UserInfoEntity(String zh, String nc,String tx, String cs,int zdgs) {
		super();
		this.zh = zh;
		this.nc = nc;
		this.tx = tx;
		this.cs = cs;
		this.zdgs = zdgs;
	}

	public String getZh() {
		return zh;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

	public String getNc() {
		return nc;
	}

	public void setNc(String nc) {
		this.nc = nc;
	}

	public String getTx() {
		return tx;
	}

	public void setTx(String tx) {
		this.tx = tx;
	}

	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getYx() {
		return yx;
	}

	public void setYx(String yx) {
		this.yx = yx;
	}

	public String getSr() {
		return sr;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public String getDh() {
		return dh;
	}

	public void setDh(String dh) {
		this.dh = dh;
	}

	public String getJjdh() {
		return jjdh;
	}

	public void setJjdh(String jjdh) {
		this.jjdh = jjdh;
	}

	public long getMw() {
		return mw;
	}

	public void setMw(long mw) {
		this.mw = mw;
	}

	public int getXb() {
		return xb;
	}

	public void setXb(int xb) {
		this.xb = xb;
	}

	public int getNl() {
		return nl;
	}

	public void setNl(int nl) {
		this.nl = nl;
	}

	public int getZdgs() {
		return zdgs;
	}

	public void setZdgs(int zdgs) {
		this.zdgs = zdgs;
	}

	public int getSfzc() {
		return sfzc;
	}

	public void setSfzc(int sfzc) {
		this.sfzc = sfzc;
	}

	/**
	 * Leaves sfzc out. String concatenation writes null for an unset String field instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		return "UserInfoEntity [zh=" + zh + ", nc=" + nc + ", tx=" + tx
				+ ", mm=" + mm + ", cs=" + cs + ", yx=" + yx + ", sr=" + sr
				+ ", dh=" + dh + ", jjdh=" + jjdh + ", mw=" + mw + ", zdgs="
				+ zdgs + ", xb=" + xb + ", nl=" + nl + "]";
	}

	
	
}
