/*
 * Stand-in for the DrivingRouteOverlay of AMap's 2D map sample code (com.amap.api.maps2d.overlay;
 * not part of the map2d SDK), written from the app's calls alone. Draws a DrivePath on the map.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {

	/** 驾车路线的颜色 */
	private static final int LINE_COLOR = 0xFF43A047;

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint target) {
		super(context, aMap, path, start, target, LINE_COLOR);
	}
}
