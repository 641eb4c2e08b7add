/*
 * Shows the user's bike-friend list and lets them follow or unfollow a friend by tapping a row.
 * initViews builds the list, adapter and footer, opens a loading dialog and asks
 * PersonListPresenter to load the list with code 105. The presenter reports through
 * FriendListHandler, which calls dispatchMessage, so each result runs through handleMessage. Row
 * taps arrive through FriendItemClickListener and dispatchItemClick: a friend with getGz 0 is
 * followed at once with code 101, while one with 1 or 2 first gets a confirm dialog. The static
 * accessors hand the private fields to these helper classes, which hold the activity instance.
 */
package com.melravex.bicycle.view.personal.friend;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.CancelFollowClickListener;
import unnamed.ConfirmDialog;
import unnamed.EmptyView;
import unnamed.FriendBackClickListener;
import unnamed.FriendItemClickListener;
import unnamed.FriendListAdapter;
import unnamed.FriendListFooterHelper;
import unnamed.FriendListHandler;
import unnamed.ListFooterHelper;
import unnamed.LoadingDialog2;
import unnamed.PersonListAdapter;
import unnamed.PersonListPresenter;
import unnamed.PullToRefreshMode;
import com.melravex.bicycle.util.ToastUtil;

/**
 * @name 我的-我的车友列表界面
 */
@SuppressLint("HandlerLeak")
public class MyBikeFriendActivity extends BaseActivity {

	// -----------------UI-------------------
	/** 返回 */
	private TextView backView;
	/** 下拉刷新列表 */
	private PullToRefreshListView refreshListView;
	/** 车友列表 */
	private ListView listView;
	/** 列表底部栏辅助类 */
	private ListFooterHelper footerLoader;
	/** 空数据提示视图 */
	private EmptyView emptyTipView;
	/** 进度对话框 */
	private LoadingDialog2 loadingDialog;

	// -----------------DATA-------------------
	/** 车友数据模型 */
	private PersonListPresenter friendModel;
	/** 车友列表 */
	private ArrayList<PersonEntity> friends;
	/** 车友列表适配器 */
	private PersonListAdapter friendAdapter;
	/** 是否首次加载 */
	private boolean firstLoad = true;

	// -----------------HANDLER-------------------
	/** 主线程消息队列 */
	private Handler handler = new FriendListHandler(this);

