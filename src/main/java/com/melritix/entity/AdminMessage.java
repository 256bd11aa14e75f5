/*
 * Has getters only and no setters, so its code never changes the values; the @Id field is the
 * xUtils table key.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 管理员消息
 */
public class AdminMessage {

	@Id
	private int id;// 主键
	private String jqid;// 景区id
	private String adminName;
	private String dateTime;
	private String chatContent;

	public String getAdminName() {
		return adminName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getChatContent() {
		return chatContent;
	}

}
