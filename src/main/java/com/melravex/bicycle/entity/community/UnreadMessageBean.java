/*
 * Unread counts per message category. isUnread tests whether the sum of all four is positive, and
 * clearUnread sets all four to zero.
 */
package com.melravex.bicycle.entity.community;

/**
 * 未读消息对象
 */
public class UnreadMessageBean {

	public int socialMsg;//社区
	public int remindMsg;//提醒
	public int systemMsg;//系统
	public int chatMsg;//聊天
	
	/**
	 * 是否有未读消息
	 */
	public boolean isUnread() {
		return (socialMsg + remindMsg + systemMsg + chatMsg) > 0;
	}
	
	public void clearUnread() {
		socialMsg = 0;
		remindMsg = 0;
		systemMsg = 0;
		chatMsg = 0;
	}
}
