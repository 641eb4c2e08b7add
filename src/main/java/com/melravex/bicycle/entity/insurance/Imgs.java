/*
 * Serializable image record for a policy: ids, status, index, URL, creation and update times, and
 * a reject message.
 */
package com.melravex.bicycle.entity.insurance;

import java.io.Serializable;

/**
 * 图像数据
 * 
 */
public class Imgs implements Serializable {
	
	public int imgId;               //图片id
	public int policyId;         //保险订单id
	public int status;
	public int imgIndex; 
	public String imgUrl;
	public long createTime;   //创建时间
    public long updateTime;   //更新时间
    public String rejectMsg;

}
