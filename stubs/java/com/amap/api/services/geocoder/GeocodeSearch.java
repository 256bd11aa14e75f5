/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeSearch, not served by any
 * registry), written from the app's calls alone. Looks a place name up on the stand-in server
 * (GET /geocode?address=&city=) off the main thread; the listener gets, on the main thread, the
 * matches and AMapException.CODE_AMAP_SUCCESS, or a null result and 1001 (request failed) or
 * 1002 (the server answered an error).
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	private static final int ERROR_NETWORK = 1001;
	private static final int ERROR_SERVER = 1002;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		/**
		 * Never called by this stub, which has no getFromLocationAsyn, the SDK's reverse geocoding
		 * request that answers through this method.
		 */
		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener target = listener;
		SearchServer.background(new Runnable() {
			@Override
			public void run() {
				GeocodeResult result = null;
				int code;
				try {
					JSONObject json = SearchServer.get("geocode", "address", query.locationName, "city", query.city);
					List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
					JSONArray geocodes = json.optJSONArray("geocodes");
					for (int i = 0; geocodes != null && i < geocodes.length(); i++) {
						JSONObject item = geocodes.getJSONObject(i);
						addresses.add(new GeocodeAddress(new LatLonPoint(item.getDouble("latitude"), item.getDouble("longitude"))));
					}
					result = new GeocodeResult(addresses);
					code = AMapException.CODE_AMAP_SUCCESS;
				} catch (IOException e) {
					code = ERROR_NETWORK;
				} catch (SearchServer.ServerError e) {
					code = ERROR_SERVER;
				} catch (JSONException e) {
					code = ERROR_SERVER;
				}
				final GeocodeResult answer = result;
				final int rCode = code;
				SearchServer.answer(new Runnable() {
					@Override
					public void run() {
						if (target != null) {
							target.onGeocodeSearched(answer, rCode);
						}
					}
				});
			}
		});
	}
}
