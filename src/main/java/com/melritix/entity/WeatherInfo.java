/*
 * One weather record with two temperature strings and a weather text. cityName, cityID and time
 * are set but have no getters. The temperatures are strings, so comparing temp1 and temp2 requires
 * parsing first.
 */
package com.melritix.entity;

/**
 * 天气
 */
public class WeatherInfo {

	private String cityName;
	private String cityID;
	private String temp1;// 温度1
	private String temp2;// 温度2
	private String weather;
	private String time;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
