/*
 * Runs a swipeable intro guide with one full-screen page per guideImages drawable and a row of
 * dots marking the visible page. onLoad binds the views, builds the pages and adapter, then links
 * the layout's existing dot children to pages. The last page's button opens LoginFragment. Pager
 * selection events go to selectPage, which moves the selected dot using the shared currentPage
 * index.
 */
package com.melravex.bicycle.view.register;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.PrefUtil;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment {

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private LinearLayout dotsLayout;
	private ImageView[] dotViews;
	/**
	 * Starts at 0 so initDots selects the first dot, matching the pager's first page.
	 */
	private int currentPage = 0;

	private int[] guideImages = new int[] { R.drawable.app_guide1, R.drawable.app_guide2, R.drawable.app_guide3 };
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// pageViews stays null until createPages runs, so the adapter reports zero pages if
			// asked earlier.
			if (pageViews != null && pageViews.size() > 0) {
				return pageViews.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_guide, container, false);
	}

	@Override
	public void onLoad() {
		try {
			bindViews(getView());
			// Must follow bindViews, because initDots sizes its array from pageViews, which is
			// filled there.
			initDots();

			// Any earlier exception skips this flag write and goes to the crash reporter.
			PrefUtil.put(getActivity(), "app_guide1", true);
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void bindViews(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.vp_guide_viewPager);
		dotsLayout = (LinearLayout) v.findViewById(R.id.ll_guide_dots);

		// Pages exist before setAdapter, so getCount already sees all three.
		createPages();

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selectPage(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void createPages() {
		pageViews = new ArrayList<>();
		for (int i = 0; i < guideImages.length; i++) {
			RelativeLayout layout = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);
			layout.setBackgroundResource(guideImages[i]);

			// Only the last page (index 2 of three) gets the enter button, centred 200 pixels
			// above the bottom.
			if (i == guideImages.length - 1) {
				ImageView iv = new ImageView(getActivity());
				iv.setBackgroundResource(R.drawable.app_hello);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 200);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				layout.addView(iv, lp);
				bindEnterButton(iv);
			}

			pageViews.add(layout);
		}
	}

	private void bindEnterButton(View iv) {
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFragment(LoginFragment.class.getName(), null, false, R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	private void initDots() {
		dotViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			// Expects the dots layout to already hold one ImageView child per page, in page order.
			dotViews[i] = (ImageView) dotsLayout.getChildAt(i);
		}
		dotViews[currentPage].setSelected(true);
	}

	private void selectPage(int position) {
		// For a move from page 0 to page 1, dot 1 is selected before dot 0 is cleared.
		if (currentPage == position) {
			return;
		}

		dotViews[position].setSelected(true);
		dotViews[currentPage].setSelected(false);
		currentPage = position;
	}
}
