/*
 * Holds daily mileage, climb, time, average speed, pace and a long createTime, the same set as
 * CyclingGraphData, through getters and setters, and prints all of them in toString.
 */
package com.melravex.bicycle.entity.person.graph;

public class StaticsGraphEty {

    private float dailyMile;
    private float dailyUpMile;
    /**
     * dailyTime is an int here, so unlike in CyclingGraphData a fractional time value cannot be
     * stored.
     */
    private int dailyTime;
    private float dailyAvgSpeed;
    private float dailyPace;
    /**
     * createTime is a long whose scale depends on the value passed to setCreateTime.
     */
    private long createTime;

    public float getDailyMile() {
        return dailyMile;
    }

    public void setDailyMile(float dailyMile) {
        this.dailyMile = dailyMile;
    }

    public float getDailyUpMile() {
        return dailyUpMile;
    }

    public void setDailyUpMile(float dailyUpMile) {
        this.dailyUpMile = dailyUpMile;
    }

    public int getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(int dailyTime) {
        this.dailyTime = dailyTime;
    }

    public float getDailyAvgSpeed() {
        return dailyAvgSpeed;
    }

    public void setDailyAvgSpeed(float dailyAvgSpeed) {
        this.dailyAvgSpeed = dailyAvgSpeed;
    }

    public float getDailyPace() {
        return dailyPace;
    }

    public void setDailyPace(float dailyPace) {
        this.dailyPace = dailyPace;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Lists all six fields in declaration order, including createTime as a raw number.
     */
    @Override
    public String toString() {
        return "StaticsGraphEty [dailyMile=" + dailyMile + ", dailyUpMile=" + dailyUpMile + ", dailyTime=" + dailyTime
                + ", dailyAvgSpeed=" + dailyAvgSpeed + ", dailyPace=" + dailyPace + ", createTime=" + createTime + "]";
    }

}
