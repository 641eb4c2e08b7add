package com.melravex.bicycle.chat.entity;

/**
 * A contact entry kept for the chat contact list.
 */
public class User {

	private String username;	// IM user name
	private String nick;	// 昵称
	private String initialLetter;	// 首字母

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
}
