/*
 * Stores a trace's summary figures, namely climb, total mileage, time, top and average speed and
 * pace, in private fields with getters and setters, and prints them all through toString.
 */
package com.melravex.bicycle.entity.map.trace;

public class TraceSummery {
    /**
     * Each field is set to zero explicitly, which matches Java's default, so an unset summary
     * reads as all zeros.
     */
    private float upMile=0;
    private float totalMile=0;//总里程
    /**
     * totalTime is an int while every other figure is a float, so a fractional time value is not
     * kept.
     */
    private int totalTime=0;
    private float topSpd=0;
    private float avgSpd=0;
    private float pace=0;//配速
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
    public int getTotalTime() {
        return totalTime;
    }
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
    public float getTopSpd() {
        return topSpd;
    }
    public void setTopSpd(float topSpd) {
        this.topSpd = topSpd;
    }
    public float getAvgSpd() {
        return avgSpd;
    }
    public void setAvgSpd(float avgSpd) {
        this.avgSpd = avgSpd;
    }
    public float getPace() {
        return pace;
    }
    public void setPace(float pace) {
        this.pace = pace;
    }
	@Override
	public String toString() {
		// Lists every field in declaration order with its name, for logging or debugging.
		return "TraceSummery [upMile=" + upMile + ", totalMile=" + totalMile + ", totalTime=" + totalTime + ", topSpd="
				+ topSpd + ", avgSpd=" + avgSpd + ", pace=" + pace + "]";
	}
    
    
}
