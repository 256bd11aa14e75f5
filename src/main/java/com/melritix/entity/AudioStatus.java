/*
 * Setters only; the @Id makes the area id the row key, one row per area.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 景区音频包的下载状态
 */
public class AudioStatus {

	@Id
	private String id;// 主键，景区id
	private String status;// 1：已下载

	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
