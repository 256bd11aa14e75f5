/*
 * Stand-in for AMap's search SDK (com.amap.api.services.core.PoiItem, not served by any registry),
 * written from the app's calls alone. A place: its id, point, title and snippet.
 */
package com.amap.api.services.core;

public class PoiItem {

	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	/**
	 * Stored with no getter here, unlike the SDK's PoiItem, which has getSnippet.
	 */
	private final String snippet;

	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}
}
