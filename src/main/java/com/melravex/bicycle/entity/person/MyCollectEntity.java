package com.melravex.bicycle.entity.person;

/**
 * An item the user has collected: a landmark (type 3), a cycling activity (5) or a bike shop (9),
 * the same type codes as the records of a user's page.
 */
public class MyCollectEntity {
	/**
	 * id names the collection entry itself; dxid names the collected object, and lx gives that
	 * object's kind.
	 */
	private int id;			// 收藏ID
	private int lx;			// 类型: 3 车辆标记 5 活动 9 车店
	private int dxid;		// 收藏对象ID
	private String bt;		// 标题
	private String tp;		// 图片
	private long sj;		// 收藏时间

	public int getId() {
		return id;
	}

	public int getLx() {
		return lx;
	}

	public int getDxid() {
		return dxid;
	}

	public String getBt() {
		return bt;
	}

	public String getTp() {
		return tp;
	}

	public long getSj() {
		return sj;
	}
}
