/*
 * Plain bean with the same per-record fields as FriendRecordEntity, except xb, lwid, jd, wd and
 * the comment and praise lists. Unlike that class it is not Serializable and does not override
 * equals or hashCode, so two instances are equal only when they are the same object.
 */
package com.melravex.bicycle.entity.record;

import java.util.ArrayList;

/**
 * 个人骑行记录
 *
 */
public class PelRecordEntity {
	private int id;//骑行记录id
	private int sjlx;//骑行记录类型
	private String zh;//帐号
	private String tx;//头像
	private String nc;//昵称
	private int plgs;//评论个数
	private int dzgs;//点赞个数
	private int sfdz;//是否点赞
	private String wz;//位置
	private String dd;//地点
	private long sj;//时间
	private String yp;//音频
	private String sp;//视频
	/**
	 * tp is stored and returned by reference and starts null, so callers that add images must set
	 * a list first.
	 */
	private ArrayList<String> tp;//图片
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSjlx() {
		return sjlx;
	}
	public void setSjlx(int sjlx) {
		this.sjlx = sjlx;
	}
	public String getZh() {
		return zh;
	}
	public void setZh(String zh) {
		this.zh = zh;
	}
	public String getTx() {
		return tx;
	}
	public void setTx(String tx) {
		this.tx = tx;
	}
	public String getNc() {
		return nc;
	}
	public void setNc(String nc) {
		this.nc = nc;
	}
	public int getPlgs() {
		return plgs;
	}
	public void setPlgs(int plgs) {
		this.plgs = plgs;
	}
	public int getDzgs() {
		return dzgs;
	}
	public void setDzgs(int dzgs) {
		this.dzgs = dzgs;
	}
	public int getSfdz() {
		return sfdz;
	}
	public void setSfdz(int sfdz) {
		this.sfdz = sfdz;
	}
	public String getWz() {
		return wz;
	}
	public void setWz(String wz) {
		this.wz = wz;
	}
	public String getDd() {
		return dd;
	}
	public void setDd(String dd) {
		this.dd = dd;
	}
	public long getSj() {
		return sj;
	}
	public void setSj(long sj) {
		this.sj = sj;
	}
	public String getYp() {
		return yp;
	}
	public void setYp(String yp) {
		this.yp = yp;
	}
	public String getSp() {
		return sp;
	}
	public void setSp(String sp) {
		this.sp = sp;
	}
	public ArrayList<String> getTp() {
		return tp;
	}
	public void setTp(ArrayList<String> tp) {
		this.tp = tp;
	}
	/**
	 * Lists every field, printing tp through ArrayList's own toString and null for unset strings;
	 * tp is printed before yp and sp here, unlike the declaration order.
	 */
	@Override
	public String toString() {
		return "PelRecordEntity [id=" + id + ", sjlx=" + sjlx + ", zh=" + zh + ", tx=" + tx + ", nc=" + nc
				+ ", plgs=" + plgs + ", dzgs=" + dzgs + ", sfdz=" + sfdz + ", wz=" + wz + ", dd=" + dd + ", sj=" + sj
				+ ", tp=" + tp + ", yp=" + yp + ", sp=" + sp + "]";
	}
}
