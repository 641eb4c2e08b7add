/*
 * Author of a community entry: account id, nickname and photo URL.
 */
package com.melravex.bicycle.entity.community;

public class Creator {
	public int accId;
	public String nickname;
	public String photoUrl;
	
}
