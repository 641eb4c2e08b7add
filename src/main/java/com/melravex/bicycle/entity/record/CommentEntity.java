/*
 * Serializable holder for three strings, zh, nc and nr, filled either by the three-argument
 * constructor or by setters; the no-argument constructor leaves all three null.
 */
package com.melravex.bicycle.entity.record;

import java.io.Serializable;

/**
 * 评论
 */
public class CommentEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String zh;
	private String nc;
	private String nr;
	public CommentEntity(){}
	public CommentEntity(String zh, String nc, String nr) {
		this.zh = zh;
		this.nc = nc;
		this.nr = nr;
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
	public String getNr() {
		return nr;
	}
	public void setNr(String nr) {
		this.nr = nr;
	}
	@Override
	public String toString() {
		// Prints all three fields in declaration order, showing any unset one as the text null.
		return "CommentEntity [zh=" + zh + ", nc=" + nc + ", nr=" + nr + "]";
	}

}
