/*
 * Shows the user's collected items in a swipe-menu list with a load-more footer, an empty view and
 * a delete confirmation dialog. onCreate builds the views and then the listeners; initViews
 * requests page 0 through handleLoadResult, which creates a MyCollectLoader bound to the Handler
 * on first use and calls load(3, page). The static methods that take the activity as their first
 * argument expose the list, adapter, footer, loader and the firstLoad, loadMoreEnabled and
 * currentPosition flags. They let the handler, listener and menu-creator objects, all built with
 * this activity, read and change the list state. onDestroy destroys the loader, clears the items,
 * dismisses the dialog and drops the handler.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.MyCollectEntity;
import com.melravex.bicycle.view.BaseActivity;

import java.util.ArrayList;

import unnamed.MyCollectAdapter;
import unnamed.MyCollectLoader;
import unnamed.LoadMoreFooter;
import unnamed.EmptyView;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.MyCollectHandler;
import unnamed.MyCollectMenuCreator;
import unnamed.MyCollectBackClickListener;
import unnamed.MyCollectMenuItemClickListener;
import unnamed.MyCollectItemClickListener;
import unnamed.LoadMoreListener;
import unnamed.MyCollectDeleteConfirmListener;
import unnamed.SwipeMenuCreator;

/**
 * 我的收藏Activity
 * 
 */
public class MyCollectActivity extends BaseActivity {

	private static final int PAGE_SIZE = 10;

	private TextView backButton; // 返回按钮
	private SwipeMenuListView listView; // 收藏列表
	private EmptyView emptyView; // 空视图

	private MyCollectLoader loader; // 收藏列表加载
	private ArrayList<MyCollectEntity> items; // 收藏数据
	private MyCollectAdapter adapter; // 收藏适配器
	private LoadMoreFooter loadMoreFooter; // 列表加载更多Footer
	private LoadingDialog2 loadingDialog; // 加载对话框

	/**
	 * This field is only written and read through the static setCurrentPosition and
	 * getCurrentPosition methods.
	 */
	private int currentPosition; // 当前列表项
	private boolean firstLoad = true; // 列表是否第一次加载
	/**
	 * Starts true; it is changed only through setLoadMoreEnabled.
	 */
	private boolean loadMoreEnabled = true; // 是否可加载更多

	/**
	 * Passed to the loader when handleLoadResult creates it, so load results come back through it.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new MyCollectHandler(this);

	public static SwipeMenuListView getListView(MyCollectActivity activity) {
		return activity.listView;
	}

	public static EmptyView getEmptyView(MyCollectActivity activity) {
		return activity.emptyView;
	}

	public static MyCollectLoader getLoader(MyCollectActivity activity) {
		return activity.loader;
	}

	/**
	 * Returns a raw ArrayList, so callers need an unchecked cast to get MyCollectEntity elements.
	 */
	public static ArrayList getItems(MyCollectActivity activity) {
		return activity.items;
	}

	public static MyCollectAdapter getAdapter(MyCollectActivity activity) {
		return activity.adapter;
	}

	public static LoadMoreFooter getLoadMoreFooter(MyCollectActivity activity){
		return activity.loadMoreFooter;
	}

	public static void setFirstLoad(MyCollectActivity activity, boolean flag) {
		activity.firstLoad = flag;
	}

	public static boolean isFirstLoad(MyCollectActivity activity) {
		return activity.firstLoad;
	}

	public static void setLoadMoreEnabled(MyCollectActivity activity,
										  boolean flag) {
		activity.loadMoreEnabled = flag;
	}

	public static boolean isLoadMoreEnabled(MyCollectActivity activity) {
		return activity.loadMoreEnabled;
	}

	public static void setCurrentPosition(MyCollectActivity activity, int position) {
		activity.currentPosition = position;
	}

	public static int getCurrentPosition(MyCollectActivity activity) {
		return activity.currentPosition;
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoading(String tip) {
		// A dialog that already exists is reused, and the new tip is ignored in that case.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this, tip);
		}
	}

	public static void hideLoading(MyCollectActivity activity) {
		activity.hideLoading();
	}

	/**
	 * 隐藏加载对话框
	 */
	private void hideLoading() {
		// Dismisses whenever a dialog exists, shown or not, then clears the reference so the next
		// showLoading creates a new one.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);

		initViews();
		initListeners();
	}

