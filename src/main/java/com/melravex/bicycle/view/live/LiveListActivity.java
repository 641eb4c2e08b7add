/*
 * Lists live sessions in a pull-to-refresh list, either the user's own or all of them, chosen by
 * the "isMyLive" flag from saved state or the intent. onCreate builds the views, adapter and
 * footer helper, wires the listeners, and then creates a LiveRequest on this activity's handler
 * that sends request code 109 or 102. Static accessors expose the refresh view, empty view,
 * helper, adapter, request and refresh flags to code outside the class. onDestroy closes the
 * loading dialog and releases the request.
 */
package com.melravex.bicycle.view.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;

import unnamed.LiveListAdapter;
import unnamed.LiveRequest;
import unnamed.ListFooterHelper;
import unnamed.EmptyView;
import unnamed.LoadingDialog2;
import unnamed.PullToRefreshMode;
import unnamed.LiveListHandler;
import unnamed.LiveListHelper;
import unnamed.BackClickListener;
import unnamed.CreateClickListener;
import unnamed.ItemClickListener;

/**
 * The list handler is a field initializer, so it exists before loadData passes it to the request.
 */
@SuppressLint("HandlerLeak")
public class LiveListActivity extends BaseActivity {

	/**
	 * 界面控件
	 */
	private TextView backView, createView, titleView;
	private PullToRefreshListView refreshView;
	private ListView listView;
	/**
	 * Null until refreshList first runs and creates it, so getLoader can return null before then.
	 */
	private EmptyView liveListLoader;
    private ListFooterHelper listHelper;
    private LiveListAdapter liveAdapter;

	/**
	 * 请求类
	 */
	private LiveRequest liveRequest;

	/**
	 * 定制对话框
	 */
	private LoadingDialog2 loadingDialog;

	/**
	 * 是否为我的直播
	 */
	private boolean isMyLive;

	/**
	 * 刷新状态
	 */
	private boolean refreshEnabled = true, autoRefresh = true;

	/**
	 * 刷新服务
	 */
	private Handler handler = new LiveListHandler(this);

	/**
	 * 获得列表刷新器
	 * 
	 * @param liveListActivity
	 */
	static public PullToRefreshListView getRefreshView(LiveListActivity liveListActivity) {
		return liveListActivity.refreshView;
	}

	/**
	 * 获得空视图
	 * 
	 * @param liveListActivity
	 */
	static public EmptyView getLoader(LiveListActivity liveListActivity) {
		return liveListActivity.liveListLoader;
	}

	/**
	 * 获得ListHelper
	 * 
	 * @param liveListActivity
	 */
	static public ListFooterHelper getListHelper(LiveListActivity liveListActivity) {
		return liveListActivity.listHelper;
	}

	/**
	 * 获得Adapter
	 * 
	 * @param liveListActivity
	 */
	static public LiveListAdapter getAdapter(LiveListActivity liveListActivity) {
		return liveListActivity.liveAdapter;
	}

	/**
	 * 获得LiveRequest
	 * 
	 * @param liveListActivity
	 */
	public static LiveRequest getLiveRequest(LiveListActivity liveListActivity) {
		return liveListActivity.liveRequest;
	}

	/**
	 * 设置自动刷新状态
	 * 
	 * @param liveListActivity
	 * @param refreshEnabled
	 */
	static public void setAutoRefresh(LiveListActivity liveListActivity, boolean refreshEnabled) {
		// Writes refreshEnabled, the flag isRefreshEnabled returns. autoRefresh is read by
		// isAutoRefresh and never changed in this class.
		liveListActivity.refreshEnabled = refreshEnabled;
	}

	/**
	 * 判断自动刷新功能是否可用
	 * 
	 * @param liveListActivity
	 */
	static public boolean isRefreshEnabled(LiveListActivity liveListActivity) {
		return liveListActivity.refreshEnabled;
	}

	/**
	 * 判断是否已经是自动刷新状态
	 * 
	 * @param liveListActivity
	 */
	static public boolean isAutoRefresh(LiveListActivity liveListActivity) {
		return liveListActivity.autoRefresh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livelist);
		initViews();
		bindListeners();
		loadData(savedInstanceState);
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_liveList_back);
		createView = (TextView) findViewById(R.id.tv_liveList_create);
		titleView = (TextView) findViewById(R.id.tv_liveList_title);
		refreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

		// The refresh gesture works from the end of the list.
		refreshView.setMode(PullToRefreshMode.RefreshModeType.PULL_FROM_END);

		listView = refreshView.getRefreshableView();
		listView.setDividerHeight(0);

		listHelper = new LiveListHelper(this, this, listView);
		// The adapter starts with null data; loadData sets its mode before any request is sent.
		liveAdapter = new LiveListAdapter(this, null);
		listView.setAdapter(liveAdapter);
	}

	private void bindListeners() {
		backView.setOnClickListener(new BackClickListener(this));
		createView.setOnClickListener(new CreateClickListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
	}

	private void loadData(Bundle savedInstanceState) {
		// Saved state wins over the intent, so recreation keeps the same mode; with neither, the
		// flag defaults to false.
		if (savedInstanceState != null) {
			isMyLive = savedInstanceState.getBoolean("isMyLive");
		} else {
			isMyLive = getIntent().getBooleanExtra("isMyLive", false);
		}
		liveAdapter.setMyLive(isMyLive);
		loadingDialog = new LoadingDialog2(this, "数据加载中...");
		liveRequest = new LiveRequest(handler);
		if (isMyLive) {
			titleView.setText("我的直播");
			// The title and request code both follow isMyLive: 109 for the user's own sessions,
			// 102 otherwise.
			liveRequest.sendRequest(109); // 进入后加载
		} else {
			liveRequest.sendRequest(102); // 进入后加载
			titleView.setText("直播");
		}
	}

	/**
	 * 刷新视图
	 * 
	 * @param liveListActivity
	 */
	static public void refreshList(LiveListActivity liveListActivity) {
		liveListActivity.refreshList();
	}

	private void refreshList() {
		// Hides the list and sets the empty view to state 0, creating the view on first use.
		refreshView.setVisibility(View.GONE);
		if (liveListLoader == null) {
			liveListLoader = new EmptyView(LiveListActivity.this);
		}
		liveListLoader.setState(0);
	}

	static public void dismissLoading(LiveListActivity liveListActivity) {
		liveListActivity.dismissLoading();
	}

	private void dismissLoading() {
		// Unlike the detail screen, the dialog reference is kept after dismissal.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key loadData reads back on recreation.
		outState.putBoolean("isMyLive", isMyLive);
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		if (liveRequest != null) {
			// Releasing and clearing the request here keeps later code from sending on it after
			// destruction.
			liveRequest.release();
			liveRequest = null;
		}
		super.onDestroy();
	}
}
