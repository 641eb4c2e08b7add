package com.melravex.bicycle.entity.activity;

import java.io.Serializable;

/**
 * A cycling activity in the activity lists; the lists are kept in the saved instance state.
 */
public class CyclingActivityEntity implements Serializable {

	/**
	 * Lists go into saved instance state; keep this value fixed so they restore.
	 */
	private static final long serialVersionUID = 1L;
	private int id;			// 活动ID
	private String bt;		// 标题
	/**
	 * Times and the route picture are strings; nothing here parses them.
	 */
	private String kssj;	// 开始时间
	private String jssj;	// 结束时间
	private String jhdd;	// 集合地点
	private String xljt;	// 路线截图
	private int bmrs;		// 报名人数
	private int xzrs;		// 限制人数

	public int getId() {
		return id;
	}

	public String getBt() {
		return bt;
	}

	public String getKssj() {
		return kssj;
	}

	public String getJssj() {
		return jssj;
	}

	public String getJhdd() {
		return jhdd;
	}

	public String getXljt() {
		return xljt;
	}

	public int getBmrs() {
		return bmrs;
	}

	public int getXzrs() {
		return xzrs;
	}
}
