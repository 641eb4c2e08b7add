/*
 * Wraps one user profile under result: the user's id, nickname and photo, plus counts of
 * attention, dynamics, fans and friends.
 */
package com.melravex.bicycle.entity.person;

public class MyBean
{
    public Result result;

    public class Result
    {
        public int attentionNum;
        public int dynamicNum;
        public int fansNum;
        public int friendNum;
        public String headPhoto;
        public String nickname;
        public int userId;
    }
}
