/*
 * Read-only record of string fields plus nested replies.
 */
package com.melritix.entity;

import java.util.List;

/**
 * 评论
 */
public class CommentInfo {

	private String commentId;
	private String authorName;
	private String authorFace;
	private String commentDate;
	private String commentText;
	private String star;// 星级
	/**
	 * Replies are CommentInfo objects themselves, so the tree can nest to any depth; the list
	 * stays null unless filled from outside, since nothing here initializes it.
	 */
	private List<CommentInfo> replyList;// 回复

	public String getCommentId() {
		return commentId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorFace() {
		return authorFace;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public String getCommentText() {
		return commentText;
	}

	public String getStar() {
		return star;
	}

	public List<CommentInfo> getReplyList() {
		return replyList;
	}

}
