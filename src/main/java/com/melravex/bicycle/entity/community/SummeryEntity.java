/*
 * Overview statistics for a rider, kept in private fields that are reached only through getters
 * and setters. It holds power and defense values and a rank with its percentage. Weekly mileage
 * and average speed each come paired with a float factor, and it also holds total mileage, total
 * time and a dynamic count.
 */
package com.melravex.bicycle.entity.community;

/**
 * 数据总览
 */
public class SummeryEntity {

	private int power;      //坐标状态的值 
	private int defense;    //坐标防御的值
	private int rank;       //等级
	private int rankFactor;    //等级百分比
	/**
	 * Stored as a double, while mileTotal is a float and timeTotal an int.
	 */
	private double mileWeekly;   //每周的里程 
	private float mileWeeklyFactor;   //每周的进度
	private double spdAvgWeekly;   //平均时速
	private float spdAvgWeeklyFactor;  //平均速度比
	private float mileTotal;       //累计里程
	private int timeTotal;       //累计时间
	private int usageTask;      //动态个数
	
	public int getUsageTask() {
		return usageTask;
	}
	public void setUsageTask(int usageTask) {
		this.usageTask = usageTask;
	}
	
	public int getPower() {
		return power;
	}
	public void setPower(int power) {
		this.power = power;
	}
	public int getDefense() {
		return defense;
	}
	/**
	 * Unlike the other setters, it returns the value it was given.
	 */
	public int setDefense(int defense) {
		this.defense = defense;
		return defense;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getRankFactor() {
		return rankFactor;
	}
	public void setRankFactor(int rankFactor) {
		this.rankFactor = rankFactor;
	}
	public double getMileWeekly() {
		return mileWeekly;
	}
	/**
	 * The parameter is named weeklyMile but writes mileWeekly. setMileWeeklyFactor, setMileTotal
	 * and setTimeTotal likewise take reordered parameter names.
	 */
	public void setMileWeekly(double weeklyMile) {
		this.mileWeekly = weeklyMile;
	}
	public float getMileWeeklyFactor() {
		return mileWeeklyFactor;
	}
	public void setMileWeeklyFactor(float weeklyMileFactor) {
		this.mileWeeklyFactor = weeklyMileFactor;
	}
	public double getSpdAvgWeekly() {
		return spdAvgWeekly;
	}
	public void setSpdAvgWeekly(double spdAvgWeekly) {
		this.spdAvgWeekly = spdAvgWeekly;
	}
	public float getSpdAvgWeeklyFactor() {
		return spdAvgWeeklyFactor;
	}
	public void setSpdAvgWeeklyFactor(float spdAvgWeeklyFactor) {
		this.spdAvgWeeklyFactor = spdAvgWeeklyFactor;
	}
	public float getMileTotal() {
		return mileTotal;
	}
	public void setMileTotal(float totalMile) {
		this.mileTotal = totalMile;
	}
	public int getTimeTotal() {
		return timeTotal;
	}
	public void setTimeTotal(int totalTime) {
		this.timeTotal = totalTime;
	}
	@Override
	public String toString() {
		return "SummeryEntity [power=" + power + ", defense=" + defense
				+ ", rank=" + rank + ", rankFactor=" + rankFactor
				+ ", mileWeekly=" + mileWeekly + ", mileWeeklyFactor="
				+ mileWeeklyFactor + ", spdAvgWeekly=" + spdAvgWeekly
				+ ", spdAvgWeeklyFactor=" + spdAvgWeeklyFactor + ", mileTotal="
				+ mileTotal + ", timeTotal=" + timeTotal + "]";
	}
	
}
