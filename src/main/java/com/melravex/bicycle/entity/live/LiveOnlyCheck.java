/*
 * Groups live and device ids, status, privacy, user and paging values in one flat object with
 * public fields.
 */
package com.melravex.bicycle.entity.live;

public class LiveOnlyCheck
{
    public double avgSpeed;
    public int deviceId;
    public int liveId;
    public int pageIndex;
    public int pageSize;
    public int privacy;
    public int status;
    public int userId;
}
