/*
 * Fills a ViewPager with one zoomable image view per entry in the path list, loading either a
 * local file or a server image into each. instantiateItem builds the view, starts its load and
 * adds it to the container, and destroyItem removes the same view object when the pager drops that
 * page. Because getItemPosition always answers POSITION_NONE, every page is rebuilt after
 * notifyDataSetChanged. The list is kept by reference, so changes to it show up in getCount.
 */
package com.melravex.bicycle.view.image;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.custom.ZoomImageView;

import java.util.ArrayList;

/**
 * PagerAdapter 图片滑动页面适配器
 */
public class ImagePagerAdapter extends PagerAdapter {

	private ArrayList<String> imagePaths;
	private ImageSkimFragment skimFragment;
	
	/**构造函数
	 * @param skimFragment 当前Fragment
	 * @param imagePaths 图片地址集合
	 */
	public ImagePagerAdapter(ImageSkimFragment skimFragment, ArrayList<String> imagePaths) {
		this.skimFragment = skimFragment;
		this.imagePaths = imagePaths;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return imagePaths.size();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@SuppressLint("SdCardPath")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ZoomImageView zoomViewIntance;
		zoomViewIntance = new ZoomImageView(skimFragment);

		//若包含本地路径 则为本地图片  否则为网络图片
		String imgUrl = imagePaths.get(position);
		if(imgUrl.contains(Environment.getExternalStorageDirectory().getPath())) {
			//表示是本地文件
			imgUrl = "file://" + imgUrl;
			ImageLoader.loadImage(skimFragment.getContext(), imgUrl, zoomViewIntance);
		}
		else{
			//表示网络文件
			imgUrl = AppConstants.TFS_UPLOAD_URL + imgUrl;
			ImageLoader.loadImage(skimFragment.getContext(), imgUrl, zoomViewIntance);
		}
		// The view itself is the page key: isViewFromObject compares it by identity, and
		// destroyItem removes it.
		container.addView(zoomViewIntance, 0);
		return zoomViewIntance;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager treat every page as stale on a data change, so
		// nothing is reused.
		return POSITION_NONE;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
