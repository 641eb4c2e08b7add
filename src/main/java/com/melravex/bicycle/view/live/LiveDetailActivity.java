/*
 * Shows one live ride session, chosen by the "id" intent extra: a map with the recorded track, a
 * two-page pager of fragments, and controls the owner uses to pause, resume or end the session. A
 * LiveRequest built with this activity's handler does the fetching. Static accessors that take an
 * activity instance expose the fragments and the request, and let the detail, the busy flag and
 * screen updates be driven from outside the class. Message 1 on the handler is posted on create
 * and resume and re-posted 15 seconds later while the status is 0. It is removed on pause, when
 * the map is collapsed, and for any other status. The busy flag stops a second confirm dialog from
 * opening while an action is pending.
 */
package com.melravex.bicycle.view.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.live.LiveDetailEntity;
import com.melravex.bicycle.entity.tetminal.MyLatLng;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.custom.CircleImageView;
import com.melravex.bicycle.view.customView.MyViewPager;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.MapController;
import unnamed.MyTopPagerAdapter;
import unnamed.LiveRequest;
import unnamed.UserInfoUtils;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.TrackFragment;
import unnamed.CommentFragment;
import unnamed.LiveDetailHandler;
import unnamed.ConfirmClickListener;

/**
 * The handler is created as a field initializer, so it exists before onCreate builds the
 * LiveRequest that uses it.
 */
@SuppressLint("HandlerLeak")
public class LiveDetailActivity extends BaseActivity {

	/**
	 * 返回、主页面、选择及评论的控件
	 */
	private TextView backView, averageSpeedView, liveStateView, lookCountView, commentView, textView,
			nicknameView, lineSwitchView;
	private View optionView, commentStateView, textStateView, commentContainer, textContainer,
			mapContainer, interactionView;
	private View optionContainer;
	private ImageView resumeOrPauseButton, stopButton, downButton, zoomButton;
	private CircleImageView iconView;

	/**
	 * 地图相关
	 */
	private MapController mapHelper;
	/**
	 * Gathers the points of every segment drawn by drawTrack; toggleTrackFull and the start and
	 * end markers need at least two of them.
	 */
	private ArrayList<LatLng> trackPoints;

	/**
	 * ViewPager适配器
	 */
	private MyTopPagerAdapter pagerAdapter;
	private MyViewPager viewPager;
	private TrackFragment trackFragment;
	private CommentFragment commentFragment;

	/**
	 * 定制对话框
	 */
	private LoadingDialog2 loadingDialog;

	/**
	 * 请求直播
	 */
	private int liveId;
	private LiveRequest liveRequest;
	private LiveDetailEntity detail;

	/**
	 * 当前标签
	 */
	private int currentTab = -1;

	/**
	 * 首次加载图标
	 */
	private boolean firstLoad = true;

	/**
	 * 为true时点击按钮执行恢复直播
	 */
	private boolean liveRunning = true;

	/**
	 * 刷新服务
	 */
	private Handler handler = new LiveDetailHandler(this);
	/**
	 * busy is cleared by setBusy and showActionResult. trackVisible follows the map container and
	 * gates redraws in updateDetail. optionsShown is true while the line switch replaces the
	 * interaction view.
	 */
	private boolean busy = false, trackVisible = true, optionsShown;
	/**
	 * True while the camera spans the whole track; drawTrack leaves the camera alone while it is
	 * set.
	 */
	private boolean fullTrackShown;

	/**
	 * 获得Fragment
	 * 
	 * @param liveDetailActivity
	 */
	static public TrackFragment getTrackFragment(LiveDetailActivity liveDetailActivity) {
		return liveDetailActivity.trackFragment;
	}

	/**
	 * 获得Fragment
	 * 
	 * @param liveDetailActivity
	 */
	static public CommentFragment getCommentFragment(LiveDetailActivity liveDetailActivity) {
		return liveDetailActivity.commentFragment;
	}

	/**
	 * 获得LiveRequest
	 * 
	 * @param liveDetailActivity
	 */
	public static LiveRequest getLiveRequest(LiveDetailActivity liveDetailActivity) {
		return liveDetailActivity.liveRequest;
	}

	/**
	 * 设置直播详情
	 * 
	 * @param liveDetailActivity
	 */
	static public void setDetail(LiveDetailActivity liveDetailActivity, LiveDetailEntity detail) {
		liveDetailActivity.detail = detail;
	}

