package com.melravex.bicycle.entity.message;

/**
 * A pushed log entry.
 */
public class PushLogEntity {

	/**
	 * No setter or constructor, so only reflective parsing fills this field; otherwise it stays 0.
	 */
	private int txlx;	// 通知类型

	public int getTxlx() {
		return txlx;
	}
}
