/*
 * Shows the user's own published bike shops in a swipe-menu list with a "load more" footer, an
 * empty-state layout, and actions to delete a shop or open its details. On creation the list is
 * restored from the saved bundle under "bikeShop" if present; otherwise a BikeShopLoader is
 * started with task 102 and reports through the Handler. The static methods that take the activity
 * as their first argument expose its private fields and methods to the handler, listener and
 * menu-creator objects, all of which are built with this activity. The firstLoad flag decides
 * whether a failed or empty result replaces the list with the empty layout or only changes the
 * footer text. Returning from request 101 with RESULT_OK refreshes the loader, and onDestroy
 * destroys it.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.AroundBikeShopEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

import java.util.ArrayList;

import unnamed.BikeShopAdapter;
import unnamed.BikeShopLoader;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.BikeShopHandler;
import unnamed.BikeShopMenuCreator;
import unnamed.BackClickListener;
import unnamed.CreateClickListener;
import unnamed.LoadMoreClickListener;
import unnamed.BikeShopMenuItemClickListener;
import unnamed.BikeShopItemClickListener;
import unnamed.DeleteConfirmListener;
import unnamed.SwipeMenuCreator;

/**
 * 我发布的车店 Activity
 *
 */
@SuppressLint("HandlerLeak")
public class MyBikeShopActivity extends BaseActivity {

	/**
	 * Stays true until the first success, failure or no-data result is handled; restoring from a
	 * saved bundle leaves it true.
	 */
	private boolean firstLoad = true; // 是否首次加载
	private TextView backButton; // 返回按钮
	private TextView createButton; // 创建车店按钮
	private SwipeMenuListView listView; // 列表控件
	private View emptyLayout; // 空数据界面布局
	private TextView emptyText; // 空数据界面提示控件
	private View loadMoreFooter; // 加载更多的Footer
	private TextView loadMoreText; // 加载更多Footer文本

	private BikeShopAdapter adapter; // 车店数据列表适配器
	private BikeShopLoader loader; // 车店加载器
	/**
	 * Stays null until it is restored from the bundle or copied from the loader in
	 * updateBikeShops.
	 */
	private ArrayList<AroundBikeShopEntity> bikeShops; // 车店数据列表

	private LoadingDialog2 loadingDialog; // 加载对话框

	/**
	 * 消息处理
	 */
	private Handler handler = new BikeShopHandler(this);

	/**
	 * These static accessors return the live references, not copies, so changes made through them
	 * affect this screen directly.
	 */
	public static TextView getLoadMoreText(MyBikeShopActivity activity) {
		return activity.loadMoreText;
	}

	public static BikeShopAdapter getAdapter(MyBikeShopActivity activity) {
		return activity.adapter;
	}

	public static BikeShopLoader getLoader(MyBikeShopActivity activity) {
		return activity.loader;
	}

	/**
	 * Returns a raw ArrayList, so callers need an unchecked cast to get AroundBikeShopEntity
	 * elements.
	 */
	public static ArrayList getBikeShops(MyBikeShopActivity activity) {
		return activity.bikeShops;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfound_bikeshop);

		// Views must exist before initListeners attaches listeners to them, and the adapter must
		// exist before loadData calls setData on it.
		initViews();

		initListeners();