	/**
	 * 设置忙碌状态
	 * 
	 * @param liveDetailActivity
	 */
	static public void setBusy(LiveDetailActivity liveDetailActivity, boolean busy) {
		liveDetailActivity.busy = busy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because bindClickListeners and initData's switchTab use the
		// views and pager it looks up.
		setContentView(R.layout.activity_live_detail);
		initViews(savedInstanceState);
		bindClickListeners();
		initData(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		backView = (TextView) findViewById(R.id.tv_buildLive_back);
		optionView = findViewById(R.id.ll_buildLive_optionView);
		averageSpeedView = (TextView) findViewById(R.id.tv_buildLive_AverageSpeed);
		liveStateView = (TextView) findViewById(R.id.tv_buildLive_liveState);
		lookCountView = (TextView) findViewById(R.id.tv_buildLive_lookCount);
		commentView = (TextView) findViewById(R.id.tv_buildLive_comment);
		textView = (TextView) findViewById(R.id.tv_buildLive_text);
		nicknameView = (TextView) findViewById(R.id.tv_buildLive_nickname);
		lineSwitchView = (TextView) findViewById(R.id.tv_buildLive_lineSwitch);
		iconView = (CircleImageView) findViewById(R.id.iv_buildLive_icon);
		commentStateView = findViewById(R.id.tv_buildLive_commentState);
		textStateView = findViewById(R.id.tv_buildLive_textState);
		commentContainer = findViewById(R.id.rl_buildLive_comment);
		textContainer = findViewById(R.id.rl_buildLive_text);
		resumeOrPauseButton = (ImageView) findViewById(R.id.iv_buildLive_resumeOrPause);
		stopButton = (ImageView) findViewById(R.id.iv_buildLive_stop);

		optionContainer = findViewById(R.id.rl_buildLive_optionView);
		downButton = (ImageView) findViewById(R.id.iv_buildLive_down);
		zoomButton = (ImageView) findViewById(R.id.iv_buildLive_btnZoom);
		mapContainer = findViewById(R.id.lv_buildLive_mapView);
		interactionView = findViewById(R.id.lv_buildLive_interactionView);

		MapView mapView = (MapView) findViewById(R.id.mv_buildLive_map);
		mapHelper = new MapController(mapView);
		// The saved state goes to the map wrapper. The map's lifecycle is also forwarded in
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mapHelper.onCreate(savedInstanceState);

		viewPager = (MyViewPager) findViewById(R.id.vp_buildLive_fragmentView);

		// 把Fragment提交给pagerAdapter
		pagerAdapter = new MyTopPagerAdapter(getSupportFragmentManager(), initFragments(savedInstanceState));

		viewPager.setAdapter(pagerAdapter);
	}

	private ArrayList<Fragment> initFragments(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		final ArrayList<Fragment> fList = new ArrayList<Fragment>();

		// After recreation the fragment manager already holds the fragments, so they are reused
		// rather than duplicated. This relies on the track fragment sitting at index 0 and the
		// comment fragment at index 1; any other order makes the casts throw.
		if (getSupportFragmentManager().getFragments() != null
				&& !getSupportFragmentManager().getFragments().isEmpty()) {
			// 如果已经创建则取出
			trackFragment = (TrackFragment) fm.getFragments().get(0);
			commentFragment = (CommentFragment) fm.getFragments().get(1);
		} else {
			// 如果未创建则新创建
			trackFragment = new TrackFragment();
			commentFragment = new CommentFragment();
		}

		// 创建对象列表并赋值给适配器
		fList.add(trackFragment);
		fList.add(commentFragment);

		return fList;
	}

	/**
	 * 绑定响应事件
	 */
	private void bindClickListeners() {
		textContainer.setOnClickListener(new ActionClickListener(0));
		commentContainer.setOnClickListener(new ActionClickListener(1));
		backView.setOnClickListener(new ActionClickListener(2));
		stopButton.setOnClickListener(new ActionClickListener(3));
		resumeOrPauseButton.setOnClickListener(new ActionClickListener(4));

		optionContainer.setOnClickListener(new ActionClickListener(5));
		downButton.setOnClickListener(new ActionClickListener(6));
		lineSwitchView.setOnClickListener(new ActionClickListener(7));
		zoomButton.setOnClickListener(new ActionClickListener(8));
	}

	/**
	 * 初始化数据/页面
	 */
	private void initData(Bundle savedInstanceState) {
		// Falls back to -1 when the intent has no "id" extra.
		liveId = getIntent().getIntExtra("id", -1);
		if (liveRequest == null) {
			liveRequest = new LiveRequest(handler, liveId);
		}
		// Starts the first load at once; onResume, which follows onCreate, posts message 1 again.
		handler.sendEmptyMessage(1);
		loadingDialog = new LoadingDialog2(this, "数据加载中...");
		// currentTab starts at -1, so this first call passes switchTab's change check and selects
		// page 0.
		switchTab(0);
	}

	/**
	 * 响应点击事件
	 */
	class ActionClickListener implements View.OnClickListener {

		/**
		 * The index given in bindClickListeners picks the branch in onClick, from 0 for the text
		 * tab to 8 for the zoom button.
		 */
		private int actionCode;

		public ActionClickListener(int actionCode) {
			this.actionCode = actionCode;
		}

		@Override
		public void onClick(View v) {
			// Exceptions from any action are passed to ErrorLogger instead of propagating out of
			// the click.
			try {
				switch (actionCode) {
				case 0: // 切换图文
					switchTab(0);
					break;
				case 1: // 切换评论
					switchTab(1);
					break;
				case 2: // 返回
					finish();
					break;
				case 3: // 结束直播
					showConfirmDialog("结束直播", "确认结束本次直播？", 2);
					break;
				case 4: // 暂停或恢复直播
					// When liveRunning is true the button offers resume (dialog code 0). Otherwise
					// it offers pause (code 1), but only while getZtcs() is below 5. For example,
					// 4 opens the dialog and 5 shows a toast instead.
					if (liveRunning) {
						showConfirmDialog("恢复直播", "确认恢复直播？", 0);
					} else {
						if (detail.getZtcs() < 5) {
							showConfirmDialog("暂停直播", "确认暂停本次直播？", 1);
						} else {
							ToastUtil.showToast(LiveDetailActivity.this, "暂停次数已达到5次，不可暂停");
						}
					}
					break;
				case 5:
					// Collapsing the map cancels the pending message 1, so no refresh fires while
					// it is hidden. Open interaction options are folded away as well.
					handler.removeMessages(1);
					mapContainer.setVisibility(View.GONE);
					downButton.setVisibility(View.VISIBLE);
					trackVisible = false;
					if (optionsShown) { // 收回时将互动操作收起
						toggleInteraction();
					}
					break;
				case 6:
					trackVisible = true;
					mapContainer.setVisibility(View.VISIBLE);
					downButton.setVisibility(View.GONE);
					// Expanding restarts the 15-second cycle only when a detail is loaded and its
					// status is 0.
					if (detail != null && detail.getZt() == 0) {
						handler.sendEmptyMessageDelayed(1, 15000);
					}
					break;
				case 7:
					toggleTrackFull();
					break;
				case 8:
					toggleInteraction();
					break;
				}
			} catch (Exception exp) {
				ErrorLogger.log(exp);
			}
		}

		/**
		 * 全程行迹切换
		 */
		private void toggleTrackFull() {
			// A line needs two points, so with fewer the toggle only shows a toast.
			if (trackPoints == null || trackPoints.size() < 2) {
				ToastUtil.showToast(LiveDetailActivity.this, "暂无骑行轨迹，无法操作此项！");
				return;
			}
			// Switches between two views: the camera on the last point at zoom 18, or zoomToSpan
			// over all points. The switch's text and selected state follow fullTrackShown.
			if (fullTrackShown) {
				lineSwitchView.setText("当前");
				lineSwitchView.setSelected(false);
				mapHelper.moveCamera(trackPoints.get(trackPoints.size() - 1), 18.0F);
				fullTrackShown = false;
			} else {
				lineSwitchView.setText("全貌");
				lineSwitchView.setSelected(true);
				mapHelper.zoomToSpan(LiveDetailActivity.this, trackPoints);
				fullTrackShown = true;
			}
		}

		/**
		 * 切换互动
		 */
		private void toggleInteraction() {
			// Hiding the options brings the interaction view back. A full-track view is also
			// returned to the current-point view, so the hidden switch cannot be left in full
			// mode.
			if (optionsShown) {
				zoomButton.setSelected(false);
				interactionView.setVisibility(View.VISIBLE);
				lineSwitchView.setVisibility(View.GONE);
				optionsShown = false;
				if (fullTrackShown) { // 恢复为当前
					toggleTrackFull();
				}
			} else {
				zoomButton.setSelected(true);
				interactionView.setVisibility(View.GONE);
				lineSwitchView.setVisibility(View.VISIBLE);
				optionsShown = true;
			}
		}
	}

	/**
	 * 获得直播ID
	 * 
	 * @return
	 */
	public int getLiveId() {
		return liveId;
	}

	/**
	 * 获得LiveRequest
	 * 
	 * @return
	 */
	public LiveRequest getLiveRequest() {
		return liveRequest;
	}

	/**
	 * 更新直播详情显示
	 */
	static public void updateDetail(LiveDetailActivity liveDetailActivity, int arg) {
		liveDetailActivity.updateDetail(arg);
	}

	/**
	 * The counters and labels refresh on every call, but the map is redrawn only when arg is 0 and
	 * the track is visible.
	 */
	private void updateDetail(int arg) {
		if (detail != null) {
			updateLiveState(detail.getZt()); // 更新状态
			averageSpeedView.setText("均速:" + detail.getPjsd());
			lookCountView.setText(detail.getGkrc() + "人");
			textView.setText("图文(" + detail.getTwgs() + ")");
			nicknameView.setText(detail.getNc());
			/**
			 * 首次加载时显示创建者头像
			 */
			if (firstLoad) {
				firstLoad = false;
				// The avatar is set once, on the first update. A non-empty getTx() is formatted
				// into a path on the image server; otherwise the default head drawable is used.
				if (!ToastUtil.isEmpty(detail.getTx())) {
					String headUrl = "http://www.bike-live.example:11001/v1/tfs/" + UserInfoUtils.formatPath(detail.getTx(), 0);
					ImageLoader.getInstance().displayImage(headUrl, iconView);
				} else {
					iconView.setImageResource(R.drawable.ic_default_head);
				}
			}
			refreshTabContent();

			/**
			 * 创建者本人查看时通知图文页
			 */
			if (ApplicationData.instance.getAccount().equals(detail.getZh())) {
				trackFragment.enableOwnerMode();
			}

			/**
			 * 轨迹可见且arg为0时画出轨迹图
			 */
			if (trackVisible && arg == 0) {
				// A drawing failure is printed and swallowed, so the labels set above still stand.
				try {
					drawTrack();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	/**
	 * 绘制刷新
	 */
	private void drawTrack() {
		// Clears the map and then draws each segment as its own polyline in rgb(0, 162, 232).
		// Points are appended to trackPoints, which is created the first time this runs.
		mapHelper.getMap().clear();
		if (trackPoints == null) {
			trackPoints = new ArrayList<LatLng>();
		}
		for (int i = 0; i < detail.getArray().size(); i++) {
			ArrayList<LatLng> track = toLatLngList(detail.getArray().get(i));
			// toLatLngList returns null for null or empty segments, and those are skipped.
			if (track != null && !track.isEmpty()) {
				trackPoints.addAll(track);
				mapHelper.drawPolyline(this, track, Color.rgb(0, 0xA2, 0xE8));
			}
		}
		// With two or more points, markers go on the first and last points and the switch appears.
		// Unless the full view is on, the camera follows the last point.
		if (trackPoints.size() > 1) {
			lineSwitchView.setVisibility(View.VISIBLE);
			mapHelper.addMarker(trackPoints.get(0), R.drawable.track_bike_end);
			mapHelper.addMarker(trackPoints.get(trackPoints.size() - 1), R.drawable.track_bike_start);
			if (!fullTrackShown) { // 如果没有显示全景轨迹，则显示当前轨迹
				mapHelper.moveCamera(trackPoints.get(trackPoints.size() - 1), 18.0F);
			}
		} else {
			lineSwitchView.setVisibility(View.GONE);
		}
	}

	/**
	 * 将直播轨迹点转换为LatLng
	 * 
	 * @param latLngList
	 * @return
	 */
	private ArrayList<LatLng> toLatLngList(ArrayList<MyLatLng> latLngList) {
		// Stays null for a null or empty input list; drawTrack checks for that.
		ArrayList<LatLng> track = null;
		if (latLngList != null && !latLngList.isEmpty()) {
			track = new ArrayList<LatLng>();
			for (MyLatLng next : latLngList) {
				// getWd() goes in as latitude and getJd() as longitude, the argument order of
				// LatLng's constructor.
				track.add(new LatLng(next.getWd(), next.getJd()));
			}
		}
		return track;
	}

	/**
	 * 根据直播状态更新界面
	 * 
	 * @param status
	 */
	private void updateLiveState(int status) {
		// Status 0 and 2 give the owner the option bar with a pause or resume icon and set
		// liveRunning. Other viewers get a colored state label instead. Only status 0 schedules
		// message 1 again in 15 seconds. Status 2 and every other value cancel it, and any other
		// value also hides the options as ended.
		switch (status) {
		case 0:
			if (detail.getZh().equals(ApplicationData.instance.getAccount())) {
				optionView.setVisibility(View.VISIBLE);
				resumeOrPauseButton.setImageResource(R.drawable.ic_live_pause);
				liveRunning = false;
			} else {
				optionView.setVisibility(View.GONE);
				liveStateView.setTextColor(getResources().getColor(R.color.green));
				liveStateView.setText("进行中");
			}
			handler.sendEmptyMessageDelayed(1, 15 * 1000);
			break;
		case 2:
			if (detail.getZh().equals(ApplicationData.instance.getAccount())) {
				optionView.setVisibility(View.VISIBLE);
				resumeOrPauseButton.setImageResource(R.drawable.ic_live_resume);
				liveRunning = true;
			} else {
				optionView.setVisibility(View.GONE);
				liveStateView.setTextColor(getResources().getColor(R.color.orange));
				liveStateView.setText("已暂停");
			}
			handler.removeMessages(1);
			break;
		default:
			// 已停止
			liveRunning = false;
			liveStateView.setTextColor(getResources().getColor(R.color.red));
			liveStateView.setText("已结束");
			optionView.setVisibility(View.GONE);
			handler.removeMessages(1);
			break;
		}
	}

	/**
	 * 动作展示
	 * 
	 * @param liveDetailActivity
	 * @param arg1
	 */
	public static void showActionResult(LiveDetailActivity liveDetailActivity, int arg1, String doneMessage,
			String failMessage) {
		liveDetailActivity.showActionResult(arg1, doneMessage, failMessage);
	}

	/**
	 * Clears busy whatever the outcome. On success (arg1 == 0) the status is read from
	 * liveRequest.getDetail() rather than from the detail field.
	 */
	private void showActionResult(int arg1, String doneMessage, String failMessage) {
		busy = false;
		if (arg1 == 0) {
			updateLiveState(liveRequest.getDetail().getZt());
			ToastUtil.showToast(this, doneMessage);
		} else {
			ToastUtil.showToast(this, failMessage);
		}
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 * @param message
	 * @param actionCode
	 */
	private void showConfirmDialog(String title, String message, int actionCode) {
		// While an action is pending only a toast appears, so two confirm dialogs cannot run at
		// once.
		if (busy) {
			ToastUtil.showToast(this, "请等待上一次操作完成");
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.show(title, message, "确定");
			// The action code (0 resume, 1 pause, 2 end, as chosen in onClick) goes to the confirm
			// button's listener along with the dialog.
			dialog.getConfirmButton().setOnClickListener(new ConfirmClickListener(this, dialog, actionCode));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The map wrapper saves its state into the same bundle before the superclass does.
		mapHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 对话框一定要关闭（重要）
	 * 
	 * @param liveDetailActivity
	 */
	public static void dismissLoading(LiveDetailActivity liveDetailActivity) {
		liveDetailActivity.dismissLoading();
	}

	private void dismissLoading() {
		// Dismisses only a showing dialog and then drops the reference, so later calls, such as
		// the one in onDestroy, do nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		// Posts message 1 at once on every return to the foreground; onPause removes any pending
		// copy.
		mapHelper.onResume();
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapHelper.onPause();
		if (handler != null) {
			handler.removeMessages(1);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The request is released before the map is destroyed and the loading dialog closed.
		if (liveRequest != null) {
			liveRequest.release();
		}
		mapHelper.onDestroy();
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * 内容面板的切换
	 * 
	 * @param tabIndex
	 */
	private void switchTab(int tabIndex) {
		// Re-selecting the current tab does nothing. Otherwise the pager page and both selection
		// indicators move, and the new tab's count is pushed.
		if (currentTab != tabIndex) {
			currentTab = tabIndex;
			switch (currentTab) {
			case 0:
				viewPager.setCurrentItem(currentTab);
				textStateView.setSelected(true);
				textView.setSelected(true);

				commentStateView.setSelected(false);
				commentView.setSelected(false);
				break;
			case 1:
				viewPager.setCurrentItem(currentTab);
				commentStateView.setSelected(true);
				commentView.setSelected(true);

				textStateView.setSelected(false);
				textView.setSelected(false);
				break;
			}
			refreshTabContent();
		}
	}

	/**
	 * 刷新选项卡
	 */
	private void refreshTabContent() {
		// Only the visible tab's fragment is updated: tab 0 gets getTwgs() and tab 1 gets
		// getPlgs(). Nothing happens before a detail has loaded.
		if (detail != null) {
			switch (currentTab) {
			case 0:
				trackFragment.updateCount(detail.getTwgs());
				break;
			case 1:
				commentFragment.updateCount(detail.getPlgs());
				break;
			}
		}
	}
}
