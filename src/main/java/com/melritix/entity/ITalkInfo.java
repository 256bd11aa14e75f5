/*
 * A post with an audio URL, author and date. Every value, counts included, is a string, so praise
 * and commentNum must be parsed before arithmetic, and a null or non-numeric value fails there.
 * musicDuration and authorID have setters but no getters, so they are stored without being read
 * back through this class.
 */
package com.melritix.entity;

/**
 * 爱聊
 */
public class ITalkInfo {

	private String id;
	private String title;
	private String musicURL;
	private String musicDuration;
	private String logoPic;
	private String authorID;
	private String authorName;
	private String date;
	/**
	 * Held as text; "12", for example, must go through Integer.parseInt before it can be
	 * incremented to 13.
	 */
	private String praise;// 点赞数
	private String commentNum;// 评论数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMusicURL() {
		return musicURL;
	}

	public void setMusicURL(String musicURL) {
		this.musicURL = musicURL;
	}

	public void setMusicDuration(String musicDuration) {
		this.musicDuration = musicDuration;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

}
