/*
 * Shows alarm notifications in a four-group expandable list, or sends a user who is not logged in
 * to RegActivity instead. On creation it attaches the adapter over groupIds and groups, opens a
 * loading dialog and starts a network request through HttpRequestTask, which is given the
 * WarnListHandler built in the constructor. A broadcast with the "com.melravex.bicycle.warnlist"
 * action sends the same request again and sets refreshing to true. Public static accessors read
 * and write the private flags, loader, adapter, groups and dialog for other classes that hold an
 * activity reference. onDestroy releases the loader, unregisters the receiver and drops the
 * handler and group data.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.message.WarnEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.login.RegActivity;

import java.util.ArrayList;

import unnamed.BackClickListener;
import unnamed.ChildClickListener;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.GroupExpandListener;
import unnamed.HttpRequestTask;
import unnamed.LoadingDialog2;
import unnamed.PrefsHelper;
import unnamed.WarnListAdapter;
import unnamed.WarnListHandler;

/**
 * 报警通知列表
 */
public class WarnNoticeListActivity extends BaseActivity {
	private TextView backButton;   //返回
	private ExpandableListView listView;   //此类能是带有两级分组的列表对象
	private HttpRequestTask loader;    //访问网络
	private WarnListAdapter adapter;    //分组列表的适配器
	private LoadingDialog2 progressDialog;   //dialog
	/**
	 * Holds one inner list per group; nothing in this class adds entries to it.
	 */
	private ArrayList<ArrayList<WarnEntity>> groups;    //每组的数据源放在分组里面,数组是既能增加又能减少
	/**
	 * These four flags are only read and written through the static accessors below; no method of
	 * this class sets them itself.
	 */
	private boolean groupOneExpanded;  //组位置1被展开
	private boolean groupTwoExpanded;
	private boolean groupThreeExpanded;
	private boolean groupFourExpanded;  //组位置4被展开
	private WarnRefreshReceiver receiver;
	/**
	 * Only refresh() sets this to true, and only setRefreshing changes it otherwise.
	 */
	private boolean refreshing;
	private int[] groupIds;   //长度4，索引0-3

	@SuppressLint(value = {"HandlerLeak"})
	private Handler handler; //handler中的数据在子线程加载到对应组的数据源groups后，在handler中进行更新

