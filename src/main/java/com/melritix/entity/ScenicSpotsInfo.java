package com.melritix.entity;

/**
 * 首页文章
 */
public class ScenicSpotsInfo {

	private String id;
	private String title;// 标题
	private String size;
	private String city;
	private String logoPic;
	private String urlvalue;
	private String essence;
	private String authorName;
	private String authorFace;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTltle() {
		return title;
	}

	public void setTltle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public String getUrlvalue() {
		return urlvalue;
	}

	public void setUrlvalue(String urlvalue) {
		this.urlvalue = urlvalue;
	}

	public String getEssence() {
		return essence;
	}

	public void setEssence(String essence) {
		this.essence = essence;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorFace() {
		return authorFace;
	}

	public void setAuthorFace(String authorFace) {
		this.authorFace = authorFace;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
