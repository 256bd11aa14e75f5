/*
 * Pairs a map pixel position with latitude/longitude, all as strings, stored under an int @Id key.
 * Rows share a jqid, so one area can hold many pairs. The class itself does no conversion between
 * the two coordinate systems.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 定位点（地图坐标与经纬度的对应点）
 */
public class LocationPointInfo {

	@Id
	private int id;// 主键
	private String jqid;// 景区id
	private String latitude;// 纬度
	private String longitude;// 经度
	private String map_X;// 地图上的坐标
	private String map_Y;

	public void setJqid(String jqid) {
		this.jqid = jqid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMap_X() {
		return map_X;
	}

	public void setMap_X(String map_X) {
		this.map_X = map_X;
	}

	public String getMap_Y() {
		return map_Y;
	}

	public void setMap_Y(String map_Y) {
		this.map_Y = map_Y;
	}

}
