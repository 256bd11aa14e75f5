/*
 * Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiSearch, not served by any
 * registry), written from the app's calls alone. Asks the stand-in server for the first page of
 * places of a query (GET /poi?keywords=&type=&city=&latitude=&longitude=&radius=&pageSize=&page=1,
 * the point and radius empty when no bound is set) off the main thread; the listener gets, on the
 * main thread, the places and AMapException.CODE_AMAP_SUCCESS, or null and 1001 (request failed)
 * or 1002 (the server answered an error).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class PoiSearch {

	private static final int ERROR_NETWORK = 1001;
	private static final int ERROR_SERVER = 1002;

	/** 搜索条件：关键字、类型（多个用“|”隔开）、城市，以及每页条数 */
	public static class Query {
		final String query;
		final String category;
		final String city;
		int pageSize = 20;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	/** 搜索范围：以某点为中心、半径若干米的圆 */
	public static class SearchBound {
		final LatLonPoint center;
		final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		/**
		 * Never called by this stub, which has no search by POI id; the SDK calls it from
		 * searchPOIIdAsyn.
		 */
		void onPoiItemSearched(PoiItem item, int rCode);
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		final OnPoiSearchListener target = listener;
		SearchServer.background(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int code;
				try {
					// Always asks for page 1; the SDK's Query also has setPageNum to choose
					// another page, which this stub lacks.
					JSONObject json = SearchServer.get("poi", "keywords", q.query, "type", q.category, "city", q.city,
							"latitude", b == null ? null : b.center.getLatitude(),
							"longitude", b == null ? null : b.center.getLongitude(),
							"radius", b == null ? null : b.radiusInMeters,
							"pageSize", q.pageSize, "page", 1);
					ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
					JSONArray items = json.optJSONArray("pois");
					for (int i = 0; items != null && i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						pois.add(new PoiItem(item.optString("poiId", ""),
								new LatLonPoint(item.getDouble("latitude"), item.getDouble("longitude")),
								item.optString("title", ""), item.optString("snippet", "")));
					}
					result = new PoiResult(pois);
					code = AMapException.CODE_AMAP_SUCCESS;
				} catch (IOException e) {
					code = ERROR_NETWORK;
				} catch (SearchServer.ServerError e) {
					code = ERROR_SERVER;
				} catch (JSONException e) {
					code = ERROR_SERVER;
				}
				final PoiResult answer = result;
				final int rCode = code;
				SearchServer.answer(new Runnable() {
					@Override
					public void run() {
						if (target != null) {
							target.onPoiSearched(answer, rCode);
						}
					}
				});
			}
		});
	}
}
