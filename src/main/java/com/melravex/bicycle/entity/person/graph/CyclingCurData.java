/*
 * Carries one set of cycling figures, namely climb and descent, total mileage, average speed,
 * time, pace and rest time, through private fields with getters and setters.
 */
package com.melravex.bicycle.entity.person.graph;

public class CyclingCurData {
    /**
     * Every field holds Java's default zero until it is set, and no setter validates a value or
     * derives it from another field.
     */
    private float upMile;
    private float totalMile;
    private float avgSpeed;
    /**
     * totalTime is a float while restTime is a long, so the two time values use different types
     * and need converting before they are combined.
     */
    private float totalTime;
    private float pace;
    private float downMile;
    /**
     * restTime is the only long field, and this class does not fix its unit.
     */
    private long restTime;
    public float getUpMile() {
        return upMile;
    }
    public void setUpMile(float upMile) {
        this.upMile = upMile;
    }
    public float getTotalMile() {
        return totalMile;
    }
    public void setTotalMile(float totalMile) {
        this.totalMile = totalMile;
    }
    public float getAvgSpeed() {
        return avgSpeed;
    }
    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }
    public float getTotalTime() {
        return totalTime;
    }
    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }
    public float getPace() {
        return pace;
    }
    public void setPace(float pace) {
        this.pace = pace;
    }
    public float getDownMile() {
        return downMile;
    }
    public void setDownMile(float downMile) {
        this.downMile = downMile;
    }

    public long getRestTime()
    {
        return restTime;
    }

    public void setRestTime(long restTime)
    {
        this.restTime = restTime;
    }
    
    
}
