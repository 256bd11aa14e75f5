/*
 * A guide point that carries an audio URL, serializable so it can travel whole in an Intent or
 * Bundle. It links the point to its scenic area (jqid), its own guide_id and parent p_id, and a
 * box (box_id, box_mac, signal). It also holds crowd density and a position given twice:
 * latitude/longitude as strings and map X/Y as Integer.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 导览点（景区语音讲解点）
 */
public class GuideInfo implements Serializable {

	@Id
	private int id;// 主键
	private String jqid;// 景区id
	private String guide_id;// 导览点id
	private String p_id;
	private String name;// 名称
	private String audioURL;// 语音地址
	private String box_id;
	private String box_mac;
	private String signal;
	private String density;// 人流密度
	private String latitude;// 纬度
	private String longitude;// 经度
	/**
	 * Boxed Integer, unlike the String map coordinates in BusinessInfo and WCInfo, so it may be
	 * null; unboxing a null into an int throws NullPointerException.
	 */
	private Integer map_X;// 地图上的坐标
	private Integer map_Y;

	public void setJqid(String jqid) {
		this.jqid = jqid;
	}

	public String getGuide_id() {
		return guide_id;
	}

	public void setGuide_id(String guide_id) {
		this.guide_id = guide_id;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAudioURL() {
		return audioURL;
	}

	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}

	public String getBox_id() {
		return box_id;
	}

	public void setBox_id(String box_id) {
		this.box_id = box_id;
	}

	public String getBox_mac() {
		return box_mac;
	}

	public void setBox_mac(String box_mac) {
		this.box_mac = box_mac;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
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

	public Integer getMap_X() {
		return map_X;
	}

	public void setMap_X(Integer map_X) {
		this.map_X = map_X;
	}

	public Integer getMap_Y() {
		return map_Y;
	}

	public void setMap_Y(Integer map_Y) {
		this.map_Y = map_Y;
	}

}
