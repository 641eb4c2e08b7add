/*
 * One comment: id, timestamp, text, its creator and the user it replies to.
 */
package com.melravex.bicycle.entity.community;

public class Comments {
	public int cmtId;
	public long time;
	public String content;
	public Creator creator;
	public ReplyUser replyUser;
}
