/*
 * Serializable ranking result that combines four int fields with a list of PersonalWMYPKEntity
 * rows in pk.
 */
package com.melravex.bicycle.entity.person;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的排名
 * */
public class TopDataEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private int mylc;
	private int mypm;
	private int db;
	private int cj;
	/**
	 * Null until setPk is called. The setter keeps the caller's list rather than a copy.
	 */
	private ArrayList<PersonalWMYPKEntity> pk;
	
	
	public int getMylc() {
		return mylc;
	}
	public void setMylc(int mylc) {
		this.mylc = mylc;
	}
	public int getMypm() {
		return mypm;
	}
	public void setMypm(int mypm) {
		this.mypm = mypm;
	}
	public int getDb() {
		return db;
	}
	public void setDb(int db) {
		this.db = db;
	}
	public int getCj() {
		return cj;
	}
	public void setCj(int cj) {
		this.cj = cj;
	}
	public ArrayList<PersonalWMYPKEntity> getPk() {
		return pk;
	}
	public void setPk(ArrayList<PersonalWMYPKEntity> pk) {
		this.pk = pk;
	}
	/**
	 * The list prints through ArrayList.toString. PersonalWMYPKEntity has no toString of its own,
	 * so each row shows as class name and hash.
	 */
	@Override
	public String toString() {
		return "TopDataEntity [mylc=" + mylc + ", mypm=" + mypm + ", db=" + db
				+ ", cj=" + cj + ", pk=" + pk + "]";
	}
	
	
}
