/*
 * Holds one page of nearby-search output; results stays null when the response had no entries.
 */
package com.baidu.mapapi.radar;

import java.util.List;

/**
 * 此类表示周边检索结果，其中包括周边用户信息列表，总数，页码，页数
 */
public class RadarNearbyResult {
	public int total;
	public int pageIndex;
	public int pageCount;
	public List<RadarNearbyInfo> results;
}
