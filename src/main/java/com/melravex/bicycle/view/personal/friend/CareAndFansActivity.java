/*
 * Shows one list of people, either those the user follows or the user's followers, chosen by the
 * careOrFans extra (100 or 101). A PersonListPresenter loads the list and reports to
 * presenterCallback. handleResult then fills the adapter, sets the footer or the empty view, and
 * handles follow and unfollow replies. handleItemClick follows a person who is not yet followed,
 * or asks for confirmation before unfollowing. Static methods at the end expose these private
 * methods and fields to outside code.
 */
package com.melravex.bicycle.view.personal.friend;

import android.os.Bundle;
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

import unnamed.PersonListAdapter;
import unnamed.MessageHandler;
import unnamed.PersonListPresenter;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ListFooterHelper;
import unnamed.EmptyView;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.PullToRefreshMode;
import unnamed.CareAndFansHandler;
import unnamed.CareAndFansListFooterHelper;
import unnamed.CareAndFansAdapter;
import unnamed.CareAndFansBackClickListener;
import unnamed.CareAndFansItemClickListener;
import unnamed.UnfollowConfirmListener;

/**
 * 好友界面中我的关注和我的粉丝列表界面
 */
public class CareAndFansActivity extends BaseActivity {

	// 返回按钮
	private TextView backButton;
	// 标题
	private TextView titleText;
	// 界面类型
	private int listType;
	// 显示的数据
	private ArrayList<PersonEntity> persons;
	// 适配器
	private PersonListAdapter adapter;
	// 加载更多
	private ListFooterHelper footerLoader;
	// 进度条
	private LoadingDialog2 loadingDialog;
	// 下拉刷新列表
	private PullToRefreshListView pullRefreshList;
	// 界面列表
	private ListView listView;
	// 空View
	private EmptyView emptyView;
	// 数据请求工具类
	private PersonListPresenter presenter;
	// 是否首次加载
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care_and_fans);
		// Any setup exception is only logged, so the screen stays open with whatever had been set
		// up.
		try {
			initViews();
			bindListeners();
			initData();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 返回按钮
		backButton = (TextView) findViewById(R.id.care_and_fans_back);
		// 标题
		titleText = (TextView) findViewById(R.id.care_and_fans_title);
		// 下拉刷新列表
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// 设置不滑动刷新
		pullRefreshList.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
		listView = pullRefreshList.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);
		// 加载更多
		footerLoader = new CareAndFansListFooterHelper(this, this, listView);
		// 适配器
		adapter = new CareAndFansAdapter(this, this, persons);
		pullRefreshList.setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 当前点击类型(我的关注：100; 我的粉丝：101)
		listType = getIntent().getIntExtra("careOrFans", -1);
		ApplicationData.instance.setPageType(listType);
		// 数据工具类
		presenter = new PersonListPresenter(presenterCallback);
		loadingDialog = new LoadingDialog2(this, getResources()
				.getString(R.string.onLoading));
		switch (listType) {
		case 100:
			// 我的关注
			titleText.setText("我的关注");
			// 加载数据
			presenter.request(106);
			break;
		case 101:
			// 我的粉丝
			titleText.setText("我的粉丝");
			// 加载数据
			presenter.request(107);
			break;
		}
	}

	/**
	 * 控件的监听器
	 */
	private void bindListeners() {
		// 返回按钮
		backButton.setOnClickListener(new CareAndFansBackClickListener(this));

		// 列表项点击
		listView.setOnItemClickListener(new CareAndFansItemClickListener(this));
	}

	// 列表数据请求后更新
	private MessageHandler presenterCallback = new CareAndFansHandler(this, this);

	/**
	 * 更新数据列表
	 */
	private void handleResult(Message msg) {
		// Every reply first ends the refresh and closes the loading dialog, whatever its kind.
		pullRefreshList.completeRefresh();
		dismissLoading();
		switch (msg.what) {
		// 我的关注和我的粉丝列表
		case 106:
		case 107:
			switch (msg.arg1) {
			// 请求成功
			case 0:
				persons = presenter.getPersons();
				adapter.setData(persons);
				// An arg2 of -1 marks the last page; any other value keeps load-more available.
				if (msg.arg2 == -1) {
					footerLoader.showEnd(getResources().getString(
							R.string.noMoreData));
				} else {
					footerLoader.showState(false, getResources()
							.getString(R.string.loadMore));
				}
				firstLoad = false;
				break;

			// 返回空
			case 1:
				// On the first load, an empty reply hides the list and sets a message for the list
				// type; on later loads it only marks the footer as ended.
				if (firstLoad) {
					prepareEmptyView();
					switch (listType) {
					case 100:
						emptyView.setMessage("没有关注的人");
						break;
					case 101:
						emptyView.setMessage("您还没有粉丝");
						break;
					}
					firstLoad = false;
					break;
				}
				footerLoader
						.showEnd(getResources().getString(
								R.string.noMoreData));
				break;

			// 请求失败
			case -1:
				footerLoader.showState(false,
						getResources().getString(R.string.loadError));
				break;
			}
			break;

		// 关注
		case 101:
			// A successful follow (msg.what 101, not the list type 101) redraws the rows and
			// notifies ApplicationData with code 1.
			if (msg.arg1 == 0) {
				adapter.notifyDataSetChanged();
				ApplicationData.instance
						.notifyDataChanged(1);
			} else {
				ToastUtil.show(this, "添加关注失败，请重试");
			}
			break;

		// 取消关注
		case 102:
			if (msg.arg1 == 0) {
				adapter.notifyDataSetChanged();
				ApplicationData.instance
						.notifyDataChanged(1);
			} else {
				ToastUtil.show(this, "取消关注失败，请重试");
			}
			break;
		}
	}

	/**
	 * 关注列表、粉丝列表点击某一项的动作
	 */
	private void handleItemClick(int position) {
		// gz 0 means not followed and sends a follow request; 1 (mutual) and 2 (followed) ask for
		// confirmation before unfollowing; any other value does nothing.
		switch (adapter.getItem(position).getGz()) {
		// 否
		case 0:
			presenter.operate(
					101,
					position);
			break;
		// 互相关注
		case 1:
		// 关注
		case 2:
			showUnfollowDialog(adapter.getItem(position).getNc(),
					position);
			break;
		}
	}

	/**
	 * 弹出取消关注对话框
	 */
	private void showUnfollowDialog(String nickname, final int position) {
		ConfirmDialog dialog = new ConfirmDialog(
				CareAndFansActivity.this);
		dialog.show("取消关注", "是否取消对" + nickname + "的关注", "确认");
		dialog.getConfirmButton().setOnClickListener(
				new UnfollowConfirmListener(this, dialog, position));
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The reference is dropped even when the dialog was not showing.
		loadingDialog = null;
	}

	/**
	 * 准备空View
	 */
	private void prepareEmptyView() {
		pullRefreshList.setVisibility(View.GONE);
		// Created once and reused on later empty replies.
		if (emptyView == null) {
			emptyView = new EmptyView(CareAndFansActivity.this);
		}

	}

	/**
	 * 界面销毁
	 */
	@Override
	protected void onDestroy() {
		if (presenter != null) {
			presenter.release();
		}
		// 清除进度条
		dismissLoading();
		super.onDestroy();
	}

	public static void handleItemAction(CareAndFansActivity careAndFansActivity,
				int position) {
		careAndFansActivity.handleItemClick(position);
	}

	public static void handleResult(CareAndFansActivity careAndFansActivity, Message msg) {
		careAndFansActivity.handleResult(msg);
	}

	public static ListFooterHelper getFooterLoader(CareAndFansActivity careAndFansActivity) {
		return careAndFansActivity.footerLoader;
	}

	public static ArrayList getPersons(CareAndFansActivity careAndFansActivity) {
		return careAndFansActivity.persons;
	}

	public static PersonListAdapter getAdapter(CareAndFansActivity careAndFansActivity) {
		return careAndFansActivity.adapter;
	}

	public static PersonListPresenter getPresenter(CareAndFansActivity careAndFansActivity) {
		return careAndFansActivity.presenter;
	}

	public static int getListType(CareAndFansActivity careAndFansActivity) {
		return careAndFansActivity.listType;
	}


}
