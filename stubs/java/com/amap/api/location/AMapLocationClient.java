/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient, not served by any
 * registry), written from the app's calls alone. The position comes from the device: Android's
 * LocationManager, GPS first, then the network provider. startLocation gives the last known
 * position (when the option's cache is on) and then every update the providers send at the
 * option's interval. Everything reaches the listener on the main thread. Without a location
 * permission, or with neither provider enabled, the listener gets an AMapLocation carrying an
 * error code (1: no permission, 2: no provider) and its text.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	/** 错误码：没有定位权限 */
	private static final int ERROR_NO_PERMISSION = 1;
	/** 错误码：GPS 与网络定位都不可用 */
	private static final int ERROR_NO_PROVIDER = 2;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new AMapLocation(location));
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
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (started) {
			stopLocation();
		}
		started = true;
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			deliverLater(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (manager != null) {
			// GPS 优先，其次网络定位
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
			if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				providers.add(LocationManager.NETWORK_PROVIDER);
			}
		}
		if (providers.isEmpty()) {
			deliverLater(new AMapLocation(ERROR_NO_PROVIDER, "no location provider enabled"));
			return;
		}
		if (option.isLocationCacheEnable()) {
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					deliverLater(new AMapLocation(last));
					break;
				}
			}
		}
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, option.getInterval(), 0, deviceListener, Looper.getMainLooper());
		}
	}

	public void stopLocation() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			manager.removeUpdates(deviceListener);
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/** Posted, so a listener may stop and restart the client from inside its callback. */
	private void deliverLater(final AMapLocation location) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(AMapLocation location) {
		if (started && listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
