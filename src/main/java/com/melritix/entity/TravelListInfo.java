/*
 * Holds header fields plus an ordered list of paragraphs. Most header fields have setters only;
 * logoPic and modelList are the values read back.
 */
package com.melritix.entity;

import java.util.List;

/**
 * 游记
 */
public class TravelListInfo {

	private String title;// 标题
	private String logoPic;// 封面
	private String date;
	private String cityName;
	private String authorId;
	private String authorName;
	private String authorFace;
	/**
	 * Each TravelModelListInfo holds text and its own picture list, so a note nests two levels of
	 * lists; the list stays null until setModelList runs.
	 */
	private List<TravelModelListInfo> modelList;// 段落

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorFace(String authorFace) {
		this.authorFace = authorFace;
	}

	public List<TravelModelListInfo> getModelList() {
		return modelList;
	}

	public void setModelList(List<TravelModelListInfo> modelList) {
		this.modelList = modelList;
	}

}
