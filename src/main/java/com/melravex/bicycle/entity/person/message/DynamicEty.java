package com.melravex.bicycle.entity.person.message;

import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.ReplyUser;

/**
 * A social message: someone liked (msgAction 0), commented on (1) or replied to (2) a post of
 * type msgType (0 imagetext, 1 live, 2 trackshare, 3 route) whose id is msgSrcId.
 */
public class DynamicEty {

	private int msgId;
	/**
	 * The codes for msgType and msgAction are in the class comment; msgSrcId is an id within that
	 * msgType.
	 */
	private int msgType;
	private int msgSrcId;
	private int msgAction;
	private String msgContent;
	private long createTime;	// ms
	private Creator msgFromUser;
	private ReplyUser replyInfo;
	/**
	 * Check for null before reading srcObjectImgUrls or srcObjectContent.
	 */
	private SocialObject socialObject;	// null: 原内容已删除

	public int getMsgId() {
		return msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getMsgSrcId() {
		return msgSrcId;
	}

	public int getMsgAction() {
		return msgAction;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public long getCreateTime() {
		return createTime;
	}

	public Creator getMsgFromUser() {
		return msgFromUser;
	}

	public ReplyUser getReplyInfo() {
		return replyInfo;
	}

	public SocialObject getSocialObject() {
		return socialObject;
	}

	/** The post the message is about. */
	public static class SocialObject {
		/**
		 * Split on ";" to get each URL, e.g. "a.jpg;b.jpg" gives two.
		 */
		public String srcObjectImgUrls;	// ";" 分隔
		public String srcObjectContent;
	}
}
