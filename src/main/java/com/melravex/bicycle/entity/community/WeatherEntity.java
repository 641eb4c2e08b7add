/*
 * Day and night temperature and weather text. The fields are public and also have getters and
 * setters, so both paths read and write the same field. toString prints all four.
 */
package com.melravex.bicycle.entity.community;

/**
 *获取天气信息
 */
public class WeatherEntity {

	 /**
	  * Temperatures are held as strings, so no unit or numeric range is checked here.
	  */
	 public String dayTemperature;  //温度
	 public String dayWeather; //天气
	 public String nightTemperature;  //夜晚温度
	 public String nightWeather;  //夜晚天气

	 public String getDayTemperature() {
		return dayTemperature;
	}
	public void setDayTemperature(String dayTemperature) {
		this.dayTemperature = dayTemperature;
	}
	public String getDayWeather() {
		return dayWeather;
	}
	public void setDayWeather(String dayWeather) {
		this.dayWeather = dayWeather;
	}
	
	public String getNightTemperature() {
		return nightTemperature;
	}
	public void setNightTemperature(String nightTemperature) {
		this.nightTemperature = nightTemperature;
	}
	public String getNightWeather() {
		return nightWeather;
	}
	public void setNightWeather(String nightWeather) {
		this.nightWeather = nightWeather;
	}
	 
	@Override
	public String toString() {
		return "WeatherEntity [dayTemperature=" + dayTemperature
				+ ", dayWeather=" + dayWeather + ", nightTemperature="
				+ nightTemperature + ", nightWeather=" + nightWeather + "]";
	}

}
