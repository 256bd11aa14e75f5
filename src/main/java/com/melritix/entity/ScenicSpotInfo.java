/*
 * Mutable record for one place entry: an int key marked with xUtils @Id and eighteen String
 * fields, each behind a plain getter and setter. No accessor converts or checks a value. Numbers,
 * coordinates and flags therefore reach callers as the raw text that was set.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 景点信息
 */
public class ScenicSpotInfo {
	
	/**
	 * As an int, this key defaults to 0 until setId is called.
	 */
	@Id
	private int id;// 主键
	private String briefH5;
	/**
	 * The count is kept as text, so a caller must parse it before comparing or summing, and it may
	 * hold null or non-numeric text.
	 */
	private String comments_count;//评论数量	
	private String totalxj;// 综合评价
	private String type;//类型
		
	private String store_bh;// 景点编号
	private String store_name;// 名称
	private String cate_id;// 类别
	private String store_logo;// Logo
	private String city_name;// 城市名称
	private String city_bh;// 城市编号
	/**
	 * Longitude and latitude are stored exactly as given; a malformed value only surfaces where a
	 * caller converts it to a number.
	 */
	private String longitude;// 经度
	private String latitude;// 纬度
		   
	/**
	 * This flag is a String, not a boolean, so its meaning depends on the text a caller compares
	 * it against.
	 */
	private String is_recommend;// 是否推荐
	private String support;
	private String xingji;// 星级
	private String redu;// 景点热度
	private String praise;// 点赞
	/**
	 * No unit is recorded for the distance; it is whatever text was set.
	 */
	private String dist;//距离

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBriefH5() {
		return briefH5;
	}

	public void setBriefH5(String briefH5) {
		this.briefH5 = briefH5;
	}
	
	public String getComments_count() {
		return comments_count;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}
	
	public String getStore_bh() {
		return store_bh;
	}

	public void setStore_bh(String store_bh) {
		this.store_bh = store_bh;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getStore_logo() {
		return store_logo;
	}

	public void setStore_logo(String store_logo) {
		this.store_logo = store_logo;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_bh() {
		return city_bh;
	}

	public void setCity_bh(String city_bh) {
		this.city_bh = city_bh;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getXingji() {
		return xingji;
	}

	public void setXingji(String xingji) {
		this.xingji = xingji;
	}

	public String getRedu() {
		return redu;
	}

	public void setRedu(String redu) {
		this.redu = redu;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getTotalxj() {
		return totalxj;
	}

	public void setTotalxj(String totalxj) {
		this.totalxj = totalxj;
	}


	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
