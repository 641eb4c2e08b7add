/*
 * Bean holding a list of MyLatLng points plus four ints: lc, qxsj, zgsd and pjsd. Nothing here
 * computes the ints from the list, so whoever fills the object must set them to match it.
 */
package com.melravex.bicycle.entity.tetminal;

import java.util.ArrayList;

/**
 * 本地旅行轨迹
 *
 */
public class MyTraceEntity {
	private ArrayList<MyLatLng> map;//经纬度
	private int lc;
	private int qxsj;
	private int zgsd;
	private int pjsd;
	
	public ArrayList<MyLatLng> getMap() {
		return map;
	}
	public void setMap(ArrayList<MyLatLng> map) {
		this.map = map;
	}
	public int getLc() {
		return lc;
	}
	public int getQxsj() {
		return qxsj;
	}
	public void setQxsj(int qxsj) {
		this.qxsj = qxsj;
	}
	public void setLc(int lc) {
		this.lc = lc;
	}
	public int getZgsd() {
		return zgsd;
	}
	public void setZgsd(int zgsd) {
		this.zgsd = zgsd;
	}
	public int getPjsd() {
		return pjsd;
	}
	public void setPjsd(int pjsd) {
		this.pjsd = pjsd;
	}
	
}
