/*
 * Holds a landmark's details for display: name, tag, place, content, time, coordinates, pictures,
 * collected flag and comment count. Only the collected flag and comment count have setters.
 */
package com.melravex.bicycle.entity.mark;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A landmark's details.
 */
public class MarkDetailEntity implements Serializable {

	/**
	 * Fixed so that instances serialized earlier still read back; changing it makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String mc;	// 名称
	private String bq;	// 标签
	private String dd;	// 地点
	private String nr;	// 内容
	private String sj;	// 时间
	private double jd;	// 经度
	private double wd;	// 纬度
	/**
	 * getTp returns this list itself, so changes made through it alter the object.
	 */
	private ArrayList<String> tp;	// 图片
	private int sc;	// 收藏 1 已收藏
	private int plgs;	// 评论个数

	public String getMc() {
		return mc;
	}

	public String getBq() {
		return bq;
	}

	public String getDd() {
		return dd;
	}

	public String getNr() {
		return nr;
	}

	public String getSj() {
		return sj;
	}

	public double getJd() {
		return jd;
	}

	public double getWd() {
		return wd;
	}

	public ArrayList<String> getTp() {
		return tp;
	}

	public int getSc() {
		return sc;
	}

	public void setSc(int sc) {
		this.sc = sc;
	}

	public int getPlgs() {
		return plgs;
	}

	public void setPlgs(int plgs) {
		this.plgs = plgs;
	}
}
