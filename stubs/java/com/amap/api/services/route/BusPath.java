/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route.BusPath, not served by any
 * registry), written from the app's calls alone. One path of a bus route search.
 */
package com.amap.api.services.route;

import java.util.List;

public class BusPath extends Path {

	BusPath(List<RouteStep> steps) {
		super(steps);
	}
}
