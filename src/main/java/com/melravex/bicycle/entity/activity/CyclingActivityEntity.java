package com.melravex.bicycle.entity.activity;

import java.io.Serializable;

/**
 * A cycling activity in the activity lists; the lists are kept in the saved instance state.
 */
public class CyclingActivityEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
