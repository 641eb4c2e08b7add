/*
 * Account id, nickname and photo URL of the user a comment replies to.
 */
package com.melravex.bicycle.entity.community;

public class ReplyUser {
	public int accId;
	public String nickname;
	public String photoUrl;
}
