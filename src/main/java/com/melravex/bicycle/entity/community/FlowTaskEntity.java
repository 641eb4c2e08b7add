package com.melravex.bicycle.entity.community;

/**
 * A device's riding task: the average mileage target and the mileage ridden, in metres.
 */
public class FlowTaskEntity {

	/**
	 * Both in metres: 8000 is 8 km.
	 */
	private double avgMileage;	// 平均里程(m)
	private double mileage;	// 已骑里程(m)

	public double getAvgMileage() {
		return avgMileage;
	}

	public double getMileage() {
		return mileage;
	}
}
