/*
 * Holds a list of live entries, each with times, duration, status, title, an interaction count and
 * a reduced creator.
 */
package com.melravex.bicycle.entity.live;

import java.util.List;

public class LiveListBean
{

    public List<Result> result;

    public class Result
    {
        public long createTime;
        public Creator creator;
        public double duration;
        public long endTime;
        public String imgUrl;
        public int interactNum;
        public int liveId;
        public long startTime;
        public int status;
        public String title;
    }

    /**
     * This nested Creator has only id, nickname and photo, and is distinct from the community
     * Creator that LiveDetailBean imports.
     */
    public class Creator
    {
        public int accId;
        public String nickname;
        public String photoUrl;
    }

}
