package com.melravex.bicycle.entity.activity;

/**
 * A team mate of an activity.
 */
public class TeamMateEntity {
}
