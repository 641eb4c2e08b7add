package com.melravex.bicycle.entity.record;

/**
 * An item related to the user: a record (sjlx 2), a landmark (3), an activity (5)
 * or a bike shop (9).
 */
public class RelatedEntity {

	private int id;
	/**
	 * Same codes as MyCollectEntity's lx, plus 2 for records.
	 */
	private int sjlx;	// 类型
	private String bt;	// 标题
	private String zh;	// 对方账号
	private String nc;	// 对方昵称
	private String tx;	// 对方头像
	private String nr;	// 对方做了什么
	private long sj;	// 时间

	public int getId() {
		return id;
	}

	public int getSjlx() {
		return sjlx;
	}

	public String getBt() {
		return bt;
	}

	public String getZh() {
		return zh;
	}

	public String getNc() {
		return nc;
	}

	public String getTx() {
		return tx;
	}

	public String getNr() {
		return nr;
	}

	public long getSj() {
		return sj;
	}
}
