/*
 * Event carrier with an action code, an int value and an untyped payload.
 */
package com.melravex.bicycle.entity.event;

public class CommunityEvent {
	
	public int action;
	public int value;
	public Object obj; // 动态传递参数
	
	public CommunityEvent() {
	}
	
	public CommunityEvent(int action) {
		this.action = action;
	}

}
