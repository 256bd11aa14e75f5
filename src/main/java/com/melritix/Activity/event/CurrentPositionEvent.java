/*
 * Immutable holder for a city id and name plus an area id and name, all set once in the
 * constructor. The ids are boxed Longs and may be null.
 */
package com.melritix.activity.event;

public class CurrentPositionEvent {

	private Long cityId;
	private String cityName;
	private Long areaId;
	private String areaName;

	public CurrentPositionEvent(Long cityId, String cityName, Long areaId, String areaName) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.areaId = areaId;
		this.areaName = areaName;
	}

	public Long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public Long getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}


}
