/*
 * Wraps a single live record under one result field: its times, status, title, creator,
 * description, like and comment data, and a list of attached ImageTexts posts.
 */
package com.melravex.bicycle.entity.live;

import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;

import java.util.List;

public class LiveDetailBean
{

    public Result result;

    /**
     * Result is a non-static inner class, so creating an instance directly needs an enclosing
     * LiveDetailBean.
     */
    public class Result
    {
        public double avgSpeed;
        public long cTime;
        public int commentNum;
        public List<Comments> comments;
        public Creator creator;
        public String descImage;
        public String description;
        public int deviceId;
        public long eTime;
        /**
         * Each ImageTexts entry has its own comment and like lists, separate from the ones on this
         * Result.
         */
        public List<ImageTexts> imageTexts;
        public int isLiked;
        public int likeNum;
        public List<LikedUsers> likedUsers;
        public int liveId;
        public long sTime;
        public int status;
        public String title;
    }
}