	public static void showEmptyView(MyCollectActivity activity) {
		activity.showEmptyView();
	}

	/**
	 * 显示空视图
	 */
	private void showEmptyView() {
		// The EmptyView is created only on the first call and reused after that.
		listView.setVisibility(View.GONE);

		if (emptyView == null) {
			emptyView = new EmptyView(this);
		}
	}

	/**
	 * 初始化界面对象和变量
	 */
	private void initViews() {
		backButton = (TextView) findViewById(R.id.my_collect_back);
		listView = (SwipeMenuListView) findViewById(R.id.my_collect_listview);

		// 设置List样式
		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);

		// 创建适配器
		items = new ArrayList<>();
		// The adapter starts with an empty list rather than null.
		adapter = new MyCollectAdapter(this, items);
		// The footer is created and added here, before setAdapter, with empty text.
		setFooterText("");
		listView.setAdapter(adapter);

		// 设置Menu
		listView.setMenuCreator(createMenuCreator());

		showLoading("正在加载……");
		// Despite its name, this call starts loading page 0, right after the loading dialog is
		// created.
		handleLoadResult(0);
	}

	/**
	 * 创建列表滑动菜单
	 * 
	 * @return 创建对象
	 */
	private SwipeMenuCreator createMenuCreator() {
		return new MyCollectMenuCreator(this);
	}

	public static int dpToPx(MyCollectActivity activity, int dp) {
		return activity.dpToPx(dp);
	}

	/**
	 * dp转为像素
	 *
	 * @param dp
	 *            Dp数值
	 * @return 对应像素值
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public static void handleLoadResult(MyCollectActivity activity, int page){
		activity.handleLoadResult(page);
	}
	/**
	 * 加载收藏数据
	 * 
	 * @param page
	 *            页码
	 */
	private void handleLoadResult(int page) {
		// The loader is created lazily, so every later page uses the same loader and handler.
		if (loader == null) {
			loader = new MyCollectLoader(handler);
		}

		// 3 is passed to the loader unchanged along with the page number; the first request from
		// initViews is page 0.
		loader.load(3, page);
	}

	/**
	 * 初始化所有事件
	 */
	private void initListeners() {
		// 返回按钮点击事件
		backButton.setOnClickListener(new MyCollectBackClickListener(this));

		// Menu点击事件
		listView.setOnMenuItemClickListener(new MyCollectMenuItemClickListener(this));

		// 列表点击事件
		listView.setOnItemClickListener(new MyCollectItemClickListener(this));
	}

	/**
	 * 设置Footer文本
	 * 
	 * @param footerText
	 *            文本内容
	 */
	private void setFooterText(String footerText) {
		if (loadMoreFooter != null) {
			// The footer view is removed before being added again, so repeated calls keep exactly
			// one footer in the list.
			listView.removeFooterView(loadMoreFooter.getView());
		} else {
			loadMoreFooter = new LoadMoreFooter(this);
		}

		listView.addFooterView(loadMoreFooter.getView());
		loadMoreFooter.setText(footerText);

		// 设置点击监听
		loadMoreFooter.setOnLoadMoreListener(new LoadMoreListener(this));
	}

	public static void showDeleteDialog(MyCollectActivity activity, String title, int position, int id){
		activity.showDeleteDialog(title, position, id);
	}
	/**
	 * 显示删除弹出框
	 * 
	 * @param title
	 *            标题
	 * @param position
	 *            列表所在项
	 * @param id
	 *            收藏ID
	 */
	private void showDeleteDialog(String title, int position, int id) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		// The title is placed inside the question; for example, a title of Park Loop gives
		// "是否删除Park Loop?".
		dialog.show("删除收藏", "是否删除" + title + "?", "确定");
		dialog.getConfirmButton().setOnClickListener(new MyCollectDeleteConfirmListener(this, dialog, position, id));
	}

	@Override
	protected void onDestroy() {
		// 销毁加载器
		if (loader != null) {
			// The loader is set to null after destroy, so any later handleLoadResult call would
			// create a new one.
			loader.destroy();
			loader = null;
		}

		// 销毁Item
		if (items != null) {
			// The list is emptied before its reference is dropped.
			items.clear();
			items = null;
		}

		// 隐藏加载对话框
		hideLoading();

		handler = null;
		super.onDestroy();
	}
}
