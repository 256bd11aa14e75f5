/*
 * One paragraph: its text and the PicurlInfo pictures under it. Either may be null, since the
 * class sets no defaults.
 */
package com.melritix.entity;

import java.util.List;

/**
 * 游记的一段：文字和图片
 */
public class TravelModelListInfo {

	private String text;
	private List<PicurlInfo> picList;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<PicurlInfo> getPicList() {
		return picList;
	}

	public void setPicList(List<PicurlInfo> picList) {
		this.picList = picList;
	}

}
