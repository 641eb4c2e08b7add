package com.melravex.bicycle.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.view.bikeshop.AroundBikeShopFragment;
import com.melravex.bicycle.view.live.LiveListFragment;
import com.melravex.bicycle.view.person.pk.PkListFragment;

/**
 * 发现：骑行PK、附近车店、最新直播
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

	/** 底部tab */
	private MainTabs mainTabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.a2_ft_find, container, false);
	}

	@Override
	public void onLoad() {
		try {
			View view = getView();
			mainTabs = new MainTabs(this, 2);
			view.findViewById(R.id.tv_find_pk).setOnClickListener(this);
			view.findViewById(R.id.tv_find_bikeshop).setOnClickListener(this);
			view.findViewById(R.id.tv_find_live).setOnClickListener(this);
			mainTabs.refreshMessageCount();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_find_pk:// 骑行PK
			openFragment(PkListFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.tv_find_bikeshop:// 附近车店
			openFragment(AroundBikeShopFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.tv_find_live:// 最新直播
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			openFragment(LiveListFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A tab page shown again refreshes its prompts.
		if (isVisibleToUser && mainTabs != null) {
			mainTabs.refreshMessageCount();
		}
	}

	@Override
	public void onDestroy() {
		if (mainTabs != null) {
			mainTabs.unregisterEvents();
		}
		super.onDestroy();
	}
}
