/*
 * Stand-in for the route overlays of AMap's 2D map sample code (com.amap.api.maps2d.overlay; not
 * part of the map2d SDK), written from the app's calls alone: what the bus, driving and walking
 * overlays share. It draws a route path on a real map2d AMap: one polyline through the points of
 * the path's steps, a start marker and a target marker (the app's placeholders route_start and
 * route_end: the map2d SDK's default markers come from its own assets, which the app doesn't hold).
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteStep;
import com.melritix.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {

	/** 线宽（dp） */
	private static final float LINE_WIDTH_DP = 4;
	/** 缩放到路线时四周留出的像素 */
	private static final int SPAN_PADDING = 50;

	private final Context context;
	private final AMap aMap;
	private final Path path;
	private final LatLonPoint start;
	private final LatLonPoint target;
	private final int lineColor;
	private Polyline polyline;
	private Marker startMarker;
	private Marker targetMarker;

	RouteOverlay(Context context, AMap aMap, Path path, LatLonPoint start, LatLonPoint target, int lineColor) {
		this.context = context;
		this.aMap = aMap;
		this.path = path;
		this.start = start;
		this.target = target;
		this.lineColor = lineColor;
	}

	/** 移除本覆盖物画在地图上的线和标记 */
	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (targetMarker != null) {
			targetMarker.remove();
			targetMarker = null;
		}
	}

	/** 在地图上画出路线，以及起点、终点标记 */
	public void addToMap() {
		removeFromMap();
		List<LatLng> points = pathPoints();
		if (points.size() > 1) {
			float width = LINE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
			polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(lineColor).width(width));
		}
		if (start != null) {
			startMarker = aMap.addMarker(new MarkerOptions().position(toLatLng(start)).title("起点")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start)));
		}
		if (target != null) {
			targetMarker = aMap.addMarker(new MarkerOptions().position(toLatLng(target)).title("终点")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_end)));
		}
	}

	/** 移动地图，使整条路线（含起点、终点）都在视野内 */
	public void zoomToSpan() {
		List<LatLng> points = pathPoints();
		if (start != null) {
			points.add(toLatLng(start));
		}
		if (target != null) {
			points.add(toLatLng(target));
		}
		if (points.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : points) {
			builder.include(point);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
	}

	private List<LatLng> pathPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (path != null && path.getSteps() != null) {
			for (RouteStep step : path.getSteps()) {
				if (step.getPolyline() == null) {
					continue;
				}
				for (LatLonPoint point : step.getPolyline()) {
					points.add(toLatLng(point));
				}
			}
		}
		return points;
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
