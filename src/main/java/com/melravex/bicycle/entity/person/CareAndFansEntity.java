/*
 * Mutable holder for four strings and two ints, filled either by the five-argument constructor or
 * by the setters after the no-argument one; no value is checked, so nulls and any int are stored
 * as given.
 */
package com.melravex.bicycle.entity.person;

public class CareAndFansEntity {
	private String tx;
	private String nc;
	private String zh;
	private String cs;
	private int xb;
	private int gz;

	public CareAndFansEntity() {
	}

	/**
	 * Sets every field except cs, which stays null until setCs is called.
	 */
	public CareAndFansEntity(String tx, String nc,  String zh,
			 int xb, int gz) {
		this.tx = tx;
		this.nc = nc;
		this.zh = zh;
		this.xb = xb;
		this.gz = gz;
	}
 public String getNc() {
	return nc;
}
	public void setNc(String nc) {
		this.nc = nc;
	}

	public String getZh() {
		return zh;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

      public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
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

	public String getTx() {
		return tx;
	}

	public void setTx(String tx) {
		this.tx = tx;
	}

	@Override
	public String toString() {
		return "CareAndFansEntity [tx=" + tx + ", nc=" + nc + ", zh=" + zh
				+ ",xb=" + xb + ", gz=" + gz + "]";
	}

}
