/*
 * Immutable holder for an area id, a longitude and a latitude. All three are boxed, so any of them
 * may be null and callers must check before unboxing.
 */
package com.melritix.activity.event;

public class ChangeMyPositionEvent {

	private Long areaId;
	private Double longitude;
	private Double latitude;

	public ChangeMyPositionEvent(Long areaId, Double longitude, Double latitude) {
		this.areaId = areaId;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public Long getAreaId() {
		return areaId;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}


}
