/*
 * Describes one recharge option by id, with its pay amount, recharge amount and discount stored as
 * doubles behind plain accessors.
 */
package com.melravex.bicycle.entity.person.bill;

public class RcgAmount {

    private int rcgAmtId;
    private double payAmount;
    private double rcgAmount;
    /**
     * No relation between payAmount, rcgAmount and discount is computed or enforced here, so
     * callers set each value separately.
     */
    private double discount;


    public int getRcgAmtId() {
        return rcgAmtId;
    }

    public void setRcgAmtId(int rcgAmtId) {
        this.rcgAmtId = rcgAmtId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getRcgAmount() {
        return rcgAmount;
    }

    public void setRcgAmount(double rcgAmount) {
        this.rcgAmount = rcgAmount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount)
    {
        this.discount = discount;
    }

}
