/*
 * Serializable profile snapshot holding counts, status codes and display text for one user. Each
 * field is kept exactly as set, with no checks between fields.
 */
package com.melravex.bicycle.entity.person;

import java.io.Serializable;

/**
 * 个人信息数据
 * */
public class PersonalDataEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String nc;			//昵称
	/**
	 * Unset, xb reads 0 (男) and hy reads 0 (单身).
	 */
	private int xb;				//性别：0 男   1 女
	private int hy;				//婚姻状况：0 单身   1 结婚 2 不告诉你
	/**
	 * Here gz is a count of follows, unlike PersonEntity.gz, which is a follow-state code; in this
	 * class that code lives in sfgz.
	 */
	private int gz;				//关注数
	private int fs;				//粉丝数
	/**
	 * setJlb stores any int unchanged, e.g. -1 or 9. The 0~5 range and the clearing rule for
	 * values of 0 or less are not enforced in this class.
	 */
	private int jlb;			//距离榜：0~5（小于等于0清除记录）
	private int tw;				//体围
	private int lc;				//里程
	private int sfgz;			//是否关注： 0 相互关注   1 他关注,我未关注 2 他未关注,我关注 3 未关注
	private String tx;			//头像图片
	private String cs;			//城市
	
	
	public String getCs() {
		return cs;
	}
	public void setCs(String cs) {
		this.cs = cs;
	}
	public String getNc() {
		return nc;
	}
	public void setNc(String nc) {
		this.nc = nc;
	}
	public int getXb() {
		return xb;
	}
	public void setXb(int xb) {
		this.xb = xb;
	}
	public int getHy() {
		return hy;
	}
	public void setHy(int hy) {
		this.hy = hy;
	}
	public int getGz() {
		return gz;
	}
	public void setGz(int gz) {
		this.gz = gz;
	}
	public int getFs() {
		return fs;
	}
	public void setFs(int fs) {
		this.fs = fs;
	}
	public int getJlb() {
		return jlb;
	}
	public void setJlb(int jlb) {
		this.jlb = jlb;
	}
	public int getTw() {
		return tw;
	}
	public void setTw(int tw) {
		this.tw = tw;
	}
	public int getLc() {
		return lc;
	}
	public void setLc(int lc) {
		this.lc = lc;
	}
	public int getSfgz() {
		return sfgz;
	}
	public void setSfgz(int sfgz) {
		this.sfgz = sfgz;
	}
	public String getTx() {
		return tx;
	}
	public void setTx(String tx) {
		this.tx = tx;
	}
	/**
	 * Output lists every field except cs.
	 */
	@Override
	public String toString() {
		return "PersonalDataEntity [nc=" + nc + ", xb=" + xb + ", hy=" + hy
				+ ", gz=" + gz + ", fs=" + fs + ", jlb=" + jlb + ", tw=" + tw
				+ ", lc=" + lc + ", sfgz=" + sfgz + ", tx=" + tx + "]";
	}
	
}
