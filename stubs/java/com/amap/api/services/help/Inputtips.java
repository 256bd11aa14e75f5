/*
 * Stand-in for AMap's search SDK (com.amap.api.services.help.Inputtips, not served by any
 * registry), written from the app's calls alone. Asks the stand-in server for the tips of a typed
 * keyword (GET /inputtips?keywords=&city=, an empty city meaning every city) off the main thread;
 * the listener gets, on the main thread, the tips and AMapException.CODE_AMAP_SUCCESS, or null and
 * 1001 (request failed) or 1002 (the server answered an error).
 */
package com.amap.api.services.help;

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

public class Inputtips {

	private static final int ERROR_NETWORK = 1001;
	private static final int ERROR_SERVER = 1002;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(final String keyword, final String city) throws AMapException {
		SearchServer.background(new Runnable() {
			@Override
			public void run() {
				List<Tip> tips = null;
				int code;
				try {
					JSONObject json = SearchServer.get("inputtips", "keywords", keyword, "city", city);
					tips = new ArrayList<Tip>();
					JSONArray items = json.optJSONArray("tips");
					for (int i = 0; items != null && i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						String poiId = item.isNull("poiId") ? null : item.getString("poiId");
						if (poiId != null && poiId.isEmpty()) {
							poiId = null;
						}
						LatLonPoint point = null;
						if (!item.isNull("latitude") && !item.isNull("longitude")) {
							point = new LatLonPoint(item.getDouble("latitude"), item.getDouble("longitude"));
						}
						tips.add(new Tip(item.optString("name", ""), poiId, point));
					}
					code = AMapException.CODE_AMAP_SUCCESS;
				} catch (IOException e) {
					tips = null;
					code = ERROR_NETWORK;
				} catch (SearchServer.ServerError e) {
					tips = null;
					code = ERROR_SERVER;
				} catch (JSONException e) {
					tips = null;
					code = ERROR_SERVER;
				}
				final List<Tip> answer = tips;
				final int rCode = code;
				SearchServer.answer(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetInputtips(answer, rCode);
						}
					}
				});
			}
		});
	}
}
