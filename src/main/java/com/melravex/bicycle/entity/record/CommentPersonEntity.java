package com.melravex.bicycle.entity.record;

import java.io.Serializable;

/**
 * A comment, or a like, on a record, activity, landmark or bike shop. Serializable because it
 * travels inside ActDetailEntity.
 */
public class CommentPersonEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
