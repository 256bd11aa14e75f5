/*
 * Mutable route record with an int key, a String jqid, a name, a route URL and an int p_id, with
 * no validation in any accessor.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

public class RouteInfo {
	
	@Id
	private int id;// 主键
	private String jqid;
	private String name;// 名称
	private String routeURL;
	/**
	 * As an int, p_id reads 0 until set, so an unset parent cannot be told apart from a real 0.
	 */
	private int p_id;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJqid() {
		return jqid;
	}

	public void setJqid(String jqid) {
		this.jqid = jqid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRouteURL() {
		return routeURL;
	}

	public void setRouteURL(String routeURL) {
		this.routeURL = routeURL;
	}

	public int getP_id() {
		return p_id;
	}

	public void setP_id(int p_id) {
		this.p_id = p_id;
	}
	
}
