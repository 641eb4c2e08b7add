/*
 * Holds daily figures, namely mileage, climb, time, average speed and pace, with a long
 * createTime, all behind plain getters and setters.
 */
package com.melravex.bicycle.entity.person.graph;

public class CyclingGraphData {

    private float dailyMile;
    private float dailyUpMile;
    /**
     * dailyTime is a float here, whereas StaticsGraphEty keeps the same-named value as an int.
     */
    private float dailyTime;
    private float dailyAvgSpeed;
    private float dailyPace;
    /**
     * createTime is the only long field, and nothing here ties it to the float figures.
     */
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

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

    public float getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(float dailyTime) {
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

}
