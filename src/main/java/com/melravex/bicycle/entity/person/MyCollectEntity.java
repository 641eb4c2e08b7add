package com.melravex.bicycle.entity.person;

/**
 * An item the user has collected.
 */
public class MyCollectEntity {
}
