/*
 * Immutable pair of a city id and a city name; the id is a boxed Long and may be null.
 */
package com.melritix.activity.event;

public class ChangeCityEvent {

	private Long cityId;
	private String cityName;

	public ChangeCityEvent(Long cityId, String cityName) {
		this.cityId = cityId;
		this.cityName = cityName;
	}

	public Long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}


}
