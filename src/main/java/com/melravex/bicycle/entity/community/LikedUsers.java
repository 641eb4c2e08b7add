/*
 * Account id, nickname and photo URL of one user in an entry's liked list.
 */
package com.melravex.bicycle.entity.community;

public class LikedUsers {
	public int accId;
	public String nickname;
	public String photoUrl;
	
}
