/*
 * Holds one picture URL string, used in TravelModelListInfo's picList.
 */
package com.melritix.entity;

/**
 * 游记图片
 */
public class PicurlInfo {

	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
