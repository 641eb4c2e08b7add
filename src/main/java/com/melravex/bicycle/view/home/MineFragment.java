package com.melravex.bicycle.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.view.person.info.MyInfoPage;

/**
 * 我的：我的首页（MyInfoPage）on the tab's own view. The page's tasks carry this fragment's tag,
 * so their results and the results of the screens it opens come here and are handed on to it.
 */
public class MineFragment extends BaseFragment {

	/** 底部tab */
	private MainTabs mainTabs;
	/** 我的首页 */
	private MyInfoPage myInfoPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.a2_ft_mine, container, false);
	}

	/**
	 * Built here rather than in onCreateView because the page needs getView(). A failure is
	 * reported and leaves the fields null, which the callbacks below check for.
	 */
	@Override
	public void onLoad() {
		try {
			mainTabs = new MainTabs(this, 3);
			mainTabs.refreshMessageCount();
			myInfoPage = new MyInfoPage(getView(), getActivity());
			myInfoPage.setTaskHandler(getTaskHandler());
			requestStatistics();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	// The page asks the server for fresh statistics
	private void requestStatistics() {
		Bundle bundle = new Bundle();
		bundle.putInt("refresh", 2);
		myInfoPage.onDataReceived(bundle);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Visibility can be reported before onLoad has run. A null mainTabs means the tab's views
		// are not built yet, so nothing is refreshed.
		if (!isVisibleToUser || mainTabs == null) {
			return;
		}
		try {
			mainTabs.refreshMessageCount();
			if (myInfoPage != null) {
				requestStatistics();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Override
	public void onTaskEvent(String type, TaskEntity taskEntity) {
		if (myInfoPage != null) {
			myInfoPage.onTaskResult(type, taskEntity);
		}
	}

	@Override
	public void onResult(Object obj) {
		if (myInfoPage != null) {
			myInfoPage.onDataReceived(obj);
		}
	}

	@Override
	public void onDestroy() {
		if (mainTabs != null) {
			// Undoes the event registration of MainTabs so it does not outlive the fragment.
			mainTabs.unregisterEvents();
		}
		super.onDestroy();
	}
}
