/*
 * Getters only, and all values are strings: price, distance and score arrive as text, so sorting
 * or arithmetic on them needs parsing first.
 */
package com.melritix.entity;

/**
 * 周边商家
 */
public class Circum {

	private String name;
	private String s_photo_url;// 图片
	private String avg_price;// 人均价格
	private String distance;// 距离
	private String service_score;// 服务评分
	private String address;// 地址

	public String getName() {
		return name;
	}

	public String getS_photo_url() {
		return s_photo_url;
	}

	public String getAvg_price() {
		return avg_price;
	}

	public String getDistance() {
		return distance;
	}

	public String getService_score() {
		return service_score;
	}

	public String getAddress() {
		return address;
	}

}
