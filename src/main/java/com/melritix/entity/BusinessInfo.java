/*
 * Keyed by its own id through @Id and linked to a scenic area by jqid. Position is stored twice as
 * strings, latitude/longitude and map X/Y. Only the title and the map coordinates can be read
 * back, and the coordinates need parsing before use as numbers.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 商家
 */
public class BusinessInfo {

	@Id
	private String id;// 主键，商家id
	private String jqid;// 景区id
	private String title;// 名称
	private String latitude;// 纬度
	private String longitude;// 经度
	private String map_X;// 地图上的坐标
	private String map_Y;

	public void setId(String id) {
		this.id = id;
	}

	public void setJqid(String jqid) {
		this.jqid = jqid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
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
