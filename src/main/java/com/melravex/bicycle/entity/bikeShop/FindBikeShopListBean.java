package com.melravex.bicycle.entity.bikeShop;

/**
 * 附近的骑行店铺列表
 */
public class FindBikeShopListBean {

	public String storeName;	//店铺名称
	public int storeId;		    //店铺Id
	public String address;	    //店铺地址
	public int status;			//店铺状态
	public double distance;		//距离
	/**
	 * A single string rather than a list, even though it holds several URLs.
	 */
	public String imgUrls;	    //店铺照片url列表
	public Location location;			//店铺位置	
	
	
}
