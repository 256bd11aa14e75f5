/*
 * Getters only, no setters: year, date, name, place and type are all strings that this class never
 * fills itself.
 */
package com.melritix.entity;

/**
 * 旅途列表的一项
 */
public class LvtuTwoEntity {

	private String year;
	private String date;
	private String itemName;
	private String place;
	private String itemType;

	public String getYear() {
		return year;
	}

	public String getDate() {
		return date;
	}

	public String getItemName() {
		return itemName;
	}

	public String getPlace() {
		return place;
	}

	public String getItemType() {
		return itemType;
	}

}
