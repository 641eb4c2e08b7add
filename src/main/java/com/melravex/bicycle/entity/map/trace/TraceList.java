/*
 * One trace entry made of an id, a name and a long date value.
 */
package com.melravex.bicycle.entity.map.trace;

public class TraceList
{

    public long date;
    public int id;
    public String name;
}
