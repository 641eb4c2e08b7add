/*
 * Mutable bean of fourteen fields, read and written only through getters and setters. It has no
 * constructor beyond the default and no toString, and it is not Serializable. Every field starts
 * at null or 0 until it is set, and debug output shows only the object identity.
 */
package com.melravex.bicycle.entity.tetminal;

/**
 * 车辆提醒
 *
 */
public class BicycleWarningEntity {
	private String zh;
	private String dync;
	private int sg;
	private long jhsj;
	private String ldzh;//落单账号
	private String ldnc;//落单昵称
	private String dzzh;
	private String dznc;
	private int hs;
	private int hdid;
	private String hdmc;
	/**
	 * jhsj and bjsj are long values with no unit fixed in this class, so the code that sets them
	 * and the code that reads them must agree on one.
	 */
	private long bjsj;//报警时间
	/**
	 * txlx and zdzt are raw ints; nothing here limits them to a set of allowed values, so any int
	 * is accepted.
	 */
	private int txlx;//提醒类型
	private int zdzt;//终端状态
	public String getZh() {
		return zh;
	}
	public void setZh(String zh) {
		this.zh = zh;
	}
	public String getDync() {
		return dync;
	}
	public void setDync(String dync) {
		this.dync = dync;
	}
	public int getSg() {
		return sg;
	}
	public void setSg(int sg) {
		this.sg = sg;
	}
	public long getJhsj() {
		return jhsj;
	}
	public void setJhsj(long jhsj) {
		this.jhsj = jhsj;
	}
	public String getLdzh() {
		return ldzh;
	}
	public void setLdzh(String ldzh) {
		this.ldzh = ldzh;
	}
	public String getLdnc() {
		return ldnc;
	}
	public void setLdnc(String ldnc) {
		this.ldnc = ldnc;
	}
	public String getDzzh() {
		return dzzh;
	}
	public void setDzzh(String dzzh) {
		this.dzzh = dzzh;
	}
	public String getDznc() {
		return dznc;
	}
	public void setDznc(String dznc) {
		this.dznc = dznc;
	}
	public int getHs() {
		return hs;
	}
	public void setHs(int hs) {
		this.hs = hs;
	}
	public int getHdid() {
		return hdid;
	}
	public void setHdid(int hdid) {
		this.hdid = hdid;
	}
	public String getHdmc() {
		return hdmc;
	}
	public void setHdmc(String hdmc) {
		this.hdmc = hdmc;
	}
	public long getBjsj() {
		return bjsj;
	}
	public void setBjsj(long bjsj) {
		this.bjsj = bjsj;
	}
	public int getTxlx() {
		return txlx;
	}
	public void setTxlx(int txlx) {
		this.txlx = txlx;
	}
	public int getZdzt() {
		return zdzt;
	}
	public void setZdzt(int zdzt) {
		this.zdzt = zdzt;
	}
	
	
}
