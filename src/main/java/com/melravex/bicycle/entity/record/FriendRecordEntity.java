/*
 * Serializable bean for one record, carrying its counts, place, media, coordinates and its own
 * lists of CommentEntity and PraiseEntity objects, all read and written through plain getters and
 * setters with no checks. Equality and hashing use only sjlx, id and zh, so two instances loaded
 * separately for the same record match in sets and maps whatever their counts or lists hold.
 */
package com.melravex.bicycle.entity.record;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 好友骑行记录
 *
 */
public class FriendRecordEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;//骑行记录id
	private int sjlx;//骑行记录类型
	private int xb;//性别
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
	private int lwid;
	/**
	 * The tp, comment and praise lists are kept by reference: each setter stores the caller's list
	 * and each getter returns it, so edits through either side are shared, and all three start
	 * null.
	 */
	private ArrayList<String> tp;//图片
	private double jd;//经度
	private double wd;//纬度
	private ArrayList<CommentEntity> comment;//评论
	private ArrayList<PraiseEntity> praise;//点赞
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
	public int getXb() {
		return xb;
	}
	public void setXb(int xb) {
		this.xb = xb;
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
	public ArrayList<String> getTp() {
		return tp;
	}
	public void setTp(ArrayList<String> tp) {
		this.tp = tp;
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
	public int getLwid() {
		return lwid;
	}
	public void setLwid(int lwid) {
		this.lwid = lwid;
	}
	public double getJd() {
		return jd;
	}
	public void setJd(double jd) {
		this.jd = jd;
	}
	public double getWd() {
		return wd;
	}
	public void setWd(double wd) {
		this.wd = wd;
	}
	/**
	 * Null gives false and the same instance gives true. Another FriendRecordEntity matches when
	 * sjlx, id and zh agree. Any other type falls to Object.equals, which after the identity check
	 * above yields false. zh must be set on this object, since zh.equals is called on it.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (null == o) {
			return result;
		} else if (this == o) {
			result = true;
		} else if(o instanceof FriendRecordEntity) {
			FriendRecordEntity value = (FriendRecordEntity) o;
			if (sjlx == value.sjlx && id == value.id && zh.equals(value.zh)) {
				result = true;
			}
		} else {
			result = super.equals(o);
		}
		return result;
	}
	
	/**
	 * Uses the same three fields as equals, so equal records hash alike; for zh "a" (hash 97), id
	 * 5 and sjlx 1 the result is 97 * 29 + 5 + 1 = 2819. Changing zh, id or sjlx while the object
	 * is in a hash set or is a map key makes it unreachable there.
	 */
	@Override
	public int hashCode() {
		return getZh().hashCode() * 29 + id + sjlx;
	}
	public ArrayList<CommentEntity> getComment() {
		return comment;
	}
	public void setComment(ArrayList<CommentEntity> comment) {
		this.comment = comment;
	}
	public ArrayList<PraiseEntity> getPraise() {
		return praise;
	}
	public void setPraise(ArrayList<PraiseEntity> praise) {
		this.praise = praise;
	}
	@Override
	public String toString() {
		return "FriendRecordEntity [id=" + id + ", sjlx=" + sjlx + ", xb=" + xb + ", zh="
				+ zh + ", tx=" + tx + ", nc=" + nc + ", plgs=" + plgs + ", dzgs=" + dzgs + ", sfdz=" + sfdz + ", wz="
				+ wz + ", dd=" + dd + ", sj=" + sj + ", yp=" + yp + ", sp=" + sp + ", lwid=" + lwid + ", tp=" + tp
				+ ", jd=" + jd + ", wd=" + wd + ", comment=" + comment + ", praise=" + praise + "]";
	}
	
}
