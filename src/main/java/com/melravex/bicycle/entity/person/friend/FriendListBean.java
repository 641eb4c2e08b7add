/*
 * Holds a list of user entries, each with a city code, distance, photo, nickname, id, relation and
 * like flag.
 */
package com.melravex.bicycle.entity.person.friend;

import java.util.List;

public class FriendListBean
{

    public List<Result> result;

    public class Result
    {
      public String cityCode;
      public double distance;
      public String headPhoto;
      public int isLiked;
      public String nickname;
      public int userId;
      public int relation;

      /**
       * filterPos starts at -1 and keeps that value until setFilterPos stores another; the field
       * is public, so the accessors are optional.
       */
      public int filterPos = -1;

      public int getFilterPos()
      {
        return filterPos;
      }

      public void setFilterPos(int filterPos)
      {
        this.filterPos = filterPos;
      }
    }
}
