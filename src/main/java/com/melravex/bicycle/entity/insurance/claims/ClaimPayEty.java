/*
 * Records one claim payment request: the payment id, the outlet where it is withdrawn, an integer
 * amount and the request time. The values are kept as Serializable getter and setter pairs.
 */
package com.melravex.bicycle.entity.insurance.claims;

import java.io.Serializable;

/**
 * @category 理赔 - 理赔付款信息
 */
public class ClaimPayEty implements Serializable {
    /**
     * Fixed serial id keeps older serialized payments readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;
    private int payId;//理赔付款ID
    private int outletId;//提现网点ID
    private String outletName;//网点名称
    private int money;
    /**
     * There is no toString override, so logging shows only the class name and hash code.
     */
    private long reqTime;

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getOutletId() {
        return outletId;
    }

    public void setOutletId(int outletId) {
        this.outletId = outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

}
