/*
 * Shows the list of activity-reminder messages and opens an activity's detail screen when a row is
 * tapped. onCreate first looks up the views, then attaches the listeners, then creates a NetTask
 * bound to a MsgListHandler and issues request 102, with the adapter already set on the list.
 * Other code reaches this activity's private state, such as the adapter, the NetTask, the footer
 * helper, the loading view and the first-load flag, only through the static accessors, which take
 * the activity as an argument. onDestroy tears down the NetTask before the activity goes away.
 */
package com.melravex.bicycle.view.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.message.ActMsgEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

import java.util.ArrayList;

import unnamed.ActMsgAdapter;
import unnamed.EmptyView;
import unnamed.ListFooterHelper;
import unnamed.MsgListBackClickListener;
import unnamed.MsgListFooterHelper;
import unnamed.MsgListHandler;
import unnamed.MsgListItemClickListener;
import unnamed.NetTask;
import unnamed.RefreshViewBase;

/**
 * 活动信息列表界面
 */
@SuppressLint("HandlerLeak")
public class ActivityMsgListActivity extends BaseActivity {
	private TextView titleBackView;// 标题返回控件
	private TextView titleView;// 标题控件

	private ActMsgAdapter messageAdapter;
	private ArrayList<ActMsgEntity> msgList;

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private EmptyView loadingDialog;
	private ListFooterHelper listHelper;
	private NetTask netTask;// 网络任务类

	/**
	 * Starts true and is read or changed only through isFirstLoad and setFirstLoad.
	 */
	private boolean firstLoad = true; // 是否是第一次加载

	/**
	 * Built with this activity and handed to the NetTask, so network results arrive on this
	 * handler.
	 */
	private Handler handler = new MsgListHandler(this);

	/**
	 * Static accessors that take the activity explicitly expose private fields and methods to code
	 * outside this class.
	 */
	public static ActMsgAdapter getMessageAdapter(ActivityMsgListActivity activity) {
		return activity.messageAdapter;
	}

	public static NetTask getNetTask(ActivityMsgListActivity activity) {
		return activity.netTask;
	}

	public static ListFooterHelper getListHelper(ActivityMsgListActivity activity) {
		return activity.listHelper;
	}

	public static boolean isFirstLoad(ActivityMsgListActivity activity) {
		return activity.firstLoad;
	}

	public static void setFirstLoad(ActivityMsgListActivity activity, boolean firstLoad) {
		activity.firstLoad = firstLoad;
	}

	public static void showLoading(ActivityMsgListActivity activity) {
		activity.showLoading();
	}

	public static EmptyView getEmptyView(ActivityMsgListActivity activity) {
		return activity.loadingDialog;
	}

	public static void openActivityDetail(ActivityMsgListActivity activity, int id) {
		activity.openActivityDetail(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate);

		// Must run first: bindListeners and loadInitialData use titleBackView, titleView and
		// listView, which stay null until they are looked up here.
		initViews();
		bindListeners();
		loadInitialData(savedInstanceState);

	}

	/**
	 * 数据加载中
	 */
	private void showLoading() {
		// Hides the list; the EmptyView is created once and reused on later calls, and
		// getEmptyView returns it.
		listView.setVisibility(View.GONE);
		if (loadingDialog == null) {
			loadingDialog = new EmptyView(this);
		}
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		titleBackView = (TextView) findViewById(R.id.ll_relate_back);// 标题返回按钮
		titleView = (TextView) findViewById(R.id.tv_relate_title);// 标题控件

		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Pull-to-refresh is disabled, so the widget only hosts the inner ListView.
		refreshListView.setMode(RefreshViewBase.RefreshMode.DISABLED);
		listView = refreshListView.getRefreshableView();// 列表视图
		listView.setDivider(getResources().getDrawable(R.color.divider));// 分割线
		listView.setDividerHeight(1);// 分割线高度
		// The footer helper works on the same inner ListView that gets the adapter.
		listHelper = new MsgListFooterHelper(this, this, listView);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		titleBackView.setOnClickListener(new MsgListBackClickListener(this));

		listView.setOnItemClickListener(new MsgListItemClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	private void loadInitialData(Bundle savedInstanceState) {
		String title = this.getResources().getString(R.string.actRemindTitle);
		titleView.setText(title);

		netTask = new NetTask(handler);

		messageAdapter = new ActMsgAdapter(this, msgList);
		// The adapter is set before the request goes out, so a response that reaches the handler
		// already has an adapter.
		listView.setAdapter(messageAdapter);
		netTask.request(102);
	}

	/**
	 * 打开活动详情界面
	 * 
	 * @param id
	 *            活动ID
	 */
	private void openActivityDetail(int id) {
		Intent intent = new Intent(this, ActivityDetailActivity.class);
		// The detail screen receives the activity id under the key a_id.
		intent.putExtra("a_id", id);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		try {
			netTask.destroy();
			// Cleared so that getNetTask returns null once the screen is destroyed.
			netTask = null;
		} catch (Exception e) {
		}

		super.onDestroy();
	}

}
