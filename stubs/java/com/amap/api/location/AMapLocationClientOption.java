/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption, not served by
 * any registry), written from the app's calls alone. The settings an AMapLocationClient works with.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	/** 定位模式 */
	public enum AMapLocationMode {
		/** 高精度：GPS 与网络定位都用 */
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private boolean gpsFirst;
	private boolean locationCacheEnable = true;
	private boolean needAddress;
	private long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	/** The client always asks GPS before the network, so this only records the choice. */
	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	/** true: the device's last known position is given as soon as locating starts. */
	public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
		this.locationCacheEnable = locationCacheEnable;
		return this;
	}

	/**
	 * Only stored and never read here, so AMapLocation.getAddress stays empty, whereas the SDK
	 * fills in the address when this is true.
	 */
	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** Milliseconds between position updates. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	boolean isLocationCacheEnable() {
		return locationCacheEnable;
	}

	long getInterval() {
		return interval;
	}
}
