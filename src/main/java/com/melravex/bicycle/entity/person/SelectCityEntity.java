package com.melravex.bicycle.entity.person;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A province and its cities in the city picker; "show" tells whether its cities are
 * expanded.
 */
public class SelectCityEntity {

	private String pr;	// 省份
	/**
	 * Each map is one city of the province; the keys come from whoever builds the list.
	 */
	private ArrayList<HashMap<String, Object>> listMap;	// 城市
	/**
	 * false by default, so a new province starts collapsed.
	 */
	private boolean show;

	public String getPr() {
		return pr;
	}

	public void setPr(String pr) {
		this.pr = pr;
	}

	public ArrayList<HashMap<String, Object>> getListMap() {
		return listMap;
	}

	public void setListMap(ArrayList<HashMap<String, Object>> listMap) {
		this.listMap = listMap;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
