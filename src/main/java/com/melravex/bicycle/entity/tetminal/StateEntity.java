/*
 * Serializable bean for zh, zdid, zddl and sfzt. The three-argument constructor sets every field
 * except zh, which stays null until setZh is called.
 */
package com.melravex.bicycle.entity.tetminal;

import java.io.Serializable;

/**
 * 车辆状态
 *
 */
public class StateEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String zh;//帐号
	private String zdid;//终端id
	private int zddl;//终端电量
	private int sfzt;
	public StateEntity(){}
	public StateEntity(String zdid, int zddl, int sfzt) {
		this.zdid = zdid;
		this.zddl = zddl;
		this.sfzt = sfzt;
	}

	public String getZh() {
		return zh;
	}

	public void setZh(String zh) {
		this.zh = zh;
	}

	public String getZdid() {
		return zdid;
	}
	public void setZdid(String zdid) {
		this.zdid = zdid;
	}
	public int getZddl() {
		return zddl;
	}
	public void setZddl(int zddl) {
		this.zddl = zddl;
	}
	public int getSfzt() {
		return sfzt;
	}
	public void setSfzt(int sfzt) {
		this.sfzt = sfzt;
	}

	/**
	 * Prints zdid under the label zhid, then zddl and sfzt, without zh, so two states that differ
	 * only in zh print the same text.
	 */
	@Override
	public String toString() {
		return "StateEntity [zhid=" + zdid + ", zddl=" + zddl
				+ ", sfzt=" + sfzt + "]";
	}
}
