/*
 * Started service that writes system location fixes to preferences and resolves the city once per
 * start. onStartCommand replays each enabled provider's last known fix through onLocationChanged,
 * then subscribes to timed updates. Each fix saves the coordinates and may spawn one CityThread.
 * The volatile flags are shared with that worker: geocoding keeps only one lookup in flight, and
 * cityFound stops further lookups after a success.
 */
package com.melritix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.melritix.util.PrefsUtil;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务（旧版页面使用）：从系统定位获取位置，写入 gpsLatitude、gpsLongitude，
 * 并由经纬度解析出所在城市写入 city。
 */
public class AMapLocation extends Service implements LocationListener {

	private static final String TAG = "AMapLocation";

	/** 定位间隔（毫秒） */
	private static final long INTERVAL = 5000;

	private LocationManager locationManager;

	/** 城市是否已解析到 */
	private volatile boolean cityFound = false;
	/** 是否正在解析城市 */
	private volatile boolean geocoding = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 每次启动（启动页每次都会先写入默认值）：重新写入已知位置、重新解析城市，并持续定位
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared on every start, so the city is looked up again even if an earlier start already
		// found it.
		cityFound = false;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				// Minimum distance 0 means updates are requested by time alone, no more often than
				// INTERVAL ms.
				locationManager.requestLocationUpdates(provider, INTERVAL, 0, this);
			}
		} catch (SecurityException e) {
			// 没有定位权限：保留启动页写入的默认值
			Log.e(TAG, "no location permission", e);
			// Ends the service; onDestroy then removes any updates that were registered before the
			// exception.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		PrefsUtil.putString("gpsLatitude", latitude + "");
		PrefsUtil.putString("gpsLongitude", longitude + "");
		// Without the geocoding check, every fix that arrives during a slow lookup would start
		// another thread.
		if (!cityFound && !geocoding && Geocoder.isPresent()) {
			geocoding = true;
			new CityThread(latitude, longitude).start();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 由经纬度解析城市（地理编码是耗时的网络操作，在子线程中进行）
	 */
	private class CityThread extends Thread {

		private final double latitude;
		private final double longitude;

		CityThread(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		public void run() {
			try {
				Geocoder geocoder = new Geocoder(AMapLocation.this, Locale.CHINA);
				// At most one address is requested. A null list, an empty list or an empty
				// locality leaves city unchanged and cityFound false, so a later fix retries.
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					String city = addresses.get(0).getLocality();
					if (!TextUtils.isEmpty(city)) {
						PrefsUtil.putString("city", city);
						cityFound = true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "geocode failed", e);
			} finally {
				geocoding = false;
			}
		}
	}
}
