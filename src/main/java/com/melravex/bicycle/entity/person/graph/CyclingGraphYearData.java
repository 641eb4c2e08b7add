/*
 * Mirrors CyclingGraphData with monthly figures in place of daily ones: mileage, climb, time,
 * average speed, pace and a long createTime, exposed by getters and setters.
 */
package com.melravex.bicycle.entity.person.graph;

public class CyclingGraphYearData {
    private float monthlyMile;
    private float monthlyUpMile;
    /**
     * monthlyTime is a float, like dailyTime in CyclingGraphData.
     */
    private float monthlyTime;
    private float monthlyAvgSpeed;
    private float monthlyPace;
    /**
     * Each setter stores its value as given, and no monthly figure is summed from daily data in
     * this class.
     */
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public float getMonthlyMile() {
        return monthlyMile;
    }

    public void setMonthlyMile(float monthlyMile) {
        this.monthlyMile = monthlyMile;
    }

    public float getMonthlyUpMile() {
        return monthlyUpMile;
    }

    public void setMonthlyUpMile(float monthlyUpMile) {
        this.monthlyUpMile = monthlyUpMile;
    }

    public float getMonthlyTime() {
        return monthlyTime;
    }

    public void setMonthlyTime(float monthlyTime) {
        this.monthlyTime = monthlyTime;
    }

    public float getMonthlyAvgSpeed() {
        return monthlyAvgSpeed;
    }

    public void setMonthlyAvgSpeed(float monthlyAvgSpeed) {
        this.monthlyAvgSpeed = monthlyAvgSpeed;
    }

    public float getMonthlyPace() {
        return monthlyPace;
    }

    public void setMonthlyPace(float monthlyPace) {
        this.monthlyPace = monthlyPace;
    }

}
