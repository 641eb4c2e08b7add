/*
 * Serializable holder for one route, with no logic beyond getters and setters. Per the grouping
 * comments, fields up to data belong to the cruise route and the fields from zh on belong to the
 * navigation route. Cruise coordinates travel as a JSON string in data, while navigation
 * coordinates travel as a list in zb. Callers fill the group that applies and leave the other at
 * its defaults.
 */
package com.melravex.bicycle.entity.navi;

import java.io.Serializable;
import java.util.ArrayList;

public class NaviEntity implements Serializable {
	
	/**
	 * Fixed version id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String cs;			//城市
	/**
	 * Unset ints read 0, so a fresh instance is in cruise mode (sffb), marked as phone (sfsc),
	 * unshared (id) and of navigation type (type) until a setter changes them.
	 */
	private int sffb;			//0.巡航模式1.导航2.放大
	private int sfsc;			//0.手机1.设备
	private int jl;				//巡航模式距离公里
	private long sj;			//时间秒
	private String wz;			//当前位置
	private int id;				//分享ID 0.不分享===巡航路线(支持经纬度数据)
	private int type;			//导航类型0.导航1.巡航2.添加3.修改 路线 (可不传)
	private String data;		//经纬度数据JSON===巡航路线 (支持经纬度数据)
	
	private String zh;			//帐号===导航路线
	private long mw;			//目的地
	private String ksdd;		//开始地点
	private double kswd;		//开始纬度
	private double ksjd;		//开始精度
	private String tp;			//壁纸
	private ArrayList<LineEntity> zb;			//经纬度坐标===导航路线 (支持经纬度数据)
	public String getCs() {
		return cs;
	}
	public void setCs(String cs) {
		this.cs = cs;
	}
	public int getSffb() {
		return sffb;
	}
	public void setSffb(int sffb) {
		this.sffb = sffb;
	}
	public int getSfsc() {
		return sfsc;
	}
	public void setSfsc(int sfsc) {
		this.sfsc = sfsc;
	}
	public int getJl() {
		return jl;
	}
	public void setJl(int jl) {
		this.jl = jl;
	}
	public long getSj() {
		return sj;
	}
	public void setSj(long sj) {
		this.sj = sj;
	}
	public String getWz() {
		return wz;
	}
	public void setWz(String wz) {
		this.wz = wz;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getZh() {
		return zh;
	}
	public void setZh(String zh) {
		this.zh = zh;
	}
	public long getMw() {
		return mw;
	}
	public void setMw(long mw) {
		this.mw = mw;
	}
	public String getKsdd() {
		return ksdd;
	}
	public void setKsdd(String ksdd) {
		this.ksdd = ksdd;
	}
	public double getKswd() {
		return kswd;
	}
	public void setKswd(double kswd) {
		this.kswd = kswd;
	}
	public double getKsjd() {
		return ksjd;
	}
	public void setKsjd(double ksjd) {
		this.ksjd = ksjd;
	}
	public String getTp() {
		return tp;
	}
	public void setTp(String tp) {
		this.tp = tp;
	}
	public ArrayList<LineEntity> getZb() {
		return zb;
	}
	/**
	 * Stores the caller's list itself, not a copy, and getZb returns that same list, so a change
	 * made through either reference shows in this object.
	 */
	public void setZb(ArrayList<LineEntity> zb) {
		this.zb = zb;
	}

}
