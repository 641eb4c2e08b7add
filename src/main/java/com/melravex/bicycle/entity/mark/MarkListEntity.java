package com.melravex.bicycle.entity.mark;

import java.io.Serializable;

/**
 * A landmark in the landmark list; the list is kept in the saved instance state.
 */
public class MarkListEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
