/*
 * Stand-in for AMap's search SDK (com.amap.api.services.core.AMapException, not served by any
 * registry), written from the app's calls alone. Holds the result code the geocode, input-tips and
 * POI searches report on success (1000, the value the app's callers compare with).
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

	/** 搜索成功 */
	public static final int CODE_AMAP_SUCCESS = 1000;
}
