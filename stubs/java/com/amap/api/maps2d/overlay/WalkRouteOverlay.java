/*
 * Stand-in for the WalkRouteOverlay of AMap's 2D map sample code (com.amap.api.maps2d.overlay;
 * not part of the map2d SDK), written from the app's calls alone. Draws a WalkPath on the map.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

	/** 步行路线的颜色 */
	private static final int LINE_COLOR = 0xFFFB8C00;

	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint target) {
		super(context, aMap, path, start, target, LINE_COLOR);
	}
}
