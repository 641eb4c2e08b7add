/*
 * Response status holder with a public success flag, error code and message, all three printed by
 * toString.
 */
package com.melravex.bicycle.entity;

/**
 * 返回结果类
 */

public class Result {

	public boolean success; // 是否成功
	public String errorCode; // 错误提示码
	public String message; // 错误提示文本

	@Override
	public String toString() {
		return "Result [success=" + success + ", errorCode=" + errorCode + ", message=" + message + "]";
	}

}
