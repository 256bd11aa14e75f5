/*
 * Keyed by the area id through @Id. It holds the name, guide-map and offline-package URLs, the
 * package size and a position. Only the name, both URLs, the size and has_ibox can be read back;
 * subversion, latitude, longitude and map X/Y are set but have no getters. zipUrlSize is a string,
 * so it must be parsed before sizes can be compared.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 景区信息（导览图、离线包）
 */
public class SpotInfo {

	@Id
	private String id;// 主键，景区id
	private String name;// 名称
	private String mapUrl;// 导览图地址
	private String zipUrl;// 离线包地址
	private String zipUrlSize;// 离线包大小
	/**
	 * A string flag whose possible values this class does not define.
	 */
	private String has_ibox;
	private String subversion;
	private String latitude;// 纬度
	private String longitude;// 经度
	private String map_X;
	private String map_Y;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public String getZipUrlSize() {
		return zipUrlSize;
	}

	public void setZipUrlSize(String zipUrlSize) {
		this.zipUrlSize = zipUrlSize;
	}

	public String getHas_ibox() {
		return has_ibox;
	}

	public void setHas_ibox(String has_ibox) {
		this.has_ibox = has_ibox;
	}

	public void setSubversion(String subversion) {
		this.subversion = subversion;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMap_X(String map_X) {
		this.map_X = map_X;
	}

	public void setMap_Y(String map_Y) {
		this.map_Y = map_Y;
	}

}
