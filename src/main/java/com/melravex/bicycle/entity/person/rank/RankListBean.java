package com.melravex.bicycle.entity.person.rank;

/**
 * The riding PK ranking.
 */
public class RankListBean {

	/** One rider in the ranking. */
	public static class Result {
		public int userId;
		public String nickname;
		public String headPhoto;
		/**
		 * Divide by 1000 for kilometres, e.g. 12500 is 12.5 km.
		 */
		public double mileage;	// m
		public int isLiked;		// 0/1
	}
}
