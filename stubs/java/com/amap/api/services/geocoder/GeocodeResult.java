/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeResult, not served by any
 * registry), written from the app's calls alone. The matches of a geocode search, best first.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

	private final List<GeocodeAddress> geocodeAddressList;

	GeocodeResult(List<GeocodeAddress> geocodeAddressList) {
		this.geocodeAddressList = geocodeAddressList;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}
}
