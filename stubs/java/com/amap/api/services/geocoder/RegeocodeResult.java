/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder.RegeocodeResult, not served by
 * any registry), written from the app's calls alone. The app only names it as a listener parameter;
 * GeocodeSearch never makes one, as the app asks for no reverse geocoding.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeResult() {
	}
}
