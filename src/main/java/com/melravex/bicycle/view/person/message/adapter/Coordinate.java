/*
 * Holds a mutable x/y integer pair in two public fields.
 */
package com.melravex.bicycle.view.person.message.adapter;

public class Coordinate {
    public int x;//坐标x
    public int y;//坐标y
}
