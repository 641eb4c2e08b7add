/*
 * Serializable ranking row kept in TopDataEntity.pk; its fields are set and read directly with no
 * checks.
 */
package com.melravex.bicycle.entity.person;

import java.io.Serializable;

public class PersonalWMYPKEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String zh;
	private String nc;
	private int lc;
	/**
	 * pm is a String, while TopDataEntity.mypm is an int, so comparing the two needs a conversion.
	 */
	private String pm;		//排名
	private String cs;
	
	public String getTx() {
		return tx;
	}
	public void setTx(String tx) {
		this.tx = tx;
	}
	/**
	 * Declared between methods; its position has no effect because the field has no initializer.
	 */
	private String tx;
	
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
	public int getLc() {
		return lc;
	}
	public void setLc(int lc) {
		this.lc = lc;
	}
	public String getPm() {
		return pm;
	}
	public void setPm(String pm) {
		this.pm = pm;
	}
	public String getCs() {
		return cs;
	}
	public void setCs(String cs) {
		this.cs = cs;
	}
}
