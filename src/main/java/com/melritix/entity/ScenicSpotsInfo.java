/*
 * Stores no title of its own: getTltle and setTltle forward to the inherited field, so either name
 * reads the same value.
 */
package com.melritix.entity;

/**
 * 首页文章：字段同 STIListInfo，另有 size；标题的存取方法名为 getTltle/setTltle
 */
public class ScenicSpotsInfo extends STIListInfo {

	private String size;

	public String getTltle() {
		return getTitle();
	}

	public void setTltle(String title) {
		setTitle(title);
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
