/*
 * Live-creation reply: error code, result and date, all held as strings.
 */
package com.melravex.bicycle.entity.create;

/**
 * 创建直播
 */
public class LiveCreatBean {

	 public String erroCode;
	 public String result;
	 public String date;
}
