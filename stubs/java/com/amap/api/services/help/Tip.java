/*
 * Stand-in for AMap's search SDK (com.amap.api.services.help.Tip, not served by any registry),
 * written from the app's calls alone. One input tip: a name, and for a place its POI id and point
 * (both null when the tip is not a place).
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

	private final String name;
	private final String poiID;
	private final LatLonPoint point;

	Tip(String name, String poiID, LatLonPoint point) {
		this.name = name;
		this.poiID = poiID;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public String getPoiID() {
		return poiID;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
