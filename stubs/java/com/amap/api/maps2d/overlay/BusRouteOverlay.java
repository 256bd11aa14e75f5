/*
 * Stand-in for the BusRouteOverlay of AMap's 2D map sample code (com.amap.api.maps2d.overlay;
 * not part of the map2d SDK), written from the app's calls alone. Draws a BusPath on the map.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

public class BusRouteOverlay extends RouteOverlay {

	/** 公交路线的颜色 */
	private static final int LINE_COLOR = 0xFF1E88E5;

	public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint target) {
		super(context, aMap, path, start, target, LINE_COLOR);
	}
}
