package com.melravex.bicycle.entity.record;

/**
 * An item related to the user: a record (sjlx 2), a landmark (3), an activity (5)
 * or a bike shop (9).
 */
public class RelatedEntity {

	private int id;
	private int sjlx;	// 类型

	public int getId() {
		return id;
	}

	public int getSjlx() {
		return sjlx;
	}
}