	/**
	 * 分发消息
	 * 
	 * @param outer
	 *            MyBikeFriendActivity实例
	 * @param msg
	 *            消息
	 */
	public static void dispatchMessage(MyBikeFriendActivity outer, Message msg) {
		outer.handleMessage(msg);
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 *            消息
	 */
	private void handleMessage(Message msg) {
		// Every message ends any refresh in progress and closes the loading dialog before its code
		// is checked, so a failed request also clears the dialog.
		refreshListView.completeRefresh(); // 完成下拉刷新
		dismissLoading();
		switch (msg.what) {
		// Codes 101 and 102 are handled alike: arg1 of 0 redraws the rows and calls
		// addPendingId(1), and any other arg1 shows a failure toast while the list stays as it
		// was.
		case 101:
			if (msg.arg1 == 0) {
				friendAdapter.notifyDataSetChanged();
				ApplicationData.instance.addPendingId(1);
			} else {
				ToastUtil.showToast(MyBikeFriendActivity.this, "添加关注失败，请重试");
			}
			break;
		case 102:
			if (msg.arg1 == 0) {
				friendAdapter.notifyDataSetChanged();
				ApplicationData.instance.addPendingId(1);
			} else {
				ToastUtil.showToast(MyBikeFriendActivity.this, "取消关注失败，请重试");
			}
			break;
		case 105: // 车友列表请求结果
			// arg1 selects the outcome: -1 puts the load-error text in the footer, 0 shows the
			// loaded list, 1 means there are no friends, and any other value is ignored.
			switch (msg.arg1) {
			case -1:
				footerLoader.showLoadState(false, getResources().getString(R.string.loadError));
				break;
			case 0:
				// The list is read from the presenter and handed to the adapter on each success,
				// replacing the null list the adapter was given in initViews.
				friends = friendModel.getFriendList();
				friendAdapter.setList(friends);
				if (msg.arg2 == 0) { // arg2为0代表有下一页，加载更多为可用
					footerLoader.showLoadState(false, getResources().getString(R.string.loadMore));
				} else {
					footerLoader.showNoMore(getResources().getString(R.string.noMoreData));
				}
				firstLoad = false; // 是否首次加载
				break;
			case 1: // 没有车友
				// An empty result on the first load replaces the list with the empty view; once a
				// page has loaded, an empty result only marks the footer as having no more data.
				if (firstLoad) {
					firstLoad = false;
					showEmptyView();
					emptyTipView.showTip("您还没有骑友");
				} else {
					footerLoader.showNoMore(getResources().getString(R.string.noMoreData));
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_friend);
		initViews();
		bindListeners();
	}

	/** 显示空数据提示视图 */
	private void showEmptyView() {
		// Only the list is hidden; the EmptyView is created once and reused if the empty case
		// comes again.
		refreshListView.setVisibility(View.GONE);
		if (emptyTipView == null) {
			emptyTipView = new EmptyView(this);
		}
	}

	/** 初始化列表 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.bike_friend_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

		refreshListView.setMode(PullToRefreshMode.RefreshModeType.DISABLED); // 不需要下拉刷新
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);
		// The presenter gets the activity's handler, which already exists here because field
		// initializers run before onCreate.
		friendModel = new PersonListPresenter(handler);
		footerLoader = new FriendListFooterHelper(this, MyBikeFriendActivity.this, listView);
		// friends is still null at this point; the real list arrives in handleMessage on a
		// successful 105 result.
		friendAdapter = new FriendListAdapter(this, MyBikeFriendActivity.this, friends);
		listView.setAdapter(friendAdapter);

		// 发送获取车友列表消息
		showLoading(getResources().getString(R.string.onLoading));
		// The loading dialog opened just before is closed by the first message that handleMessage
		// receives.
		friendModel.loadList(105);
	}

	/**
	 * 分发点击事件
	 * 
	 * @param outer
	 *            MyBikeFriendActivity实例
	 * @param position
	 *            车友索引
	 */
	public static void dispatchItemClick(MyBikeFriendActivity outer, int position) {
		outer.handleItemClick(position);
	}

	/**
	 * 处理点击事件
	 * 
	 * @param action
	 *            车友索引
	 */
	private void handleItemClick(int action) {
		// position indexes the adapter's rows; getGz 0 sends a follow request with code 101 at
		// once, 1 and 2 open a confirmation dialog, and any other value does nothing.
		switch (friendAdapter.getItem(action).getGz()) {
		case 0: // 未关注
			friendModel.changeFollow(101, action);
			break;
		case 1: // 已关注
		case 2:
			showCancelFollowDialog(friendAdapter.getItem(action).getNc(), action);
			break;
		}
	}

	/**
	 * 显示取消关注的确认对话框
	 * 
	 * @param friendName
	 *            车友名
	 * @param position
	 *            车友索引
	 */
	private void showCancelFollowDialog(String friendName, int position) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.showDialog("取消关注", "是否取消对" + friendName + "的关注", "确认");
		// The confirm button is handled by CancelFollowClickListener, which receives the dialog
		// and the row index.
		dialog.getConfirmButton().setOnClickListener(new CancelFollowClickListener(this, dialog, position));
	}

	/** 绑定监听器 */
	private void bindListeners() {
		backView.setOnClickListener(new FriendBackClickListener(this));
		listView.setOnItemClickListener(new FriendItemClickListener(this));
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param message
	 *            信息
	 */
	private void showLoading(String message) {
		// A dialog is created only when none exists, so a second call while one is still open
		// keeps the first dialog and its message.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog2(this, message);
	}

	/** 隐藏加载对话框 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			// Nulling the field after closing lets the next showLoading create a fresh dialog.
			loadingDialog.close();
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The friend list is emptied and dropped before the presenter is released and the dialog
		// is closed.
		if (friends != null) {
			friends.clear();
			friends = null;
		}
		if (friendModel != null)
			friendModel.release();
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * 获取底部辅助类
	 */
	public static ListFooterHelper getFooterLoader(MyBikeFriendActivity outer) {
		// These static accessors take the activity explicitly so that the helper classes can reach
		// its private fields.
		return outer.footerLoader;
	}

	/**
	 * 获取车友数据模型
	 */
	public static PersonListPresenter getFriendModel(MyBikeFriendActivity outer) {
		return outer.friendModel;
	}

	/**
	 * 获取车友列表
	 */
	public static ArrayList getFriends(MyBikeFriendActivity outer) {
		return outer.friends;
	}

	/**
	 * 获取车友列表适配器
	 */
	public static PersonListAdapter getFriendAdapter(MyBikeFriendActivity outer) {
		return outer.friendAdapter;
	}
}
