/*
 * Mutable event carrier pairing an int type and value with an untyped payload obj.
 */
package com.melravex.bicycle.entity;

public class EventEntity {
	public int type;
	public int value;
	public Object obj; // 动态传递参数
	
	public EventEntity() {
	}
	
	public EventEntity(int type, int value) {
		this.type = type;
		this.value = value;
	}

}
