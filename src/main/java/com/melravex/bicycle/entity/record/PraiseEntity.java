/*
 * Serializable pair of strings, zh and nc, with getters, setters and toString. It holds the first
 * two fields of CommentEntity but not nr, and the no-argument constructor leaves both null.
 */
package com.melravex.bicycle.entity.record;

import java.io.Serializable;

/**
 * 点赞
 */
public class PraiseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String zh;
	private String nc;
	public PraiseEntity(){}
	public PraiseEntity(String zh, String nc) {
		this.zh = zh;
		this.nc = nc;
	}
	public String getZh() {
		return zh;
	}
	public void setZh(String zh) {
		this.zh = zh;
	}
	public String getNc() {
		return nc;
	}
	public void setNc(String nc) {
		this.nc = nc;
	}
	@Override
	public String toString() {
		return "PraiseEntity [zh=" + zh + ", nc=" + nc + "]";
	}
	
}
