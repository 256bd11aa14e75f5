/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationListener, not served by any
 * registry), written from the app's calls alone. Receives each position or error of an
 * AMapLocationClient, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
