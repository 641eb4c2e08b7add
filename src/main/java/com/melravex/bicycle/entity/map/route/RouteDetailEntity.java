/*
 * A route's details: the like state (isLiked, likeNum, likedUsers) and commentNum have setters,
 * while points, comments and creator can only be read.
 */
package com.melravex.bicycle.entity.map.route;

import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.LikedUsers;

import java.util.ArrayList;

/**
 * A route's details: its points, who liked it and the comments on it.
 */
public class RouteDetailEntity {

	private int routeId;
	private ArrayList<LocPoint> points;
	private ArrayList<Comments> comments;
	private ArrayList<LikedUsers> likedUsers;
	/**
	 * Only 1 marks the route as liked; any other value counts as not liked.
	 */
	private int isLiked;	// 1 已点赞
	/**
	 * Counts are kept apart from the lists, so likeNum need not equal likedUsers' size unless both
	 * are set together.
	 */
	private int likeNum;
	private int commentNum;
	private CreatorBean creator;

	public int getRouteId() {
		return routeId;
	}

	/**
	 * Returns the stored list itself, so edits by a caller change this route.
	 */
	public ArrayList<LocPoint> getPoints() {
		return points;
	}

	public ArrayList<Comments> getComments() {
		return comments;
	}

	public ArrayList<LikedUsers> getLikedUsers() {
		return likedUsers;
	}

	public void setLikedUsers(ArrayList<LikedUsers> likedUsers) {
		this.likedUsers = likedUsers;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	/**
	 * Null when no creator was filled, so check it before calling getAccId.
	 */
	public CreatorBean getCreator() {
		return creator;
	}

	/** The route's creator. */
	public static class CreatorBean {

		private int accId;

		public int getAccId() {
			return accId;
		}
	}
}
