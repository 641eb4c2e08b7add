/*
 * Serializable record of one applicant, with five data fields and a gender flag, all set and read
 * through plain accessors.
 */
package com.melravex.bicycle.entity.person;

import java.io.Serializable;

public class ApplyPersonEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String zh;
	private String nc;			//昵称
	private String wz;			//位置
	private String tx;			//头像图片
	private long sj;			//申请时间
	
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
	
	/**
	 * xb is declared at the end of the class, which Java allows because the field has no
	 * initializer. Unset, it reads 0, which the comment maps to 男.
	 */
	public int getXb() {
		return xb;
	}
	public void setXb(int xb) {
		this.xb = xb;
	}
	public String getTx() {
		return tx;
	}
	public void setTx(String tx) {
		this.tx = tx;
	}
	public long getSj() {
		return sj;
	}
	public void setSj(long sj) {
		this.sj = sj;
	}
	/**
	 * Prints zh, nc, wz, tx and sj; xb is not part of the output.
	 */
	@Override
	public String toString() {
		return "ApplyPersonEntity [zh=" + zh + ", nc=" + nc + ", wz=" + wz
				+ ", tx=" + tx + ", sj=" + sj + "]";
	}
	private int xb;				//性别： 0 男   1 女

}
