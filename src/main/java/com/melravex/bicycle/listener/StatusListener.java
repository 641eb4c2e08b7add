package com.melravex.bicycle.listener;

/**
 * 回调接口
 */
public interface StatusListener {
	
	/**
	 * 回调开始
	 */
	public void onStart();
	
	/**
	 * 回调成功
	 */
	public void onSuccess();
	
	/**
	 * 回调失败
	 */
	public void onFailure();
}
