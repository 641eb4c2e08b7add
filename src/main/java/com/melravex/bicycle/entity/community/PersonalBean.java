/*
 * Reply wrapper for a user's personal page. result holds the Statistics counters, an int relation
 * code and a list of dynamics that reuses CommunityListBean.Result entries.
 */
package com.melravex.bicycle.entity.community;

import java.util.List;

public class PersonalBean {

    public Personal result; 
   
    public class Personal {
    	
    	   public Statistics statistics;
    	   public int relation; //1好友 2粉丝   3关注 
    	   public List<CommunityListBean.Result> dynamics;    //	正式动态
    }
    
    
    public class Statistics {
    	   public int userId;
    	   public String nickname; //昵称
    	   public String headPhoto;   //头像
    	   public int dynamicNum;//  任务动态数
    	   public int attentionNum; //关注数
    	   public int fansNum;   //粉丝数
    	   public int friendNum;   //好友数
    }
    
}
