/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route.WalkPath, not served by any
 * registry), written from the app's calls alone. One path of a walk route search.
 */
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path {

	WalkPath(List<RouteStep> steps) {
		super(steps);
	}
}
