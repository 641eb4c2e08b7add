/*
 * Holds one image-and-text post as plain public fields: its creator, description, image list,
 * coordinates, and like and comment counts with the matching lists.
 */
package com.melravex.bicycle.entity.live;

import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;

import java.util.List;

public class ImageTexts
{
    public long cTime;
    public int commentNum;
    public List<Comments> comments;
    public Creator creator;
    public List<String> descImages;
    public String description;
    public int imgTxtId;
    /**
     * isLiked is an int flag, not a boolean, and its values are not interpreted here.
     */
    public int isLiked;
    public double lat;
    public int likeNum;
    public List<LikedUsers> likedUsers;
    public double lng;
}
