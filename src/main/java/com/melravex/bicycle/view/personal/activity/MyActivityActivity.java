/*
 * Shows two lists of cycling activities, joined and created, as two ViewPager pages under matching
 * tab labels. An ActivityTaskLoader bound to the handler loads them by request code: 100 for
 * joined at start or when its tab is chosen while the list is null, 101 for created when its tab
 * is chosen while that list is null, and 103 or 102 after BuildActActivity returns RESULT_OK on
 * the joined or created page. Static setters put a loaded list into the field and adapter
 * together, and non-empty lists are saved in the Bundle so recreation skips the load. A single
 * LoadingDialog2 is created before a load and dropped by dismissProgress.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.newThings.BuildActActivity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

import java.util.ArrayList;

import unnamed.ViewPagerAdapter;
import unnamed.ActivityListAdapter;
import unnamed.ActivityTaskLoader;
import unnamed.ListFooterHelper;
import unnamed.LoadingDialog2;
import unnamed.PullToRefreshMode;
import unnamed.ActivityHandler;
import unnamed.JoinFooterHelper;
import unnamed.FoundFooterHelper;
import unnamed.ActivityPageChangeListener;
import unnamed.JoinItemClickListener;
import unnamed.FoundItemClickListener;

@SuppressLint("HandlerLeak")
public class MyActivityActivity extends BaseActivity {
	private final static int PAGE_SIZE = 10;

	private TextView backView, createView, joinTab, foundTab;

	private ViewPagerAdapter pagerAdapter;
	private ViewPager pager;
	private ArrayList<View> pages;
	/**
	 * Both pages are inflated from the same layout and differ only in which list, adapter and
	 * helper they get.
	 */
	private View foundPage, joinPage;
	private ActivityListAdapter joinAdapter, foundAdapter;
	/**
	 * Null until loaded or restored; loadJoined and loadFound test for null to decide whether to
	 * fetch.
	 */
	private ArrayList<CyclingActivityEntity> joinList, foundList;
	private PullToRefreshListView joinRefresh, foundRefresh;
	private ListView joinListView, foundListView;
	private ListFooterHelper joinRefreshHelper,foundRefreshHelper;
	private ActivityTaskLoader taskLoader;
	private LoadingDialog2 progressDialog;
	private Handler handler = new ActivityHandler(this);

	/**
	 * Sets field and adapter together so getJoinList and the displayed rows agree.
	 */
	public static void setJoinList(MyActivityActivity activity, ArrayList<CyclingActivityEntity> list) {
		activity.joinList = list;
		activity.joinAdapter.setData(list);
	}

	public static void setFoundList(MyActivityActivity activity, ArrayList<CyclingActivityEntity> list) {
		activity.foundList = list;
		activity.foundAdapter.setData(list);
	}

	public static ArrayList<CyclingActivityEntity> getJoinList(MyActivityActivity activity) {
		return activity.joinList;
	}

	public static ArrayList<CyclingActivityEntity> getFoundList(MyActivityActivity activity) {
		return activity.foundList;
	}

	public static ListFooterHelper getJoinFooter(MyActivityActivity activity) {
		return activity.joinRefreshHelper;
	}

	public static ListFooterHelper getFoundFooter(MyActivityActivity activity) {
		return activity.foundRefreshHelper;
	}

	public static ActivityTaskLoader getTaskLoader(MyActivityActivity activity) {
		return activity.taskLoader;
	}

	public static void dismissProgress(MyActivityActivity activity) {
		activity.dismissProgress();
	}

	public static void openDetail(MyActivityActivity activity, int id) {
		activity.openDetail(id);
	}

	public static void selectTab(MyActivityActivity activity, int page) {
		activity.switchTab(page);
	}

	/**
	 * Creates a dialog only when none exists, so a second call during a load keeps the first
	 * dialog and ignores the new message.
	 */
	private void showProgress(String msg) {
		if (null == progressDialog) {
			progressDialog = new LoadingDialog2(this, msg);
		}
	}

	/**
	 * Clearing the reference lets the next showProgress build a fresh dialog.
	 */
	private void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myactivity);
		bindViews();
		bindListeners();
		loadState(savedInstanceState);
	}

	private void bindViews() {
		backView = (TextView) findViewById(R.id.tv_myActivity_back);
		joinTab = (TextView) findViewById(R.id.tv_myActivity_myJoin);
		foundTab = (TextView) findViewById(R.id.tv_myActivity_myFound);
		createView = (TextView)findViewById(R.id.tv_myActivity_create);
		initPagers();
	}

	private void initPagers() {
		pager = (ViewPager) findViewById(R.id.vp_myActivity_pager);
		foundPage = LayoutInflater.from(this).inflate(R.layout.item_viewpager_view, null);
		joinPage = LayoutInflater.from(this).inflate(R.layout.item_viewpager_view, null);
		
		pages = new ArrayList<View>();
		// The order fixes page indexes: join is page 0 and found is page 1, the same numbers
		// switchTab and onActivityResult use.
		pages.add(joinPage);
		pages.add(foundPage);
		pagerAdapter = new ViewPagerAdapter(this, pages);
		pager.setAdapter(pagerAdapter);

		joinRefresh = (PullToRefreshListView) joinPage.findViewById(R.id.pv_viewPage_refreshView);
		// Pull-to-refresh is turned off on both lists; only the inner list views are used, each
		// with a 20 pixel divider, a footer helper and an adapter that starts with null data.
		joinRefresh.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		joinListView = (ListView) joinRefresh.getRefreshableView();
		joinListView.setDivider(getResources().getDrawable(R.color.divider));
		joinListView.setDividerHeight(20);
		joinRefreshHelper = new JoinFooterHelper(this, this, joinListView);
		joinAdapter = new ActivityListAdapter(this, null);
		joinListView.setAdapter(joinAdapter);
		
		foundRefresh = (PullToRefreshListView) foundPage.findViewById(R.id.pv_viewPage_refreshView);
		foundRefresh.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		foundListView = (ListView) foundRefresh.getRefreshableView();
		foundListView.setDivider(getResources().getDrawable(R.color.divider));
		foundListView.setDividerHeight(20);
		foundRefreshHelper = new FoundFooterHelper(this, this, foundListView);
		foundAdapter = new ActivityListAdapter(this, null);
		foundListView.setAdapter(foundAdapter);
	}

	private void bindListeners() {
		backView.setOnClickListener(new NavClickListener(0));
		joinTab.setOnClickListener(new NavClickListener(1));
		foundTab.setOnClickListener(new NavClickListener(2));
		createView.setOnClickListener(new NavClickListener(3));
		bindPageListeners();
	}

	private void bindPageListeners(){
		pager.setOnPageChangeListener(new ActivityPageChangeListener(this));
		foundListView.setOnItemClickListener(new FoundItemClickListener(this));
		joinListView.setOnItemClickListener(new JoinItemClickListener(this));
	}

	/**
	 * Maps the number given at binding to a click: 0 finishes, 1 and 2 select the joined or
	 * created tab and move the pager to page 0 or 1, and 3 opens BuildActActivity with request
	 * code 101, which onActivityResult checks.
	 */
	class NavClickListener implements View.OnClickListener {
		private int action;

		public NavClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case 0:
				finish();
				break;
			case 1:
				switchTab(0);
				pager.setCurrentItem(0);
				break;
			case 2:
				switchTab(1);
				pager.setCurrentItem(1);
				break;
			case 3:
				Intent actIntent =new Intent(MyActivityActivity.this, BuildActActivity.class);
				MyActivityActivity.this.startActivityForResult(actIntent, 101);
				break;
			}
		}
	}

	/**
	 * The id is passed to ActivityDetailActivity as "a_id".
	 */
	private void openDetail(int at_id){
		Intent activity = new Intent(this,ActivityDetailActivity.class);
		activity.putExtra("a_id", at_id);
		startActivity(activity);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Empty lists are not saved, so after recreation they come back null and are loaded again.
		if (joinList != null && !joinList.isEmpty()) {
			outState.putSerializable("joinActList", joinList);
		}
		if (foundList != null && !foundList.isEmpty()) {
			outState.putSerializable("foundActList", foundList);
		}
		super.onSaveInstanceState(outState);
	}

	private boolean joinNeedsLoad = true, foundNeedsLoad = true;
	private void loadState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			joinList = (ArrayList<CyclingActivityEntity>) savedInstanceState
					.getSerializable("joinActList");
			foundList = (ArrayList<CyclingActivityEntity>) savedInstanceState
					.getSerializable("foundActList");
		}

		// The loader is created on each onCreate, after the lists are restored and before any load
		// call below.
		taskLoader = new ActivityTaskLoader(handler);
		// Only the joined list is fetched at start; the created list waits until its tab is first
		// selected.
		if (joinList != null && !joinList.isEmpty()) {
			joinAdapter.setData(joinList);
		} else {
			// 加载参与的活动
			showProgress(getResources().getString(R.string.onLoading));
			// 加载参与活动
			taskLoader.load(100);
		}
		if (foundList != null && !foundList.isEmpty()) {
			foundAdapter.setData(foundList);
		}

		// Matches currentTab's starting value of 0, so the joined tab shows as selected without a
		// switchTab call.
		joinTab.setSelected(true);
	}

	private void loadJoined() {
		// Unlike loadState, this checks only for null, so an empty loaded list is not fetched
		// again.
		if (joinList == null) {
			// 加载参与活动
			showProgress(getResources().getString(R.string.onLoading));
			// 加载参与活动
			taskLoader.load(100);
		}
	}

	private void loadFound() {
		if (foundList == null) {
			showProgress(getResources().getString(R.string.onLoading));
			// 加载发起的活动
			taskLoader.load(101);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only the list on the current page: code 103 on page 0 (joined), 102 on page 1
		// (created).
		if (requestCode==101 && resultCode == RESULT_OK) {
			switch (pager.getCurrentItem()) {
			case 0:
				taskLoader.load(103);
				break;
			case 1:
				taskLoader.load(102);
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private int currentTab = 0;

	private void switchTab(int type) {
		// Reselecting the current tab does nothing, so no repeat load starts.
		if (currentTab == type) {
			return;
		}
		currentTab = type;
		switch (type) {
		case 0:
			joinTab.setSelected(true);
			foundTab.setSelected(false);
			// 获取我参与的活动列表
			loadJoined();
			break;
		case 1:
			foundTab.setSelected(true);
			joinTab.setSelected(false);
			// 获取我发起的活动列表
			loadFound();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			dismissProgress();
			// Pending work is cancelled before the loader is released; any exception is swallowed
			// and super.onDestroy still runs in finally.
			taskLoader.cancel();
			taskLoader.release();
			taskLoader = null;
		} catch (Exception e) {

		} finally {
			super.onDestroy();
		}
	}


}
