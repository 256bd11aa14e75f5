/*
 * Part of the stand-in for AMap's search SDK (not served by any registry): one stretch of a route
 * path, the points of its line.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteStep {

	private final List<LatLonPoint> polyline;

	RouteStep(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
