/*
 * Shows the home screen of a bike-tracking app: the current device's battery, lock (defense)
 * state, weekly and total riding figures, a flow-task progress bar, weather, an insurance icon and
 * this month's daily mileage and speed curves. onLoad binds the views, registers a lock/unlock
 * broadcast receiver and an EventBus subscription, then fires HTTP tasks. Each task carries a name
 * string, and onTaskEvent uses that name to route the response to the matching show or update
 * method. The summery entity and the deviceBound, unlocked and defenseUpdating flags tie together
 * the defense toggle button, the lock broadcasts and the delayed refreshHandler poll. A DeviceInfo
 * event means a new device was selected; it resets the display and requests that device's data
 * again.
 */
package com.melravex.bicycle.view.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.EventEntity;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.community.FlowTaskEntity;
import com.melravex.bicycle.entity.community.SummeryEntity;
import com.melravex.bicycle.entity.community.WeatherEntity;
import com.melravex.bicycle.entity.insurance.claims.PayDevEty;
import com.melravex.bicycle.entity.person.MyBean;
import com.melravex.bicycle.entity.person.graph.StaticsGraphEty;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.bluetooth2.EmptyAudioPlayer;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CityCodeLookup;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.HtmlUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.SelectDialog;
import com.melravex.bicycle.view.custom.motion.MotionCurve;
import com.melravex.bicycle.view.community3.CommunityDataParserImpl;
import com.melravex.bicycle.view.home.widget.HomePowerView;
import com.melravex.bicycle.view.home.widget.WeatherIconHelper;
import com.melravex.bicycle.view.insurance2.StolenVehicleFragment;
import com.melravex.bicycle.view.insurance.adapter.PayDeviceAdapter;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;
import com.melravex.bicycle.view.person.ridetime.RideTimeFragment;
import com.melravex.bicycle.view.person.dialog.BikeTrackFragment;
import com.melravex.bicycle.view.person.info.MyInfoPage;
import com.melravex.bicycle.view.person.setting.SettingFragment;
import com.melravex.bicycle.view.person.task.FlowTaskFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends BaseFragment {

	/**
	 * Set in onLoad; most methods dereference it, so they rely on onLoad having run first.
	 */
	private MainActivity activity;
	/**
	 * Built over the activity's sliding layout; it receives the parsed "myInfo" statistics and
	 * loads the head photo whenever TASK_STATISTICS is requested.
	 */
	private MyInfoPage myInfoLoader;

	private RelativeLayout flowTaskLayout;
	// 大流量任务进度
	private ProgressBar flowTaskProgressBar;
	// 电量显示
	private HomePowerView powerView;
	// 大流量任务完成百分比
	private TextView flowTaskPercentText, lockStatusText, weatherText;
	private TextView weekMileageText, weekMileageStateText, weekSpeedText, weekSpeedStateText;
	private TextView rankingText, rankingStateText, totalMileageText, totalTimeText;
	private TextView lockButton;
	private ImageView headPhotoView;
	private View deviceStatusLayout, settingButton, insuranceIcon, bikeTrackButton, stolenVehicleButton, rideTimeButton;
	private View rankLayout;
	/**
	 * Both in km and set by showFlowTask; the flow-task click passes them on to FlowTaskFragment.
	 * avgMileage starts at 100, which matches showFlowTask's fallback.
	 */
	private double mileageKm, avgMileage = 100;
	/**
	 * headPhotoShown only limits showRechargeManager to one call from initData or the summary
	 * response. deviceBound is true when the latest DeviceInfo has a non-empty IMEI. unlocked is
	 * set by the unlock broadcast and keeps the status text unchanged while armed. defenseUpdating
	 * stays true while a defense update request is in flight.
	 */
	private boolean headPhotoShown, deviceBound, unlocked, defenseUpdating;
	/**
	 * Set when a defense update response arrives; clicks on the lock button within 3000 ms of it
	 * are ignored.
	 */
	private long lastDefenseToggleTime;

	private TextView flowTaskDistanceText;

	/**
	 * Registered in registerReceivers and unregistered in onDestroy.
	 */
	private LockReceiver lockReceiver;
	// 定时刷新设防状态的延时
	private int lockDelayMs = 5000;

	/**
	 * Holds the last summary shown, or null when none exists. The defense toggle reads its defense
	 * value and flips it.
	 */
	private SummeryEntity summery;// 概要信息
	/**
	 * Null means this device's graph has not been fetched yet. requestStatisticsGraph skips the
	 * request while it is non-null, so a device change clears it first.
	 */
	private ArrayList<StaticsGraphEty> staticsGraphData;
	/**
	 * pushKey is used only in the TASK_UPDATE_PUSH URL. weatherCityCode is looked up from the last
	 * known location the first time weather is requested, then reused.
	 */
	private String pushKey, weatherCityCode;
	private boolean policyServiceValid; // 是否已获取到保险服务状态
	private MotionCurve mileCurve, speedCurve;
	private TextView curvePromptText;

	/**
	 * 0 means weather was never fetched. setUserVisibleHint refetches when it is 0 or more than an
	 * hour old.
	 */
	private long lastWeatherTime = 0;

	/** 数据源 */
	private MainTabs dataPoller;

	/** 设备管理器 */
	private DeviceController deviceManager;

	/**
	 * Only inflates the layout; views are looked up later in onLoad.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_home, container, false);
		return view;
	}

	@Override
	public void onLoad() {
		// Order matters: activity must be set before initViews, which builds MyInfoPage from
		// activity.slidingLayout. The EventBus subscription is registered before initData starts
		// any device requests. Any exception is reported and skips the remaining steps.
		try {
			activity = (MainActivity) getActivity();
			initViews(getView());
			registerReceivers();
			bindClickListeners();
			initData();
			activity.showAccountView();
			activity.checkVersion();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	// 初始化所有的视图对象引用
	private void initViews(View view) throws Exception {
		// This poller's refreshMessageCount runs here at the end of setup and again each time the
		// fragment becomes visible.
		dataPoller = new MainTabs(this, 0);
		// 我的信息页面
		myInfoLoader = new MyInfoPage(activity.slidingLayout, activity);
		myInfoLoader.setTaskHandler(getTaskHandler());

		flowTaskLayout = (RelativeLayout) view.findViewById(R.id.rl_flow_task);
		headPhotoView = (ImageView) view.findViewById(R.id.iv_home_myHeadPhoto);
		flowTaskPercentText = (TextView) view.findViewById(R.id.tv_home_flowTask_progress);
		lockStatusText = (TextView) view.findViewById(R.id.tv_home_lock);
		lockButton = (TextView) view.findViewById(R.id.tv_home_btnLock);
		weatherText = (TextView) view.findViewById(R.id.tv_home_weat);
		weekMileageText = (TextView) view.findViewById(R.id.tv_home_weekMileage);
		weekMileageStateText = (TextView) view.findViewById(R.id.tv_home_weekMileageState);
		weekSpeedText = (TextView) view.findViewById(R.id.tv_home_weekUniformSpeed);
		weekSpeedStateText = (TextView) view.findViewById(R.id.tv_home_weekUniformSpeedState);
		rankingText = (TextView) view.findViewById(R.id.tv_home_nationalRanking);
		rankingStateText = (TextView) view.findViewById(R.id.tv_home_nationalRankingState);
		totalMileageText = (TextView) view.findViewById(R.id.tv_home_totalMileage);
		totalTimeText = (TextView) view.findViewById(R.id.tv_home_totalTime);
		flowTaskDistanceText = (TextView) view.findViewById(R.id.tv_home_flowTask_distance);
		flowTaskProgressBar = (ProgressBar) view.findViewById(R.id.pb_home_flowTask_progress);

		settingButton = view.findViewById(R.id.iv_home_setting);
		stolenVehicleButton = view.findViewById(R.id.tv_home_stolenVehicle);
		bikeTrackButton = view.findViewById(R.id.tv_home_bikeTrack);
		rideTimeButton = view.findViewById(R.id.tv_home_ridetime);
		insuranceIcon = view.findViewById(R.id.iv_home_ins);
		deviceStatusLayout = view.findViewById(R.id.ll_home_devStatus);

		curvePromptText = (TextView) view.findViewById(R.id.tvCurvePormpt);
		HtmlUtils.applyColoredText(curvePromptText);

		mileCurve = (MotionCurve) view.findViewById(R.id.home_dailyMileCurve);
		speedCurve = (MotionCurve) view.findViewById(R.id.home_dailyAvgSpeedCurve);
		speedCurve.postLayout();

		// Wraps the root view; showSummery feeds it the battery power.
		powerView = new HomePowerView(view);
		dataPoller.refreshMessageCount();
		rankLayout = view.findViewById(R.id.ll_home_myRank);
	}

	// 为相关对象绑定点击监听
	private void bindClickListeners() throws Exception {
		settingButton.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_SETTING));
		rideTimeButton.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_RIDETIME));
		stolenVehicleButton.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_STOLEN));
		bikeTrackButton.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_GPSRECORD));
		headPhotoView.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_HEADPHOTO));
		headPhotoView.setVisibility(View.INVISIBLE);
		lockButton.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_UPDATEDEFENSE));
		// The progress bar itself opens the flow-task page.
		flowTaskProgressBar.setOnClickListener(new HomeClickListener(HomeClickListener.TYPE_FLOWTASK));
	}
	
	// 注册相关广播
	private void registerReceivers() {
		// One receiver handles both the terminal lock and unlock actions.
		lockReceiver = new LockReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bicycle.action_ter_lock");
		filter.addAction("com.bicycle.action_ter_unlock");
		getActivity().registerReceiver(lockReceiver, filter);
		// Enables onDeviceInfo and onAutoDefenseEvent. Both onRemoved and onDestroy unregister it.
		EventBus.getDefault().register(this);
	}
	
	/** 初始化数据请求 */
	public void initData() throws Exception {
		int accountId = AccountManager.getInstance().getAccountId();
		// 显示主界面时更新一次小黑板
		if (getArguments() != null && !getArguments().getBoolean("startAuto")) {
			// refresh(true) is used only when arguments exist and startAuto is false; null
			// arguments fall to refresh().
			activity.getDataModel().refresh(true);
		} else {
			activity.getDataModel().refresh();
		}
		// 获取设备信息
		deviceManager = activity.getDeviceManager();
		deviceManager.selectIndex(accountId);
		// Summary, flow-task and graph requests need a current device. Without one, the device
		// list is requested only if it has not loaded yet. The device-independent requests below
		// always run.
		if (deviceManager.getCurrentDevice() != null) {
			// 有设备时才启动充电管家
			if (!headPhotoShown) {
				activity.showRechargeManager();
				headPhotoShown = true;
			}
			// 有设备才能获取概要信息
			requestDeviceData(DATA_SUMMERY);
			// 有设备才能获取大流量任务
			requestDeviceData(DATA_FLOWTASK);
			// 请求统计图数据
			requestStatisticsGraph();
		} else if (!deviceManager.isLoaded()) {// 只有未加载时才请求设备列表
			deviceManager.requestDevices();
		}
		requestBasicData(TASK_WEATHER);
		requestBasicData(TASK_STATISTICS);
		requestBasicData(TASK_FIND_PREFERENCE);
		requestBasicData(TASK_QUERY_MESSAGE_COUNT);
	}

	// 显示第一个界面的概要信息
	private void showSummery(SummeryEntity summeryEty) throws Exception {
		// The field is assigned before the null check, so null clears it. The local variable is
		// then replaced by an empty entity, so the figures below show that entity's defaults.
		summery = summeryEty;
		if (summeryEty == null) {
			summeryEty = new SummeryEntity();
			deviceStatusLayout.setVisibility(View.GONE);
			lockButton.setVisibility(View.GONE);
		} else {
			deviceStatusLayout.setVisibility(View.VISIBLE);
			powerView.setPower(summeryEty.getPower());
			updateLockState(summeryEty.getDefense(), true);
			if (!policyServiceValid) {
				// 尚未获取到保险服务状态时请求一次
				requestDeviceData(DATA_VERIFY_POLICY);
			}
		}
		weekMileageText.setText(DistanceFormatter.formatWithPattern(summeryEty.getMileWeekly(), "#0.0"));
		// A weekly average speed above 1000 is shown as 0.
		double weekSpeedValue = summeryEty.getSpdAvgWeekly() > 1000 ? 0 : summeryEty.getSpdAvgWeekly();
		
		weekSpeedText.setText(DistanceFormatter.formatWithPattern(weekSpeedValue, "#0.0"));
		// A negative rank is shown as 0.
		rankingText.setText(String.valueOf((summeryEty.getRank() < 0 ? 0 : summeryEty.getRank())));
		totalMileageText.setText(DistanceFormatter.formatWithPattern(summeryEty.getMileTotal(), "#0.0"));
		// Converts seconds to hours, e.g. 7200 s gives "2.0".
		totalTimeText.setText(DistanceFormatter.formatWithPattern((summeryEty.getTimeTotal() / 3600.0), "#0.0"));
		setFactorText(weekMileageStateText, summeryEty.getMileWeeklyFactor(), "%");
		setFactorText(weekSpeedStateText, summeryEty.getSpdAvgWeeklyFactor(), "%");
		setFactorText(rankingStateText, summeryEty.getRankFactor(), "");
		// When usageTask is 1, the flow-task block is hidden but keeps its space (INVISIBLE),
		// while the rank block collapses (GONE).
		flowTaskLayout.setVisibility(summeryEty.getUsageTask() == 1 ? View.INVISIBLE : View.VISIBLE);
		rankLayout.setVisibility(summeryEty.getUsageTask() == 1 ? View.GONE : View.VISIBLE);
	}

	// 显示状态比率及升降图标
	private void setFactorText(TextView view, float factor, String addPercent) throws Exception {
		// A factor of zero or below gets the home_filling icon and a positive factor gets
		// home_sising. The text uses the absolute value, so -12.5 with "%" shows 12.5% with the
		// filling icon.
		if (factor <= 0) {
			view.setCompoundDrawables(ImageLoader.getDrawable(getActivity(), R.drawable.home_filling), null, null, null);
		} else {
			view.setCompoundDrawables(ImageLoader.getDrawable(getActivity(), R.drawable.home_sising), null, null, null);
		}
		view.setText(DistanceFormatter.formatDecimalOneOrTwo(Math.abs(factor)) + addPercent);
	}

	// 刷新设备布防状态，修改界面布防按钮与文本的显示
	private void updateLockState(int defense, boolean resend) throws Exception {
		// The toggle button shows only for devices that deviceManager.isVersion4 accepts.
		lockButton.setVisibility(deviceManager.isVersion4(deviceManager.getCurrentDevice()) ? View.VISIBLE : View.GONE);
		if (defense == 0) {
			// 撤防
			lockStatusText.setText(getResources().getString(R.string.unlock));
			lockStatusText.setSelected(true);
			lockButton.setText(getResources().getString(R.string.unlock));
			lockButton.setSelected(true);
			// Message 1 makes refreshHandler request the summary again after lockDelayMs. That
			// summary calls back here, so a disarmed state keeps being polled until it reports
			// armed.
			if (resend) {
				refreshHandler.sendEmptyMessageDelayed(1, lockDelayMs); // 5秒后请求一次最新设防数据
			}
		} else {
			// 布防
			if (refreshHandler.hasMessages(1)) {
				refreshHandler.removeMessages(1);
			}
			// 刚撤防时不更新状态文本
			if (!unlocked) {
				lockStatusText.setText(getResources().getString(R.string.lock));
				lockStatusText.setSelected(false);
			}
			lockButton.setText(getResources().getString(R.string.lock));
			lockButton.setSelected(false);
		}
	}
	
	// 显示大流量任务完成百分比
	private void showFlowTask(FlowTaskEntity flowTask) throws Exception {
		// The server value is in meters. Anything below 100000 (100 km) falls back to a 100 km
		// target; otherwise it is converted, e.g. 250000 becomes 250.0 km.
		avgMileage = flowTask.getAvgMileage() < 100000 ? 100 : flowTask.getAvgMileage() / 1000.0;
		mileageKm = flowTask.getMileage() / 1000.0;
		int kmValue = (int) avgMileage;
		// mileage / km / 10 gives a percentage of the target: 50000 m against 100 km gives 50000 /
		// 100 / 10 = 50. Results above 100 are capped.
		int percent = (int) (flowTask.getMileage() / kmValue / 10.0);
		if (percent > 100) {
			percent = 100;
		}
		flowTaskPercentText.setText(percent + "%");
		flowTaskProgressBar.setProgress(percent);
		flowTaskDistanceText.setText(kmValue + "km");
	}

	// 加载头像图片
	private void loadHeadPhoto() throws Exception {
		// An empty photo path shows the rounded launcher icon; otherwise the path is appended to
		// the upload base URL.
		String headPhoto = AccountManager.getInstance().getUserInfo().getHeadPhoto();
		if (TextUtils.isEmpty(headPhoto)) {
			Glide.with(this).load(R.drawable.ic_launcher).dontAnimate().transform(new RoundedBitmapTransform(getActivity(), 4)).into(headPhotoView);
		} else {
			ImageLoader.load(getActivity(), AppConstants.TFS_UPLOAD_URL + headPhoto, new RoundedBitmapTransform(getActivity(), 4), headPhotoView);
		}
	}
	
	// 处理有投保关系的设备，若只有一个设备则直接进入理赔，若有多个则弹出选取对话框
	private void handleInsuranceDevices(ArrayList<PayDevEty> devices) {
		// -1 means no device, which openClaimPage treats as "open without a device id".
		int selectedDeviceId = -1;
		if (devices != null && !devices.isEmpty()) {
			// More than one device opens a chooser. Exactly one uses its id directly. A null or
			// empty list opens the claim page with -1.
			if (devices.size() > 1) {
				chooseInsuranceDevice(devices);
				return;
			} else {
				selectedDeviceId = devices.get(0).getDeviceId();
			}
		}
		// 打开理赔界面
		openClaimPage(selectedDeviceId);
	}

	/** 投保关系中存在多个设备时，进入此界面选择需要理赔的设备 */
	private void chooseInsuranceDevice(ArrayList<PayDevEty> devices) {
		// The item the user picks opens the claim page for that device's id.
		new SelectDialog<PayDevEty>(getActivity()) {
			@Override
			public void onItemSelected(int position, PayDevEty payDevEty) {
				openClaimPage(payDevEty.getDeviceId());
			}
		}.show("选择需要理赔的设备", new PayDeviceAdapter(getActivity(), devices));
	}

	// 打开理赔界面
	private void openClaimPage(int deviceId) {
		Bundle bundle = null;
		// Any id of 0 or below leaves the bundle null, so StolenVehicleFragment receives no devId.
		if (deviceId > 0) {
			bundle = new Bundle();
			bundle.putInt("devId", deviceId);
		}
		openFragment(StolenVehicleFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/** 显示保险状态 */
	private void updateInsuranceIcon(int state) {
		// state is the verifyPolicyIsService result. 2 shows the icon selected; 1 and any other
		// value hide it.
		switch (state) {
		case 1:// 无效
			insuranceIcon.setVisibility(View.GONE);
			insuranceIcon.setSelected(false);
			break;
		case 2:// 有效
			insuranceIcon.setVisibility(View.VISIBLE);
			insuranceIcon.setSelected(true);
			break;
		default:
			insuranceIcon.setVisibility(View.GONE);
			break;
		}
	}

	// 显示统计图
	private void showStatisticsGraph() {
		// With no data, the curves keep whatever they showed before.
		if (staticsGraphData == null || staticsGraphData.isEmpty()) {
			return;
		}
		// Makes one zero-filled slot per day of the current month, so days without a record plot
		// as 0.
		int maxDay = DateUtils.getDaysInMonth(new Date());
		List<Float> dayMiles = new ArrayList<Float>();
		List<Float> daySpeeds = new ArrayList<Float>();
		for (int i = 0; i < maxDay; i++) {
			dayMiles.add(0f);
			daySpeeds.add(0f);
		}
		for (StaticsGraphEty ety : staticsGraphData) {
			// Converts day of month to a zero-based slot, e.g. a record on the 5th goes to index
			// 4.
			int day = DateUtils.getDayOfMonth(new Date(ety.getCreateTime())) - 1;
			if (day < 0 || day > maxDay) {
				break;
			}
			dayMiles.set(day, ety.getDailyMile());
			// 如果平均速度过大，那么图表取60KM/H ，数据不变
			float desailyAvgSpeed = ety.getDailyAvgSpeed() > 60 ? 60 : ety.getDailyAvgSpeed(); 
			daySpeeds.set(day, desailyAvgSpeed);
		}
		mileCurve.setPoints(dayMiles);
		speedCurve.setPoints(daySpeeds);
	}

	/**
	 * These codes select the URL and task name in requestBasicData.
	 */
	private static final int TASK_UPDATE_PUSH = 0, TASK_WEATHER = 1, TASK_STATISTICS = 2, TASK_FIND_PREFERENCE = 3;
	private static final int TASK_QUERY_MESSAGE_COUNT = 4;
	/** 请求设备无关数据 */
	private void requestBasicData(int item) throws Exception {
		// Both stay null unless a case below matches.
		String url = null;
		String httpTaskName = null;
		switch (item) {
		case TASK_UPDATE_PUSH:
			url = AppConstants.SERVER_URL + "/app/user/updatePushKey/" + pushKey + ".do";
			httpTaskName = "push";
			break;
		case TASK_WEATHER://获取最新的天气信息
			// The city code is looked up only while it is empty and a last location exists. If it
			// is still empty, the method returns before any task is created.
			if ((TextUtils.isEmpty(weatherCityCode) && activity.locationHelper.getLastLocation() != null)) {
				weatherCityCode = CityCodeLookup.getCodeByCity(activity, activity.locationHelper.getLastLocation().getCity());
			}
			if (TextUtils.isEmpty(weatherCityCode)) {
				return;
			}
			url = AppConstants.SERVER_URL + "/app/system/findLatestWeather/" + weatherCityCode + ".do";
			httpTaskName = "weather";
			break;
		case TASK_STATISTICS://获取我的信息
			int accountId = AccountManager.getInstance().getAccountId();
			url = AppConstants.SERVER_URL + "/app/social/findSelfStatistics/" + accountId + ".do";
			httpTaskName = "myInfo";
			// A statistics request also makes myInfoLoader load the head photo.
			myInfoLoader.loadHeadPhoto();
			break;
		case TASK_FIND_PREFERENCE:
			url = AppConstants.SERVER_URL + "/app/user/findPreference.do";
			httpTaskName = "findPreference";
			break;
		case TASK_QUERY_MESSAGE_COUNT:
			url = AppConstants.SERVER_URL + "/app/social/queryMessageCount.do";
			httpTaskName = "queryMessageCount";
			break;
		}
		// The task name given here is the key onTaskEvent matches the response on.
		TaskEntity taskEty = new TaskEntity(url, getTaskHandler(), null, httpTaskName);
		taskEty.setHttpType(1);
		executeTask(taskEty);
	}

	/**
	 * These codes select the URL and task name in requestDeviceData.
	 */
	private static final int DATA_SUMMERY = 0, DATA_FLOWTASK = 1, DATA_VERIFY_POLICY = 2, DATA_HAS_POLICY_DEVICE = 3, DATA_DEFENSE = 4;
	/** 请求设备相关数据 */
	private void requestDeviceData(int item) throws Exception {
		// Returns silently when there is no current device or its id is 0, so callers need no
		// checks of their own.
		if (deviceManager == null || deviceManager.getCurrentDevice() == null) {
			return;
		}
		int deviceId = deviceManager.getCurrentDevice().getDevId();
		if (deviceId == 0) {
			return;// 没有设备不用请求设备数据
		}
		String url = null;
		String httpTaskName = null;
		switch (item) {
		case DATA_SUMMERY:
			url = AppConstants.SERVER_URL + "/app/dev/status/summery/" + deviceId + ".do";
			httpTaskName = "summery";
			break;
		case DATA_FLOWTASK:
			url = AppConstants.SERVER_URL + "/app/social/findDataUsage/" + deviceId + ".do";
			httpTaskName = "flowTask";
			break;
		case DATA_VERIFY_POLICY:
			url = AppConstants.SERVER_URL + "/app/policy/verifyPolicyIsService/" + deviceId + ".do";
			httpTaskName = "verifyPolicyIsService";
			break;
		case DATA_HAS_POLICY_DEVICE:
			url = AppConstants.SERVER_URL + "/app/claim/queryHasPolicyDevicesInfo.do";
			httpTaskName = "hasPolicyDev";
			break;
		case DATA_DEFENSE:
			// Shows a loading dialog and asks for the opposite of the summary's current defense: 0
			// becomes 1 and any other value becomes 0. This needs a non-null summery, which the
			// click handler checks.
			activity.showLoading(getResources().getString(R.string.uploading));
			int defense = summery.getDefense() == 0 ? 1 : 0;
			url = AppConstants.SERVER_URL + "/app/dev/updateDefenseStatus/" + deviceId + "/" + defense + ".do";
			httpTaskName = "updateDefenseStatus";
			break;
		}
		TaskEntity taskEty = new TaskEntity(url, getTaskHandler(), null, httpTaskName);
		taskEty.setHttpType(1);
		executeTask(taskEty);
	}

	/** 请求设备当月的统计图 */
	private void requestStatisticsGraph() {
		// Fetches at most once per device, because loaded data blocks later calls.
		if (staticsGraphData != null || deviceManager == null || deviceManager.getCurrentDevice() == null) {
			return;
		}
		int deviceId = deviceManager.getCurrentDevice().getDevId();
		if (deviceId == 0) {
			return;// 没有设备不用请求统计数据
		}
		String url = AppConstants.SERVER_URL + "/app/dev/static/graph/curmonth/" + deviceId + ".do";
		TaskEntity taskEty = new TaskEntity(url, getTaskHandler(), null, "staticsGraph");
		taskEty.setHttpType(1);
		executeTask(taskEty);
	}

	@Override
	public void onTaskEvent(String taskName, TaskEntity entity) {
		try {
			String jsonStr = entity.getResult();
			// 获取设备概要信息
			if ("summery".equals(taskName)) {
				if (ResultUtil.isSuccess(activity, jsonStr, null)) {
					if (!headPhotoShown) {
						// 有设备时才启动充电管家
						activity.showRechargeManager();
						headPhotoShown = true;
					}
					// An empty "result" is passed on as null, which hides the device status
					// layout.
					String summeryJson = JsonUtils.getJsonString(jsonStr, "result");
					showSummery(ToastUtil.isEmpty(summeryJson) ? null : JsonUtils.fromJsonClass(summeryJson, SummeryEntity.class));
				} else {
					// 请求失败时刷新布防状态
					if (deviceBound) {
						// On failure, a bound device gets its last known defense reapplied (1,
						// armed, if there is no summary), with polling allowed. An unbound device
						// shows armed with no polling.
						updateLockState(summery != null ? summery.getDefense() : 1, true);
					} else {
						updateLockState(1, false);
					}
				}
			} else if ("flowTask".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {// 获取大流量任务
				FlowTaskEntity flowTask = JsonUtils.getJsonObject(jsonStr, "result", FlowTaskEntity.class);
				showFlowTask(flowTask);
			} else if ("weather".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {// 获取到当前的天气情况
				lastWeatherTime = System.currentTimeMillis();
				WeatherEntity weather = JsonUtils.getJsonObject(jsonStr, "result", WeatherEntity.class);
				WeatherIconHelper.setWeatherIcon(activity, weatherText, weather);
			} else if ("myInfo".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {
				// 显示我的信息
				MyBean myEty = JsonUtils.fromJsonClass(jsonStr, MyBean.class);
				myInfoLoader.showStatistics(myEty);
			} else if ("hasPolicyDev".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {//有投保关系的设备列表
				ArrayList<PayDevEty> devices = JsonUtils.getJsonList(jsonStr, "result", PayDevEty.class);
				handleInsuranceDevices(devices);
			} else if ("verifyPolicyIsService".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {//是否有理赔服务
				// Marking this true stops showSummery from requesting the policy state again.
				policyServiceValid = true;
				int valid = JsonUtils.getJsonInt(jsonStr, "result");
				updateInsuranceIcon(valid);
			} else if ("updateDefenseStatus".equals(taskName)) {
				if (ResultUtil.isSuccess(activity, jsonStr, "设置失败")) {
					// The server accepted the change, so the local defense is flipped the same way
					// the request computed it. Polling restarts only when the new state is 0.
					int defense = summery.getDefense() == 0 ? 1 : 0;
					updateLockState(summery.setDefense(defense), defense == 0);
				}
				// Runs whether or not the update succeeded. It frees the button and starts the
				// 3000 ms click cooldown.
				defenseUpdating = false;
				lastDefenseToggleTime = System.currentTimeMillis();
			} else if ("findPreference".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {
				// 获取推送设置
				String preference = JsonUtils.getJsonString(jsonStr, "result");
				// A devRmd value of 1 is stored as true in the boolean preference; any other value
				// stores false.
				int jpush = JsonUtils.getJsonInt(preference, "devRmd");
				PrefUtil.putBoolean(activity, "JPushIsOpen", jpush == 1);
			} else if ("queryMessageCount".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {
				// 解析消息数量
				new CommunityDataParserImpl().parseMessageCount(jsonStr);
			} else if ("staticsGraph".equals(taskName) && ResultUtil.isSuccess(activity, jsonStr, null)) {//月度统计数据
				// Cached here so requestStatisticsGraph skips any later fetch for the same device.
				staticsGraphData = JsonUtils.getJsonList(jsonStr, "result", StaticsGraphEty.class);
				showStatisticsGraph();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only acts when the fragment becomes visible. Resetting defenseUpdating frees a toggle
		// that never got its response.
		if (!isVisibleToUser) {
			return;
		}
		try {
			dataPoller.refreshMessageCount();
			defenseUpdating = false;
			if (deviceBound) {
				requestDeviceData(DATA_SUMMERY);
				requestDeviceData(DATA_FLOWTASK);
				requestStatisticsGraph();
			}
			requestBasicData(TASK_STATISTICS);
			// 小于1小时时，没必要重新请求
			if (System.currentTimeMillis() - lastWeatherTime > 3600 * 1000 || lastWeatherTime == 0) {
				requestBasicData(TASK_WEATHER);
			}
			if (activity != null) {
				activity.showRechargeManager();
			}
			if (activity != null) {
				activity.showVerifyPolicy();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeviceInfo(DeviceInfo info) {
		try {
			unlocked = false;
			deviceBound = !ToastUtil.isEmpty(info.getImei());
			// 用空来刷新界面
			showSummery((SummeryEntity) null);
			showFlowTask(new FlowTaskEntity());
			insuranceIcon.setSelected(false);
			insuranceIcon.setVisibility(View.GONE);
			policyServiceValid = false;
			if (deviceBound) {
				requestDeviceData(DATA_SUMMERY);
				requestDeviceData(DATA_FLOWTASK);
				// Cleared before the request, because requestStatisticsGraph skips the fetch while
				// data is present.
				staticsGraphData = null;
				requestStatisticsGraph();
			}
			// A bound device that isVersion2 accepts starts the audio player and sends its blue id
			// and key to BLEService. Every other case releases the player and stops BLE.
			if (deviceBound && deviceManager.isVersion2(info)) {
				EmptyAudioPlayer.getInstance(getActivity()).play();
				BLEService.getInstance().sendCommand(info.getBlueId(), info.getBlueKey());
			} else {
				EmptyAudioPlayer.getInstance(getActivity()).release();
				BLEService.getInstance().stopBle();
			}
		} catch (Exception e) {}
	}

	/** 自动设防事件 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onAutoDefenseEvent(EventEntity ety) {
		try {
			LogUtil.logInfo("info", "自动设防：" + ety.value);
			// Only type 0 events carry a defense value to apply.
			if (ety.type == 0) {
				setDefenseState(ety.value);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	/** 更新本地设防状态并刷新界面 */
	private void setDefenseState(int value) throws Exception {
		// The summary may be absent, but the button and text are still updated; polling is
		// scheduled only for value 0.
		if (summery != null) {
			summery.setDefense(value);
		}
		updateLockState(value, value == 0);
	}

	@Override
	public void onResume() {
		try {
			// After an unlock broadcast, a bound device is polled at once on resume, unless a poll
			// is already queued.
			if (unlocked && deviceBound && !refreshHandler.hasMessages(1)) {
				refreshHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			// Drops any pending poll while paused. onResume restarts polling only in the unlocked
			// case.
			if (refreshHandler.hasMessages(1)) {
				refreshHandler.removeMessages(1);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onPause();
	}

	@Override
	public void onRemoved() {
		try {
			// onDestroy unregisters again; the empty catch absorbs any failure here.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (lockReceiver != null) {
				// Needs the activity still attached; any exception is reported.
				getActivity().unregisterReceiver(lockReceiver);
			}
			dataPoller.unregisterEvents();
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onDestroy();
	}

	// 锁车广播接收器
	private class LockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// On unlock, the button shows unlocked without scheduling its own poll. Instead a
				// poll starts here if the device is bound and none is queued.
				if (action.equals("com.bicycle.action_ter_unlock")) {// 返回开锁成功
					unlocked = true;
					updateLockState(0, false);
					if (deviceBound && !refreshHandler.hasMessages(1)) {
						refreshHandler.sendEmptyMessageDelayed(1, lockDelayMs);// 刷新设防状态的定时器
					}
				} else if (action.equals("com.bicycle.action_ter_lock")) {// 返回关锁成功
					// On lock, unlocked is cleared so later armed states update the status text. A
					// poll is scheduled only while the fragment is not hidden.
					unlocked = false;
					if (!isHidden() && !refreshHandler.hasMessages(1)) {// 可见时延时请求一次设防数据
						refreshHandler.sendEmptyMessageDelayed(1, lockDelayMs);
					}
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
		}
	}

	/**
	 * 定时请求设备概要以刷新设防状态
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				requestDeviceData(DATA_SUMMERY);// <请求当前布防结果>;
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
		};
	};

	// 通用的点击事件监听
	private class HomeClickListener implements View.OnClickListener {

		/**
		 * Each listener instance is fixed to one of these types and dispatches on it in onClick.
		 */
		private final static int TYPE_SETTING = 0, TYPE_RIDETIME = 1, TYPE_STOLEN = 2, TYPE_GPSRECORD = 3;
		private final static int TYPE_HEADPHOTO = 4, TYPE_UPDATEDEFENSE = 5, TYPE_FLOWTASK = 6;

		private int clickType;

		private HomeClickListener(int type) {
			clickType = type;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (clickType) {
				case TYPE_HEADPHOTO:// 打开侧滑菜单
					activity.drawerLayout.openDrawer(activity.slidingLayout);
					break;
				case TYPE_UPDATEDEFENSE:// 更改撤布防，注意定时器
					// Ignores taps within 3000 ms of the last defense response. It also ignores
					// them while a request is in flight, when no device is bound, for version-2
					// devices, or when there is no summary to flip.
					if (System.currentTimeMillis() - lastDefenseToggleTime < 3000) {
						return;
					}
					if (defenseUpdating || !deviceBound || deviceManager.isVersion2(deviceManager.getCurrentDevice()) || summery == null) {
						return;
					}
					defenseUpdating = true;
					requestDeviceData(DATA_DEFENSE);
					break;
				case TYPE_FLOWTASK:// 大流量任务
					// Opens the flow-task page only when the activity reports a device id above 0,
					// passing the km values from showFlowTask.
					if (activity.getDeviceId() > 0) {
						Bundle bundleTask = new Bundle();
						bundleTask.putDouble("avgMileage", avgMileage);
						bundleTask.putDouble("mileage", mileageKm);
						openFragment(FlowTaskFragment.class.getName(), bundleTask, true, R.anim.slide_in_right, R.anim.slide_out_left);
					}
					break;
				case TYPE_SETTING:// 设置页面
					Bundle bundle = new Bundle();
					int accountId = AccountManager.getInstance().getAccountId();
					bundle.putInt("userId", accountId);
					activity.showFragment(SettingFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
					break;
				case TYPE_STOLEN:// 被盗理赔
					// A bound device first fetches its insured devices; handleInsuranceDevices
					// picks from them. Without a device, the claim page opens without an id.
					if (deviceBound) {
						activity.showLoading(getResources().getString(R.string.loadingData));
						requestDeviceData(DATA_HAS_POLICY_DEVICE);
					} else {
						openClaimPage(-1);
					}
					break;
				case TYPE_GPSRECORD:// 我的轨迹
					// Starts location before opening the track page. devId is added only when a
					// current device exists.
					activity.locationHelper.startLocation();
					Bundle bundle2 = new Bundle();
					if (deviceManager.getCurrentDevice() != null) {
						bundle2.putInt("devId", deviceManager.getCurrentDevice().getDevId());
					}
					activity.showFragment(BikeTrackFragment.class.getName(), bundle2, true, R.anim.slide_in_right, R.anim.slide_out_left);
					break;
				case TYPE_RIDETIME:// 骑行时间
					openFragment(RideTimeFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
					break;
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
		}
	}

}
