/*
 * Holds a shared trace as loaded: its ids, time range, counts, liked flag, liked users, comments
 * and creator. Only commentNum, likeNum and isLiked have setters, so they are the only values code
 * can change in place; every other field is read-only here.
 */
package com.melravex.bicycle.entity.map.trace;

import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.LikedUsers;

import java.util.ArrayList;

/**
 * A shared trace: the device and time range it covers, who liked it and the comments on it.
 */
public class ShareTraceDetail {

	private int shareId;
	private int deviceId;
	private long shareSTime;	// ms
	private long shareETime;	// ms
	/**
	 * Kept apart from the comments list, so the two can differ unless a caller updates both.
	 */
	private int commentNum;
	private int likeNum;
	private int isLiked;	// 1 已点赞
	/**
	 * The getters return these lists themselves, so changes made through them alter this object.
	 */
	private ArrayList<LikedUsers> likedUsers;
	private ArrayList<Comments> comments;
	private CreatorBean creator;

	public int getShareId() {
		return shareId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public long getShareSTime() {
		return shareSTime;
	}

	public long getShareETime() {
		return shareETime;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public ArrayList<LikedUsers> getLikedUsers() {
		return likedUsers;
	}

	public ArrayList<Comments> getComments() {
		return comments;
	}

	public CreatorBean getCreator() {
		return creator;
	}

	/** The share's creator. */
	public static class CreatorBean {

		private int accId;

		public int getAccId() {
			return accId;
		}
	}
}
