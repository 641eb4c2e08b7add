/*
 * Wraps a list of TraceList entries under a single result field.
 */
package com.melravex.bicycle.entity.map.trace;

import java.util.List;

public class TraceListBean
{
    public List<TraceList> result;
}
