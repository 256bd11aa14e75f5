/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeQuery, not served by any
 * registry), written from the app's calls alone. A place name to look up, within a city.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