	//--------------------------------------------------------------------------------------------------
	public WarnNoticeListActivity() {
		// The ids 0-3 go to the adapter together with groups, one id per group.
		this.groupIds = new int[]{0, 1, 2, 3};  //为每个组匹配一个数组下标
		// Capacity 4 matches the four group ids, but the list starts empty, because capacity adds
		// no elements.
		this.groups = new ArrayList<ArrayList<WarnEntity>>(4);
		// Built before onCreate runs, so the first load and every later refresh give
		// HttpRequestTask this same handler instance.
		this.handler = new WarnListHandler(this);
	}

	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initPage();
	}

	//--------------------------------------------------------------------------------------------------
	private void initPage() {    //加载的主方法
		// When not logged in (the flag login sets and logout clears), the page goes to RegActivity
		// and finishes without setting up views, the loader or the receiver, so those fields stay
		// null in onDestroy.
		if (!PrefsHelper.getBoolean(this, "autologin")) {
			//重新登录
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra("isLoadAnim", true);
			startActivity(intent);
			// finish() takes this page off the back stack, so returning from RegActivity does not
			// land on an unloaded list.
			finish();
		} else {
			//加载界面
			setContentView(R.layout.activity_warn_notice_list);
			//控制模块
			initViews();
			//绑定事件
			initListeners();
			//注册刷新列表的广播接收者
			registerRefreshReceiver();
			// The ready flag is set only on the logged-in path, and onDestroy sets it back to
			// false.
			ApplicationData.instance.setReady(true);
		}
	}

	//--------------------------------------------------------------------------------------------------
	private void initViews() {
		//标题栏
		backButton = (TextView) findViewById(R.id.warn_list_back);
		//列表控制
		listView = (ExpandableListView) findViewById(R.id.warn_list_listview_ex);
		adapter = new WarnListAdapter(this, groupIds, groups);   //有变长组数据源和ids数据源
		listView.setAdapter(adapter);
		//开启子线程加载数据
		showLoading("正在加载…");  //加载动画
		// The loader is created with the activity's handler, and refresh() later sends the same
		// request (7, -1) through it.
		loader = new HttpRequestTask(handler);
		loader.request(7, -1);
	}

	//--------------------------------------------------------------------------------------------------
	private void registerRefreshReceiver() {
		receiver = new WarnRefreshReceiver();
		IntentFilter filter = new IntentFilter("com.melravex.bicycle.warnlist");
		// Registration comes after initViews, so a refresh broadcast can only arrive once the
		// loader exists.
		registerReceiver(receiver, filter);
	}

	//--------------------------------------------------------------------------------------------------
	private void refresh() {
		//刷新列表
		refreshing = true;
		// Recreates the loader only if it has been released; otherwise refresh reuses the instance
		// from initViews.
		if (loader == null) {
			loader = new HttpRequestTask(handler);
		}
		// If a dialog is still open, this message is not applied; see showLoading.
		showLoading("正在刷新…");
		loader.request(7, -1);
	}

	//------------------------------------全部监控的监听事件------------------------------------------------
	private void initListeners() {
		//左上按钮-------返回
		backButton.setOnClickListener(new BackClickListener(this));
		//点击可展开listView
		listView.setOnGroupExpandListener(new GroupExpandListener(this));
		listView.setOnChildClickListener(new ChildClickListener(this));    //设置对子节点的点击事件监听
	}

	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {  //销毁的方法（在所有方法后执行）
		// An exception from any step is caught and logged rather than thrown, and the steps after
		// it do not run.
		try {
			//回收网络访问器
			if (loader != null) {
				loader.release();
				loader = null;
			}
			//注销广播
			if (receiver != null) {
				// Skipping this when receiver is null keeps unregisterReceiver from throwing for a
				// receiver that was never registered.
				unregisterReceiver(receiver);
			}
			//清除引用
			ApplicationData.instance.setReady(false);
			handler = null;
			if (groups != null)
				groups.clear();
			groups = null;
			// super.onDestroy() runs only after the loader, receiver and data have been released.
			super.onDestroy();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	//---------------------------------------列表刷新广播接收者-------------------------------------------------------------
	class WarnRefreshReceiver extends BroadcastReceiver {

		private WarnRefreshReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action, so this check only repeats it.
			if (intent.getAction().equals("com.melravex.bicycle.warnlist")) {
				refresh();
			}
		}
	}

	//-------------------------------------ui参数调用方法进行参数转换----------------------------------------
	public static boolean isGroupOneExpanded(WarnNoticeListActivity activity) {
		// These static accessors only get or set private state for a caller that holds the
		// activity, and add no logic of their own.
		return activity.groupOneExpanded;
	}

	public static boolean isGroupTwoExpanded(WarnNoticeListActivity activity) {
		return activity.groupTwoExpanded;
	}

	public static boolean isGroupThreeExpanded(WarnNoticeListActivity activity) {
		return activity.groupThreeExpanded;
	}

	public static boolean isGroupFourExpanded(WarnNoticeListActivity activity) {
		return activity.groupFourExpanded;
	}

	public static void setRefreshing(WarnNoticeListActivity activity, boolean refreshing) {
		activity.refreshing = refreshing;
	}

	public static boolean isRefreshing(WarnNoticeListActivity activity) {
		return activity.refreshing;
	}

	public static void setGroupOneExpanded(WarnNoticeListActivity activity, boolean expanded) {
		activity.groupOneExpanded = expanded;
	}

	public static void setGroupTwoExpanded(WarnNoticeListActivity activity, boolean expanded) {
		activity.groupTwoExpanded = expanded;
	}

	public static void setGroupThreeExpanded(WarnNoticeListActivity activity, boolean expanded) {
		activity.groupThreeExpanded = expanded;
	}

	public static void setGroupFourExpanded(WarnNoticeListActivity activity, boolean expanded) {
		activity.groupFourExpanded = expanded;
	}

	public static void dismissLoadingDialog(WarnNoticeListActivity activity) {
		// Dismissing also clears the field, so the next showLoading creates a new dialog.
		activity.dismissLoading();
	}

	public static HttpRequestTask getLoader(WarnNoticeListActivity activity) {
		return activity.loader;
	}

	public static WarnListAdapter getAdapter(WarnNoticeListActivity activity) {
		return activity.adapter;
	}

	public static ArrayList getGroups(WarnNoticeListActivity activity) {
		return activity.groups;
	}

	//----------------------------------------加载动画的方法-------------------------------------------------------
	private void showLoading(String message) {
		// An existing dialog is kept as it is: if refresh() runs while the first load's dialog is
		// still open, the dialog keeps "正在加载…" and never shows "正在刷新…".
		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(this, message);     //加载动画开启，提示信息
		}
	}

	//----------------------------------------加载动画的取消-------------------------------------------------------
	private void dismissLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets showLoading's null check build a new dialog the next time it
			// runs.
			progressDialog = null;
		}

	}
}
