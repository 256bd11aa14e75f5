/*
 * Shows a destination on an AMap 2D map and draws a walking, transit or driving route to it from
 * the stored GPS position. onCreate binds views, reads both coordinates, forwards
 * savedInstanceState to the MapView and places an animated marker, and onMapLoaded centers the
 * camera on it. A tab tap runs selectRoute, which shows a progress dialog and starts an
 * asynchronous RouteSearch. The matching callback then dismisses the dialog and draws the first
 * path. Lifecycle calls are forwarded to the MapView, and the destroyed flag makes late callbacks
 * return early.
 */
package com.melritix.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.R;
import com.melritix.util.PrefsUtil;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RouteGDMapActivity extends Activity implements View.OnClickListener,
		RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener {

	private ImageView iv_back;
	private TextView tv_driving, tv_walking, tv_transit;
	private MapView mapView;
	private AMap aMap;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private BusRouteResult busRouteResult;
	private WalkRouteResult walkRouteResult;

	private LatLng destination;

	private String scenicName;
	private double startLatitude, startLongitude;
	private double endLatitude, endLongitude;
	private int routeType = 1; // 1代表步行模式，2代表公交模式，3代表驾车模式
	/**
	 * Mode values passed into the route queries; selectRoute sets the relevant one before each
	 * search.
	 */
	private int busMode = 0;
	private int drivingMode = 0;
	private int walkMode = 0;
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	/**
	 * Progress dialog of the latest search; the route callbacks dismiss it, and onDestroy does so
	 * if it is still showing.
	 */
	private ProgressDialog pd;
	/**
	 * Set in onDestroy so route results arriving after the activity is gone are ignored.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenic_summary_map);
		// fillData must run before the marker is built below, because it sets endLatitude and
		// endLongitude.
		setUpView();
		fillData();
		setListener();

		// The MapView has to receive onCreate before getMap is called on it.
		mapView.onCreate(savedInstanceState);

		if (aMap == null) 
			aMap = mapView.getMap();
		aMap.setOnMapLoadedListener(this);
		
		destination = new LatLng(endLatitude, endLongitude);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		// Three default markers with hues 120, 0 and 270 serve as frames; the marker switches
		// between them at the rate set by period(6).
		giflist.add(BitmapDescriptorFactory.defaultMarker(120));
		giflist.add(BitmapDescriptorFactory.defaultMarker(0));
		giflist.add(BitmapDescriptorFactory.defaultMarker(270));
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(destination).title(scenicName).icons(giflist)
				.draggable(true).period(6));
	}

	private void setUpView() {
		mapView = (MapView) findViewById(R.id.mapview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_walking = (TextView) findViewById(R.id.tv_walking);
		tv_transit = (TextView) findViewById(R.id.tv_transit);
		tv_driving = (TextView) findViewById(R.id.tv_driving);
	}

	private void fillData() {
		MobclickAgent.onEvent(this, "LvTuActivity");
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		Intent intent = getIntent();
		scenicName = intent.getStringExtra("name");

		// Defaults apply only when the caller left out the extra; a missing name extra leaves
		// scenicName null as the marker title.
		endLatitude = intent.getDoubleExtra("latitude", 39.915168);
		endLongitude = intent.getDoubleExtra("longitude", 116.403875);

		// Start coordinates are kept as strings under gpsLatitude and gpsLongitude; a stored value
		// that is not a number makes parseDouble throw NumberFormatException during onCreate.
		startLatitude = Double.parseDouble(PrefsUtil.getString("gpsLatitude", "39.97702"));
		startLongitude = Double.parseDouble(PrefsUtil.getString("gpsLongitude", "116.306145"));
		
		// Both points are fixed here once, and every later search reuses them.
		startPoint = new LatLonPoint(startLatitude, startLongitude);
		endPoint = new LatLonPoint(endLatitude, endLongitude);
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		tv_walking.setOnClickListener(this);
		tv_transit.setOnClickListener(this);
		tv_driving.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_walking:
			// A tab that is already selected is ignored, so tapping it again starts no new search;
			// the three tabs are kept mutually exclusive by hand.
			if (!tv_walking.isSelected()) {
				tv_walking.setSelected(true);
				tv_transit.setSelected(false);
				tv_driving.setSelected(false);

				selectRoute(1);
			}

			break;
		case R.id.tv_transit:
			if (!tv_transit.isSelected()) {
				tv_walking.setSelected(false);
				tv_transit.setSelected(true);
				tv_driving.setSelected(false);
				selectRoute(2);
			}

			break;
		case R.id.tv_driving:
			if (!tv_driving.isSelected()) {
				tv_walking.setSelected(false);
				tv_transit.setSelected(false);
				tv_driving.setSelected(true);
				selectRoute(3);
			}

			break;

		default:
			break;
		}
	}

	private void selectRoute(int flag) {
		// The back key can cancel the dialog but outside touches cannot; otherwise it stays up
		// until a route callback dismisses it.
		pd = ProgressDialog.show(this, "", "加载中,请稍候...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		
		switch (flag) {
		// Each case sets routeType before searching, because searchRouteResult reads it to choose
		// which query to build.
		case 1://步行模式
			routeType = 1;
			walkMode = 1;
			searchRouteResult(startPoint, endPoint);
			break;
		case 2://公交模式
			routeType = 2;
			busMode = 0;
			searchRouteResult(startPoint, endPoint);
			break;
		case 3://自驾模式
			routeType = 3;
			drivingMode = 0;
			searchRouteResult(startPoint, endPoint);
			break;

		default:
			break;
		}
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

		// Each query returns at once; the result arrives later through the matching
		// on*RouteSearched callback of this listener.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (routeType == 2) {// 公交路径规划
			// Transit search takes busMode plus a fixed city string.
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, "北京", 0);
			routeSearch.calculateBusRouteAsyn(query);
		} else if (routeType == 3) {// 驾车路径规划
			// Driving query passes no via points, no avoid areas and an empty avoid-road string.
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		} else if (routeType == 1) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The flag is set first so any result arriving during or after teardown returns early; the
		// dialog is dismissed so it does not outlive the activity.
		destroyed = true;
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		if (destroyed) {
			return;
		}
		// Code 0 means success; 27 shows the network error message, 32 the key error message, and
		// any other code the no-result message.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				busRouteResult = result;
				// Only the first returned path is drawn.
				BusPath busPath = busRouteResult.getPaths().get(0);
				// Clearing also removes the destination marker added in onCreate.
				aMap.clear();// 清理地图上的所有覆盖物
				BusRouteOverlay routeOverlay = new BusRouteOverlay(this, aMap,
						busPath, busRouteResult.getStartPos(),
						busRouteResult.getTargetPos());
				routeOverlay.removeFromMap();
				pd.dismiss();
				routeOverlay.addToMap();
				// zoomToSpan fits the camera to the drawn route, replacing the destination-only
				// view set in onMapLoaded.
				routeOverlay.zoomToSpan();
			} else {
				pd.dismiss();
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			pd.dismiss();
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
			
		} else if (rCode == 32) {
			pd.dismiss();
			Toast.makeText(this, R.string.error_key, Toast.LENGTH_SHORT).show();
		} else {
			pd.dismiss();
			Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same handling as onBusRouteSearched, drawn with a DrivingRouteOverlay.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (destroyed) {
			return;
		}
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, aMap, drivePath, driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				pd.dismiss();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				pd.dismiss();
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			pd.dismiss();
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
			
		} else if (rCode == 32) {
			pd.dismiss();
			Toast.makeText(this, R.string.error_key, Toast.LENGTH_SHORT).show();
		} else {
			pd.dismiss();
			Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same handling as onBusRouteSearched, drawn with a WalkRouteOverlay.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (destroyed) {
			return;
		}
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this,
						aMap, walkPath, walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				pd.dismiss();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			} else {
				pd.dismiss();
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			pd.dismiss();
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
			
		} else if (rCode == 32) {
			pd.dismiss();
			Toast.makeText(this, R.string.error_key, Toast.LENGTH_SHORT).show();
		} else {
			pd.dismiss();
			Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMapLoaded() {
		LatLngBounds bounds = new LatLngBounds.Builder().include(destination).build();
		// A bounds holding a single point is used with 10 pixels of padding; moving by bounds
		// needs the map's size, which is known once the map has loaded.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

}
