/*
 * Serializable, and stored with the message id as its xUtils @Id key; apart from type and is_read,
 * every field is a string with a getter and setter.
 */
package com.melritix.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 推送消息
 */
public class Message implements Serializable {

	@Id
	private String id;// 主键，消息id
	private String title;// 标题
	private String brief;// 内容
	private String source;// 发布者
	private String time;// 发布时间
	/**
	 * Plain int, so a message never given a type reads 0.
	 */
	private int type;// 类型
	/**
	 * An int flag that reads 0 until setIs_read is called; the meaning of other values lies with
	 * callers.
	 */
	private int is_read;// 是否已读

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

}
