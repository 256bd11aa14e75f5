/*
 * Part of the stand-in for AMap's search SDK (not served by any registry): what the bus, drive and
 * walk paths share. A path found by a route search: its steps, whose lines together run from start
 * to target.
 */
package com.amap.api.services.route;

import java.util.List;

public abstract class Path {

	private final List<RouteStep> steps;

	Path(List<RouteStep> steps) {
		this.steps = steps;
	}

	public List<RouteStep> getSteps() {
		return steps;
	}
}
