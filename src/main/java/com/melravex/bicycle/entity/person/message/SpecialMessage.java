package com.melravex.bicycle.entity.person.message;

/**
 * A notice shown once in a dialog until it is marked read.
 */
public class SpecialMessage {

	/**
	 * msgId identifies the notice when it is marked read.
	 */
	private int msgId;
	private String content;
	private long createTime;	// ms

	public int getMsgId() {
		return msgId;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}
}
