/*
 * Payment order data, built through its single constructor from a name, a detail and an amount.
 */
package com.melravex.bicycle.entity.pay;

public class PayEntity {
	
	private String ddh;
	
    private String mc;	//商品名称或商品详情，若需要添加商品列表，请在mc添加商品列表的json

    private String xq;	//详情
    
    private int je;		//金额 精度为分

	/**
	 * Only constructor, so every instance starts with mc, xq and je set, while ddh stays null
	 * until setDdh. Example: je 1999 means 19.99 yuan.
	 */
	public PayEntity(String mc, String xq, int je) {
		super();
		this.mc = mc;
		this.xq = xq;
		this.je = je;
	}

	public String getDdh() {
		return ddh;
	}

	public void setDdh(String ddh) {
		this.ddh = ddh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getXq() {
		return xq;
	}

	public void setXq(String xq) {
		this.xq = xq;
	}

	public int getJe() {
		return je;
	}

	public void setJe(int je) {
		this.je = je;
	}
}
