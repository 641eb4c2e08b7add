/*
 * Plain bill record of seven fields, each stored and returned unchanged by its setter and getter.
 * Nothing is validated or derived, so an unset instance holds 0 for the numbers and null for zdmc
 * and zdid.
 */
package com.melravex.bicycle.entity.pay;

public class MyBillEntity {
	
	private int id;
	private String zdmc;
	private int lc;
	private long sj;
	private double je;
	private int lx;	
	private String zdid;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getZdmc() {
		return zdmc;
	}
	public void setZdmc(String zdmc) {
		this.zdmc = zdmc;
	}
	public int getLc() {
		return lc;
	}
	public void setLc(int lc) {
		this.lc = lc;
	}
	public long getSj() {
		return sj;
	}
	public void setSj(long sj) {
		this.sj = sj;
	}
	public double getJe() {
		return je;
	}
	public void setJe(double je) {
		this.je = je;
	}
	public int getLx() {
		return lx;
	}
	public void setLx(int lx) {
		this.lx = lx;
	}
	public String getZdid() {
		return zdid;
	}
	public void setZdid(String zdid) {
		this.zdid = zdid;
	}
	/**
	 * Lists all seven fields, with zdid moved up beside zdmc instead of following declaration
	 * order.
	 */
	@Override
	public String toString() {
		return "MyBillEntity [id=" + id + ", zdmc=" + zdmc + ", zdid=" + zdid
				+ ", lc=" + lc + ", sj=" + sj + ", je=" + je + ", lx=" + lx
				+ "]";
	}

	
}
