/*
 * Builds a four-page picture walkthrough in a ViewPager with a row of indicator dots, and writes
 * the "appGuide" preference as soon as the pager is set up. onCreate must build the pages before
 * the dots, because initDots sizes its array from pageViews. The last page shows a close button.
 * The static selectPage and getPageViews take the activity as an argument and expose its private
 * page list and dot switching to the adapter and listeners created with it.
 */
package com.melravex.bicycle.view.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melravex.bicycle.R;

import java.util.ArrayList;

import unnamed.CloseClickListener;
import unnamed.GuidePageListener;
import unnamed.GuidePagerAdapter;
import unnamed.PrefsHelper;

@SuppressLint("InflateParams")
public class GuideActivity extends Activity {
	
	private ViewPager viewPager;
	
	private PagerAdapter pagerAdapter;
	
	private ArrayList<View> pageViews;
	
	private ImageView[] dots;
	
	private int currentIndex = 0;
	
	private int[] guideImages = {
		R.drawable.app_guide1,
		R.drawable.app_guide2,
		R.drawable.app_guide3,
		R.drawable.app_guide4
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViewPager();
		initDots();
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		// The flag is stored when the pages are built, before the user has seen any of them.
		PrefsHelper.putBoolean(this, "appGuide", true);
		viewPager = (ViewPager) findViewById(R.id.vp_guide_viewPager);
		initPages();
		pagerAdapter = new GuidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageListener(this));
	}
	
	/**
	 * 初始化内容页
	 */
	private void initPages() {
		pageViews = new ArrayList<View>();
		// The bound of 4 matches the four entries in guideImages. Only the last page (i == 3) gets
		// the visible close button.
		for(int i = 0; i < 4; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
			view.findViewById(R.id.rl_guide_guideBg).setBackgroundResource(guideImages[i]);
			if(i == 3) {
				showCloseButton(view.findViewById(R.id.tv_guide_close));
			}
			pageViews.add(view);
		}
	}
	
	/**
	 * 显示关闭按钮
	 */
	private void showCloseButton(View closeButton) {
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new CloseClickListener(this));
	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		LinearLayout indicator = (LinearLayout) findViewById(R.id.ll_guide_dots);
		// The indicator layout needs at least one ImageView child per page, four here. Child i
		// becomes the dot for page i.
		dots  = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			dots[i] = (ImageView) indicator.getChildAt(i);
		}
		dots[currentIndex].setSelected(true);
	}
	
	/**
	 * 选中某一页
	 */
	public static void selectPage(GuideActivity guideActivity, int i) {
		guideActivity.setCurrentPage(i);
	}

	/**
	 * 设置当前选中页
	 */
	private void setCurrentPage(int position) {
		// The new dot is selected before the old one is cleared. The same position does nothing.
		// Example: moving from 0 to 2 selects dots[2], clears dots[0] and sets currentIndex to 2.
		// The position must be within 0..3.
		if(currentIndex != position) {
			dots[position].setSelected(true);
			dots[currentIndex].setSelected(false);
			currentIndex = position;
		}
	}
	
	public static ArrayList getPageViews(GuideActivity guideActivity) {
		return guideActivity.pageViews;
	}
}
