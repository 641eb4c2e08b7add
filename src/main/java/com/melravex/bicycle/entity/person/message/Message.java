/*
 * A system message as loaded: id, HTML content and creation time in milliseconds, each with a
 * getter only.
 */
package com.melravex.bicycle.entity.person.message;

/**
 * A system message.
 */
public class Message {

	private int msgId;
	private String content;	// HTML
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
