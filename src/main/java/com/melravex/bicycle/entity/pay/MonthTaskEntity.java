/*
 * Serializable summary of one month's riding and charges, held as four independent fields with
 * accessors and a toString.
 */
package com.melravex.bicycle.entity.pay;

import java.io.Serializable;

public class MonthTaskEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int lc;					//本月里程
	/**
	 * jfje is in fen while ye is in yuan, so divide jfje by 100 before comparing: jfje 1250 means
	 * 12.50 yuan.
	 */
	private int jfje;				//本月累计记费金额 单位分
	private int mb;					//本月目标
	private double ye;				//账户余额 人民币
	public int getLc() {
		return lc;
	}
	public void setLc(int lc) {
		this.lc = lc;
	}
	public int getJfje() {
		return jfje;
	}
	public void setJfje(int jfje) {
		this.jfje = jfje;
	}
	public int getMb() {
		return mb;
	}
	public void setMb(int mb) {
		this.mb = mb;
	}
	public double getYe() {
		return ye;
	}
	public void setYe(double ye) {
		this.ye = ye;
	}
	@Override
	public String toString() {
		return "MonthTaskEntity [lc=" + lc + ", jfje=" + jfje + ", mb=" + mb
				+ ", ye=" + ye + "]";
	}
}
