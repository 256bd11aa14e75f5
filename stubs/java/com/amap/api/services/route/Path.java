/*
 * Part of the stand-in for AMap's search SDK (not served by any registry): what the bus, drive and
 * walk paths share. A path found by a route search: its distance in metres, its duration in
 * seconds and its steps, whose lines together run from start to target.
 */
package com.amap.api.services.route;

import java.util.List;

public abstract class Path {

	private final float distance;
	private final long duration;
	private final List<RouteStep> steps;

	Path(float distance, long duration, List<RouteStep> steps) {
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public long getDuration() {
		return duration;
	}

	public List<RouteStep> getSteps() {
		return steps;
	}
}
