package com.melravex.bicycle.entity.record;

import java.io.Serializable;

/**
 * A comment, or a like, on a record, activity, landmark or bike shop. Serializable because it
 * travels inside ActDetailEntity.
 */
public class CommentPersonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An id of 0 marks a like, so check for 0 before treating an entry as a comment.
	 */
	private int id;			// 评论ID（点赞时为0）
	private String zh;		// 账号
	private String nc;		// 昵称
	private String tx;		// 头像
	private String nr;		// 评论内容
	private long sj;		// 时间

	public int getId() {
		return id;
	}

	public String getZh() {
		return zh;
	}

	public String getNc() {
		return nc;
	}

	public String getTx() {
		return tx;
	}

	public String getNr() {
		return nr;
	}

	public long getSj() {
		return sj;
	}
}
