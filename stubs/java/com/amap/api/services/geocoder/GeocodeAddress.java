/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeAddress, not served by any
 * registry), written from the app's calls alone. One match of a geocode search.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

	private final LatLonPoint latLonPoint;

	GeocodeAddress(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
