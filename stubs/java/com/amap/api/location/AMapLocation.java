/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation, not served by any
 * registry), written from the app's calls alone. A position from the device's LocationManager, or
 * an error (non-zero error code with its text). It is an android.location.Location, so it can be
 * handed to map2d's LocationSource.OnLocationChangedListener.onLocationChanged(Location).
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

	/** 定位类型：GPS 定位 */
	static final int TYPE_GPS = 1;
	/** 定位类型：网络定位 */
	static final int TYPE_NETWORK = 2;

	private int errorCode;
	private String errorInfo = "";
	private int locationType;
	private String address = "";

	/** A fix from the device; the type follows the provider that made it. */
	AMapLocation(Location location) {
		super(location);
		locationType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
	}

	/** An error: no position, the code and its text. */
	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	/** 0 for a valid position, anything else is an error. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	/** 1 for a GPS fix, 2 for a network fix, 0 for an error. */
	public int getLocationType() {
		return locationType;
	}

	/** The device's providers give no address, so this is empty. */
	public String getAddress() {
		return address;
	}
}
