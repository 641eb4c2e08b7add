/*
 * List-row view of a person, holding the follow-state code gz next to display fields; gz is the
 * only field a constructor can set.
 */
package com.melravex.bicycle.entity.person;

public class PersonEntity {
	
	private String zh;			//账号
	private String nc;			//昵称
	private String wz;			//位置
	private String tx;			//头像图片
	private String cs;
	private int sq;
	public PersonEntity() {
		super();
	}
	/**
	 * Sets only gz. For example, new PersonEntity(3) marks the pair as not following each other.
	 * The no-arg form leaves gz at 0, which the code table below reads as mutual follow.
	 */
	public PersonEntity(int gz) {
		super();
		this.gz = gz;
	}
	
	public String getCs() {
		return cs;
	}
	public void setCs(String cs) {
		this.cs = cs;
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
	public String getWz() {
		return wz;
	}
	public void setWz(String wz) {
		this.wz = wz;
	}
	public String getTx() {
		return tx;
	}
	public void setTx(String tx) {
		this.tx = tx;
	}
	public int getXb() {
		return xb;
	}
	public void setXb(int xb) {
		this.xb = xb;
	}
	public int getGz() {
		return gz;
	}
	public void setGz(int gz) {
		this.gz = gz;
	}
	public int getSq() {
		return sq;
	}
	public void setSq(int sq) {
		this.sq = sq;
	}
	@Override
	public String toString() {
		return "PersonEntity [zh=" + zh + ", nc=" + nc + ", wz=" + wz + ", tx="
				+ tx + ", xb=" + xb + ", gz=" + gz + ", sq=" + sq
				+ "]";
	}
	private int xb;				//性别： 0 男   1 女
	/**
	 * Uses the same 0 to 3 coding as sfgz in PersonalDataEntity; nothing in this class checks the
	 * range.
	 */
	private int gz; //0,相互关注1,他关注,我未关注     2,他未关注,我关注 3,未关注
	
}
