/*
 * One home-page section: a name, a type string and the ScenicSpotsInfo articles listed under it.
 * The list stays null until setList is called.
 */
package com.melritix.entity;

import java.util.List;

/**
 * 首页栏目
 */
public class HomeList {

	private String name;// 栏目名称
	private String type;// 栏目类型
	private List<ScenicSpotsInfo> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ScenicSpotsInfo> getList() {
		return list;
	}

	public void setList(List<ScenicSpotsInfo> list) {
		this.list = list;
	}

}
