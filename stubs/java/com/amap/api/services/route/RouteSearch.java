/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route.RouteSearch, not served by any
 * registry), written from the app's calls alone. Asks the stand-in server for a route between the
 * query's two points (GET /route?mode=bus|drive|walk&fromLatitude=&fromLongitude=&toLatitude=
 * &toLongitude=) off the main thread. The answer's points become the path's one step. The listener
 * gets, on the main thread, the result and code 0 (the value the app's route callers treat as
 * success), or a null result and 27 (request failed, which the callers show as a network error) or
 * 1 (the server answered an error).
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

	private static final int SUCCESS = 0;
	private static final int ERROR_NETWORK = 27;
	private static final int ERROR_SERVER = 1;

	/** 起点和终点 */
	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** 公交路径规划：起终点、方式、城市、是否含夜班车 */
	public static class BusRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;
		final String city;
		final int nightFlag;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.city = city;
			this.nightFlag = nightFlag;
		}
	}

	/** 驾车路径规划：起终点、方式、途经点、避让区域、避让道路 */
	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;
		final List<LatLonPoint> passedByPoints;
		final List<List<LatLonPoint>> avoidPolygons;
		final String avoidRoad;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.passedByPoints = passedByPoints;
			this.avoidPolygons = avoidPolygons;
			this.avoidRoad = avoidRoad;
		}
	}

	/** 步行路径规划：起终点、方式 */
	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		// Only the two points go to the server in this stub, and the bus query's mode, city and
		// night flag are dropped, whereas AMap's bus search plans the route with them.
		search("bus", query.fromAndTo);
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		// The drive query's mode, waypoints, avoid areas and avoid road are dropped here as well,
		// whereas AMap's drive search routes by them.
		search("drive", query.fromAndTo);
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		search("walk", query.fromAndTo);
	}

	private void search(final String mode, final FromAndTo fromAndTo) {
		final OnRouteSearchListener target = listener;
		SearchServer.background(new Runnable() {
			@Override
			public void run() {
				List<RouteStep> steps = null;
				int code;
				try {
					JSONObject json = SearchServer.get("route", "mode", mode,
							"fromLatitude", fromAndTo.from.getLatitude(), "fromLongitude", fromAndTo.from.getLongitude(),
							"toLatitude", fromAndTo.to.getLatitude(), "toLongitude", fromAndTo.to.getLongitude());
					List<LatLonPoint> points = new ArrayList<LatLonPoint>();
					JSONArray items = json.getJSONArray("points");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						points.add(new LatLonPoint(item.getDouble("latitude"), item.getDouble("longitude")));
					}
					steps = new ArrayList<RouteStep>();
					steps.add(new RouteStep(points));
					code = SUCCESS;
				} catch (IOException e) {
					code = ERROR_NETWORK;
				} catch (SearchServer.ServerError e) {
					code = ERROR_SERVER;
				} catch (JSONException e) {
					code = ERROR_SERVER;
				}
				final List<RouteStep> s = steps;
				final int rCode = code;
				SearchServer.answer(new Runnable() {
					@Override
					public void run() {
						answer(target, mode, fromAndTo, s, rCode);
					}
				});
			}
		});
	}

	private static void answer(OnRouteSearchListener target, String mode, FromAndTo fromAndTo,
			List<RouteStep> steps, int rCode) {
		if (target == null) {
			return;
		}
		boolean ok = rCode == SUCCESS;
		if ("bus".equals(mode)) {
			List<BusPath> paths = new ArrayList<BusPath>();
			if (ok) {
				paths.add(new BusPath(steps));
			}
			target.onBusRouteSearched(ok ? new BusRouteResult(paths, fromAndTo.from, fromAndTo.to) : null, rCode);
		} else if ("drive".equals(mode)) {
			List<DrivePath> paths = new ArrayList<DrivePath>();
			if (ok) {
				paths.add(new DrivePath(steps));
			}
			target.onDriveRouteSearched(ok ? new DriveRouteResult(paths, fromAndTo.from, fromAndTo.to) : null, rCode);
		} else {
			List<WalkPath> paths = new ArrayList<WalkPath>();
			if (ok) {
				paths.add(new WalkPath(steps));
			}
			target.onWalkRouteSearched(ok ? new WalkRouteResult(paths, fromAndTo.from, fromAndTo.to) : null, rCode);
		}
	}
}
