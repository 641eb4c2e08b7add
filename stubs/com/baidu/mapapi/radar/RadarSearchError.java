// Stand-in for the Baidu radar SDK's error codes handed to RadarSearchListener.
package com.baidu.mapapi.radar;

public enum RadarSearchError {
    RADAR_NO_ERROR,
    RADAR_NO_RESULT,
    RADAR_NETWORK_ERROR,
    RADAR_NETWORK_TIMEOUT,
    RADAR_AK_ERROR,
    RADAR_AK_NOT_BIND,
    RADAR_FORBID_BY_ADMIN,
    RADAR_FORBID_BY_USER,
    RADAR_USERID_NOT_EXIST,
    RADAR_PERMISSION_UNFINISHED
}
