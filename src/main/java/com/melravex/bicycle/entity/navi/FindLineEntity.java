/*
 * Holds one shared line's id, distance, start place, time, image and current position, each with a
 * getter and setter.
 */
package com.melravex.bicycle.entity.navi;

/**
 * A shared navigation line in the line list.
 */
public class FindLineEntity {

	private int id;	// 分享ID
	/**
	 * An int, so the distance is held in whole kilometres.
	 */
	private int jl;	// 距离公里
	private String ksdd;	// 开始地点
	private long sj;	// 时间
	private String tp;	// 壁纸
	/**
	 * The current position as text, kept separate from the start place in ksdd.
	 */
	private String wz;	// 当前位置

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getJl() {
		return jl;
	}

	public void setJl(int jl) {
		this.jl = jl;
	}

	public String getKsdd() {
		return ksdd;
	}

	public void setKsdd(String ksdd) {
		this.ksdd = ksdd;
	}

	public long getSj() {
		return sj;
	}

	public void setSj(long sj) {
		this.sj = sj;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getWz() {
		return wz;
	}

	public void setWz(String wz) {
		this.wz = wz;
	}
}