		loadData(savedInstanceState);

	}

	/**
	 * 初始化对象
	 */
	private void initViews() {
		backButton = (TextView) findViewById(R.id.tv_myFoundBikeShop_back);
		createButton = (TextView) findViewById(R.id.tv_myFoundBikeShop_create);
		listView = (SwipeMenuListView) findViewById(R.id.lv_myFoundBikeShop_shops);
		emptyLayout = findViewById(R.id.no_data_layout);
		emptyText = (TextView) findViewById(R.id.no_data_layout_text);

		// 初始化加载更多Footer
		initLoadMoreFooter();

		// The swipe menu items are built by a separate creator that holds this activity.
		listView.setMenuCreator(createMenuCreator());

		listView.setDivider(getResources().getDrawable(R.color.divider));
		listView.setDividerHeight(1);

		// bikeShops is still null at this point because loadData runs after initViews; the real
		// list arrives later through setData.
		adapter = new BikeShopAdapter(this, bikeShops);
		adapter.setType(1);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化加载更多Footer
	 */
	private void initLoadMoreFooter() {
		loadMoreFooter = LayoutInflater.from(this).inflate(
				R.layout.item_load_more, null);
		loadMoreText = (TextView) loadMoreFooter
				.findViewById(R.id.tv_myFoundBikeShop_loadMore);

		// The footer is added before setAdapter runs in initViews, which older ListView versions
		// require.
		listView.addFooterView(loadMoreFooter);
	}

	/**
	 * 创建List滑动布局
	 *
	 * @return 滑动布局
	 */
	private SwipeMenuCreator createMenuCreator() {
		return new BikeShopMenuCreator(this);
	}

	public static int dpToPx(MyBikeShopActivity activity, int dp) {
		return activity.dpToPx(dp);
	}

	/**
	 * dp转像素
	 *
	 * @param dp
	 *            dp
	 * @return 像素值
	 */
	private int dpToPx(int dp) {
		// The float result is truncated by the cast: 5 dp at density 1.5 gives 7.5, which becomes
		// 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 初始化所有事件
	 */
	private void initListeners() {
		// 设置返回按钮点击监听
		backButton.setOnClickListener(new BackClickListener(this));

		// 设置创建按钮点击监听
		createButton.setOnClickListener(new CreateClickListener(this));

		// 设置加载更多点击监听
		loadMoreText.setOnClickListener(new LoadMoreClickListener(this));

		// 设置Menu点击监听
		listView.setOnMenuItemClickListener(new BikeShopMenuItemClickListener(
				this));

		// 设置列表项点击监听
		listView.setOnItemClickListener(new BikeShopItemClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// An empty list is not saved, so after recreation the key is absent and loadData fetches
		// from the network again.
		if (bikeShops != null && !bikeShops.isEmpty()) {
			outState.putSerializable("bikeShop", bikeShops);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * 加载数据
	 *
	 * @param savedInstanceState
	 *            保存的状态
	 */
	@SuppressWarnings({ "unchecked" })
	private void loadData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// If the key is missing, this yields null and the else branch below starts a fresh
			// load.
			bikeShops = (ArrayList<AroundBikeShopEntity>) savedInstanceState
					.getSerializable("bikeShop");
		}

		// The loader is created in both branches so that refresh in onActivityResult and destroy
		// in onDestroy always have a target.
		loader = new BikeShopLoader(handler);

		if (bikeShops != null) {
			// The restored list is given to both loader and adapter, and the footer is reset to
			// its clickable "load more" text.
			loader.setBikeShops(bikeShops);
			adapter.setData(bikeShops);
			setLoadMoreText("加载更多");
		} else {
			showLoading();
			// 102 is passed to the loader unchanged; the result code arrives later in
			// handleLoadResult.
			loader.startTask(102);
		}
	}

	public static void updateBikeShops(MyBikeShopActivity activity){
		activity.updateBikeShops();
	}

	/**
	 * 更新车店数据列表
	 */
	private void updateBikeShops() {
		// After this, a failed or no-data result only changes the footer text instead of hiding
		// the list.
		firstLoad = false; // 加载不为第一次加载

		bikeShops = loader.getBikeShops();

		// The list is shown again here because an earlier showEmptyState may have hidden it.
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		adapter.setData(bikeShops);
	}

	public static void handleLoadResult(MyBikeShopActivity activity, int result){
		activity.handleLoadResult(result);
	}
	/**
	 * 对数据加载结果进行处理
	 *
	 * @param result
	 *            结果码
	 */
	private void handleLoadResult(int result) {
		// Codes -1, 0 and 1 are handled, and any other value is ignored; for example, if the first
		// request returns -1, the empty layout shows the request-error string, and a later -1 only
		// changes the footer text.
		switch (result) {
		// 请求错误
		case -1: {
			if (firstLoad) {
				firstLoad = false;
				showEmptyState(getResources().getString(
						R.string.prompt_request_error));
			} else {
				setLoadMoreText("数据加载失败，请重试！");
			}
			break;
		}

		// 加载成功
		case 0: {
			updateBikeShops();
			// 设置为可加载
			setLoadMoreText("加载更多");
			break;
		}

		// 无更多数据
		case 1: {
			if (firstLoad) {
				firstLoad = false;
				showEmptyState(getResources().getString(
						R.string.prompt_no_more_data));
			} else {
				setLoadMoreText("无更多数据");
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 显示空提示状态
	 *
	 * @param tip
	 *            提示文本
	 */
	private void showEmptyState(String tip) {
		// Hiding the list also hides its load-more footer, so no further pages can be requested
		// until updateBikeShops shows the list again.
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyText.setText(tip);
	}

	private void setLoadMoreText(String tip) {
		loadMoreText.setText(tip);
	}

	public static void showDeleteDialog(MyBikeShopActivity activity, int position){
		activity.showDeleteDialog(position);
	}
	/**
	 * 显示删除车店确认框
	 *
	 * @param position
	 *            列表项索引
	 */
	private void showDeleteDialog(int position) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show("删除车店", "是否确认删除此车店数据？", "删除");
		// The confirm listener gets the dialog and the list position so it can act on the chosen
		// row.
		dialog.getConfirmButton().setOnClickListener(
				new DeleteConfirmListener(this,dialog, position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {
			// Only request 101 with RESULT_OK triggers a refresh; a cancelled result leaves the
			// current list unchanged.
			if (resultCode == Activity.RESULT_OK) {
				loader.refresh();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void openDetails(MyBikeShopActivity activity, int id){
		activity.openDetails(id);
	}
	/**
	 * 打开车店详情界面
	 *
	 * @param id
	 *            车店ID
	 */
	private void openDetails(int id) {
		Intent intent = new Intent(this, BikeShopDetailsActivity.class);
		// The details screen receives the shop id under the extra key "id".
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoading() {
		// Repeated calls reuse the existing dialog instead of creating a second one.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this, "加载数据...");
		}
	}

	public static void hideLoading(MyBikeShopActivity activity){
		activity.hideLoading();
	}
	/**
	 * 隐藏加载对话框
	 */
	private void hideLoading() {
		// The reference is cleared only after a dismiss, so a dialog that was never shown keeps
		// its reference.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onStop() {
		// Hiding here keeps a dialog from staying attached while the activity is off screen.
		hideLoading();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 销毁加载任务
		if (loader != null) {
			// The loader is null only if onCreate did not reach loadData.
			loader.destroy();
		}
		super.onDestroy();
	}
}
