package com.melravex.bicycle.entity.community;

import java.util.List;

/**
 * 社区列表
 */
public class CommunityListBean {
	
    //Result
	public class Result {
		public int type;// 1-记录 2-分享  3-图文
		public long createTime;
		public Content result;
		
	}
	
	//content
	public class Content{
		
		  //all
	      public int status;            //状态
	      public String address; 
	      public double lng;
	      public double lat;
	      public long cTime;
	      public int commentNum;  //评论数
	      /**
	       * An int flag, not a boolean.
	       */
	      public int isLiked;       //是否点过赞
	      public Creator creator;   //创建者
	      public List<LikedUsers> likedUsers; //点赞人
	      public List<Comments> comments; //评论
	      public int deviceId;
	      
	      //type-1 记录
	      public double avgSpeed;  //平均速度
	      public String descImage;  //缩略图
	      public List<String> descImages;//缩略图列表
	      public long eTime;   //结束骑行时间
	      public int liveId;
	      public String routeName; //目的地
	      public String trackName; //标题
	      
	      //type-2  分享
	      public int shareId;
	      public String content;
	      public String imageUrl;
	      public String title;   //标题
	      public String description; //描述内容
	      public long shareETime; //结束时间
	      public int shareTo;  //分享到哪里
	      public int likeNum;  //点赞的人数
	      public int privacy;
	      public int routeId;
	      public long shareSTime; //开始时间
	      
	      //type-3 图文
	      public int imgTxtId;
	      public List<String> imageTexts; //图文
	      
	}
	
}
