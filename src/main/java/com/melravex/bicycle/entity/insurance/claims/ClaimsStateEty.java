/*
 * Carries a claim's current state back to a client: the status code, a message to show the user,
 * the remaining time, when the status began and the payout. Unlike ClaimDetailEty, it is not
 * Serializable and holds no loss location or receipt data.
 */
package com.melravex.bicycle.entity.insurance.claims;

/**
 * @category 理赔后台查询处理过程的消息返回，保存需要从前端提示给用户的信息。For：APP端或WEB端
 */
public class ClaimsStateEty {
    private int clmId;// 理赔id
    /**
     * Same name and type as status in ClaimDetailEty; any int is accepted.
     */
    private int status;// 理赔状态
    private String message;// 保存需要从前端提示给用户的信息。For：APP端或WEB端
    /**
     * Held as a long count; nothing here computes it from statusTime.
     */
    private long restTime;// 剩余天数
    private long statusTime;// 当前状态开始时间
    private float claimMoney;  // 赔偿金额

    public int getClmId() {
        return clmId;
    }

    public void setClmId(int clmId) {
        this.clmId = clmId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public float getClaimMoney() {
        return claimMoney;
    }

    public void setClaimMoney(float claimMoney) {
        this.claimMoney = claimMoney;
    }

    @Override
    public String toString() {
        return "ClaimsStateEty [clmId=" + clmId + ", status=" + status + ", message=" + message + ", restTime=" + restTime + ", statusTime=" + statusTime
                + ", claimMoney=" + claimMoney + "]";
    }

}
