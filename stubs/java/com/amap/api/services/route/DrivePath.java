/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route.DrivePath, not served by any
 * registry), written from the app's calls alone. One path of a drive route search.
 */
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends Path {

	DrivePath(List<RouteStep> steps) {
		super(steps);
	}
}
