package com.melravex.bicycle.entity.mark;

import java.io.Serializable;

/**
 * A landmark in the landmark list; the list is kept in the saved instance state.
 */
public class MarkListEntity implements Serializable {

	/**
	 * The list is saved in instance state, so keep serialVersionUID and the field types unchanged
	 * or restoring fails.
	 */
	private static final long serialVersionUID = 1L;

	private int id;			// 地标ID
	private String mc;		// 名称
	private String bq;		// 标签
	private String dd;		// 地点
	private String tp;		// 第一张图片

	public int getId() {
		return id;
	}

	public String getMc() {
		return mc;
	}

	public String getBq() {
		return bq;
	}

	public String getDd() {
		return dd;
	}

	public String getTp() {
		return tp;
	}
}
