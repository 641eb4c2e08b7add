/*
 * Shows one live ride session: it reads the live id and creator id from the arguments, loads the
 * live detail, and then shows the track on an AMap map, summary stats in a list header, and a
 * paged list of image-text posts. Each request is built by requestData and handed to MainActivity.
 * Each reply comes back through onTaskEvent, keyed by the type string set on the TaskEntity. Track
 * points are fetched in windows of at most one day. A LoopWorker parses each batch, appends it to
 * locs and points, and posts message 1 so the handler draws it. Handler messages 2 and 3 drive a
 * refresh every refreshIntervalMs, and the lifecycle callbacks remove pending messages.
 */
package com.melravex.bicycle.view.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.live.ImageTexts;
import com.melravex.bicycle.entity.live.LiveDetailBean;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.base.ShareImageFragment;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.live2.CreateTextFragment;
import com.melravex.bicycle.view.community2.CommunityAdapter;
import com.melravex.bicycle.view.map.trace.bigTrace.BigTraceAct;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播详情Fragment
 */
@SuppressLint("HandlerLeak")
public class LiveDetailFragment extends ShareImageFragment{

	/** 图文评论列表 */
	private ListView trackList;
	/** 地图 */
	private MapView mapView;
	/** 三个数据 */
	private TextView speedText,personNumText, statusText;
	/** 结束键 */
	private ImageView endButton;
	private View backButton, addTextButton, zoomButton;
	/**
	 * Footer on trackList. It shows either a loading state or an end hint, depending on how many
	 * items imageTexts holds compared with PAGENUM.
	 */
	private LoadMoreFooter loadMoreHelper;
	private ListView extraList;
	/**
	 * Built again on every detail reply that carries items. It is null until the first such reply.
	 */
	private CommunityAdapter adapter;
	/**
	 * Backs the adapter. After a detail load, the first item is a synthetic entry built from the
	 * live itself, followed by the server's image texts.
	 */
	private List<ImageTexts> imageTexts = new ArrayList<>();
	/** 直播详情数据 */
	private LiveDetailBean liveDetail;
	/** 轨迹综述视图 */
	private TextView unhillText , downhillText , timeText , topSpeedText ,avgSpeedText , paceText ;
	/** 终点、起点标记 */
	private Marker endMarker, startMarker;
	/** 轨迹数据回调 */
	private LoopWorker locsCallback;
	/** 需要回传给大轨迹页面的数据 */
	private ArrayList<DevLoc> locs = new ArrayList<DevLoc>();
	/**
	 * Kept in step with locs: each DevLoc becomes one LatLng, in the same order. The zoom screen
	 * receives both lists.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	/**
	 * 评论显示的页码<br>
	 * 注意：这是显示评论的，不是轨迹
	 * */
	private int page =1 ;
	/**
	 * Page size. It matches the fixed "/5.do" suffix of the paging URL.
	 */
	private final int PAGENUM = 5;
	/**
	 * True until fillDetail has handled the first detail reply. requestData(1) sets it back to
	 * true so the synthetic header item and the first track window are built again.
	 */
	private boolean firstLoad = true;
	/** 直播开始、结束时间 */
	private long liveStart, liveEnd;
	/** 主Activity */
	private MainActivity activity;
	/** 直播Id */
	private int liveId, creatorId;
	/** 直播是否已开始 */
	private boolean liveRunning;
	/** 轨迹请求时间窗口的结束时间，每次加载后增加一天，不超过直播结束时间 */
	private long windowEnd;
	/** 删除按钮 */
	private ImageView deleteButton;
	/** 是否正在加载轨迹数据 */
	private boolean locsLoading;
	/** 请求新轨迹间隔(15秒,单位ms) */
	private int refreshIntervalMs = 15 * 1000;
	/** 待绘制的新增轨迹点 */
	private ArrayList<LatLng> pendingPoints = new ArrayList<LatLng>();
	/** 是否开始和停止刷新数据 */
	private boolean refreshing = true;
	/** 用户触摸过地图 */
	private boolean initDone, mapTouched;

	/**
	 * Created without a Looper, so it uses the Looper of the thread that builds the fragment. The
	 * track callback posts here instead of touching the map itself.
	 */
	private Handler messageHandler ;

	{ // 实例初始化段

		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1:
						// Set by locsCallback: true when points was empty before this batch, so
						// the whole track is drawn; false when the batch should be appended.
						boolean redraw = (Boolean) msg.obj;
						if(redraw){
							showTrack();
						}else{
							appendTrackPoints();
						}
						// Asks for the next window straight away. requestData(4) returns at once
						// if a track request is still pending.
						requestData(4);
						break;

					case 2: // 刷新直播详情数据
						requestData(4);
						requestData(5);
						requestData(6);
						// The message 2 cycle replaces the message 3 cycle, so both never run at
						// the same time.
						if (messageHandler.hasMessages(3)) {
							messageHandler.removeMessages(3);
						}
						refreshStatusText();
						break;

					case 3: // 刷新数据延时
						// While refreshing is true, message 3 re-posts itself every
						// refreshIntervalMs and refreshes the status text. Once the start time has
						// passed, it requests the track and summary. Once refreshing is
						// false, it switches to the message 2 cycle.
						if (!liveRunning && liveStart < System.currentTimeMillis()) {
							// Runs once, when a live that was not yet started reaches its start
							// time, and then loads its first track window and summary.
							liveRunning = true;
							requestData(4);
							requestData(5);
						}
						if (refreshing) {
							messageHandler.sendEmptyMessageDelayed(3, refreshIntervalMs);
						} else {// 不再继续刷新数据
							messageHandler.removeMessages(3);
							messageHandler.sendEmptyMessageDelayed(2, refreshIntervalMs);
						}
						refreshStatusText();
						break;
					}
				} catch (Exception e) {
					// Errors while handling a message are printed, and the message is dropped.
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_live_detail, container, false);
	}
	
	@Override
	public void initialize() {
		// The order matters: the ids must be read before any URL is built, views must exist before
		// listeners are set, and the detail request comes last. Any exception is swallowed, which
		// leaves the page partly set up.
		try {
			this.activity = (MainActivity) getActivity();

			//读取直播参数
			showSharePopup();
			//绑定各种View
			bindViews(getView());
			// 监听
			onDeleteFailed();
			//加载数据
			onDeleteSucceeded();
		} catch (Exception e) {
		}
	}
	
	@Override
	public int getShareButtonId(){
		// Returns 0, so no share button id is supplied.
		return 0;
	}

	/**
	 * 读取直播参数
	 */
	private void showSharePopup() throws Exception {
		// Without arguments, liveId and creatorId stay 0. creatorId is later compared with the
		// current account to decide whether the add and end buttons show.
		if (getArguments() != null) {
			liveId = getArguments().getInt("liveId");
			creatorId = getArguments().getInt("createId");
			initDone = false;
		}
		initDone = true;
	}

	private void bindViews(View rootView) throws Exception {
		backButton = rootView.findViewById(R.id.iv_liveDetail_back);
		addTextButton = rootView.findViewById(R.id.tv_liveDetail_addText);
		zoomButton = rootView.findViewById(R.id.iv_liveDetail_btnZoom);
		speedText = (TextView) rootView.findViewById(R.id.tv_liveDetail_speed);
		personNumText = (TextView) rootView.findViewById(R.id.tv_liveDetail_personNum);
		statusText = (TextView) rootView.findViewById(R.id.tv_liveDetail_liveStatus);
		endButton = (ImageView) rootView.findViewById(R.id.tv_liveDetail_end);
		trackList = (ListView) rootView.findViewById(R.id.live_listview);
		trackList.setDivider(getResources().getDrawable(R.color.bg_color));
		// A zero divider height means the list items sit flush against each other.
		trackList.setDividerHeight(0);
		mapView = (MapView) rootView.findViewById(R.id.map_liveDetail_mapview);
		MapUtils.setZoomControls(mapView.getMap(), false);
		// The AMap MapView needs its lifecycle calls forwarded to it, starting with onCreate,
		// before the map can draw. onResume, onPause and onRemoved forward the rest.
		mapView.onCreate(null);
		//轨迹综述
		View summeryView = View.inflate(activity, R.layout.item_trace_summery, null);
		// The header is added here, before any adapter is set, because older Android versions only
		// accept addHeaderView before setAdapter.
		trackList.addHeaderView(summeryView);
		//轨迹综述视图
		unhillText = (TextView)summeryView.findViewById(R.id.trace_share_unhill);
		downhillText = (TextView)summeryView.findViewById(R.id.trace_share_downhill);
		timeText = (TextView)summeryView.findViewById(R.id.trace_share_time);
		topSpeedText = (TextView)summeryView.findViewById(R.id.trace_share_topSpd);
		avgSpeedText = (TextView)summeryView.findViewById(R.id.trace_share_avgSpeed);
		paceText = (TextView)summeryView.findViewById(R.id.trace_share_pace);
		deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
	}

	private void onDeleteFailed() throws Exception {
		//返回
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this fragment through MainActivity with a slide-out animation.
				activity.closeFragment(LiveDetailFragment.this, null, R.anim.slide_out_right);
			}
		});
		// 弹出添加图文界面
		addTextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Bundle bundle = new Bundle();
					bundle.putInt("liveId",liveId);
					// When posting is finished, onResult with refreshView == 1 reloads the whole
					// page.
					activity.openFragment(CreateTextFragment.class.getName(),bundle,true, R.anim.slide_in_right, R.anim.slide_out_left);
				} catch (Exception e) {
				}
			}
		});
		//结束直播
		endButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirmCloseLive(liveId);
				} catch (Exception e) {
				}
			}
		});

		//监听点击地图经纬度放大键
		zoomButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// locs is only filled after a track batch arrives, so before then the zoom screen
				// is not opened.
				if (locs == null || locs.isEmpty()) {
					ToastUtil.show(getActivity(), "加载轨迹尚未完成，无法查看。");
					return;
				}
				// The track lists are stored on BicycleApplication.instance rather than placed in
				// the Intent.
				BicycleApplication.instance.setDevLocs(locs);
				BicycleApplication.instance.setLatLngs(points);
				Intent trace = new Intent(getActivity(), BigTraceAct.class);
				// A non-empty locs means a track request was built, which needed liveDetail, so
				// liveDetail is not null here.
				if(liveRunning){
					trace.putExtra("isRefresh",liveRunning);
					trace.putExtra("devId", String.valueOf(liveDetail.result.deviceId));
					trace.putExtra("endTime",liveDetail.result.eTime);
				}
				// Request code 100 is matched in onActivityResult, where the map is redrawn.
				startActivityForResult(trace , 100);
			}
		});
		mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				//表示手指已经触碰了地图
				if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
					// Only a drag counts, so a plain tap does not stop the camera from following
					// new points. The flag is cleared again in onActivityResult.
					mapTouched = true;
				}
			}
		});
	}

	//检查用户是否结束直播
	private void confirmCloseLive(final int liveId) throws Exception {
		ConfirmDialog2 dialog = new ConfirmDialog2(activity);
		dialog.setDialogContent("关闭直播","您确定要关闭直播吗？","确认关闭");
		final ConfirmDialog2 finalDialog = dialog;
		dialog.getConfirmButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TaskEntity entity = new TaskEntity();
					// Asks the server to close this live. The reply arrives as type "EndLive", and
					// the dialog is dismissed as soon as the request is queued.
					entity.setUrl(AppConstants.SERVER_URL + "/app/live/close/" + liveId + ".do");
					entity.setTag(getTaskTag());
					entity.setType("EndLive");
					entity.setHttpType(1);
					activity.load(entity);
					finalDialog.dismissDialog();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Sets up paging and the track callback, then sends the first detail request. locsCallback
	 * must exist before any "locs" reply arrives.
	 */
	private void onDeleteSucceeded() throws Exception {
		// 加载更多评论
		loadMoreHelper = new LoadMoreFooter(getActivity(), trackList) {
			@Override
			public void onLoadMore() {
				try {
					// A first load that is shorter than a page means there is nothing more to
					// fetch. Example: 3 server items plus the synthetic item give 4, and 4 < 5, so
					// the end hint shows and no request is sent.
					if (imageTexts.size() < PAGENUM) {
						loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
					} else {
						loadMoreHelper.setLoadingState(true, getResources().getString(R.string.onLoading));
						requestData(3);
					}
				} catch (Exception e) {
				}
			}
		};
		/**
		 * 设置（轨迹）数据回调器
		 * */
		locsCallback = new LoopWorker() {
			@Override
			public void process(Object data) {
				try {
					Message message = Message.obtain();
					message.what = 1;
					boolean redraw = true;
					@SuppressWarnings("unchecked")
					final ArrayList<DevLoc> newLocs = (ArrayList<DevLoc>) JsonUtils.getJsonList(String.valueOf(data), "result",
							DevLoc.class);

					// An empty batch posts nothing and leaves windowEnd unchanged, so the next
					// track request asks for the same window again.
					if(newLocs == null || newLocs.isEmpty()){
						return;
					}

					LatLng prePoint = null;
					// If points already hold a track, this batch is appended rather than redrawn,
					// and the last drawn point is kept to join the two.
					if (!points.isEmpty()) {
						prePoint = points.get(points.size() - 1);
						redraw = false;
					}

					for (DevLoc devLoc : newLocs) {
						pendingPoints.add(new LatLng(devLoc.getLat(), devLoc.getLng()));
					}

					//轨迹点增加
					locs.addAll(newLocs);
					// Both lists grow by the same number of entries, which keeps points and locs
					// in step.
					points.addAll(pendingPoints);

					if(!redraw){
						// Example: with points [A,B] and new [C,D], pendingPoints becomes [B,C,D],
						// so the appended line starts at B and joins the drawn track.
						pendingPoints.add(0, prePoint);
					}
					// Moves the window forward by 86,400,000 ms. requestData(4) then limits it to
					// the live end time.
					windowEnd += (1000 * 60 * 60 * 24);//增加1天的时间数
					message.obj = redraw;
					// Drawing happens in the handler, which also chains the next track request.
					messageHandler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		};
		requestData(2);
	}
	
	
	/**
	 * 请求数据
	 * 1 - 重新请求直播详情并刷新整个UI <br>
	 * 2 - 请求直播详情 <br>
	 * 3 - 请求加载更多评论 <br>
	 * 4 - 轨迹数据 <br>
	 * 5 - 轨迹概述 <br>
	 * 6 - 刷新直播状态 <br>
	 * */
	private void requestData(int what) throws Exception {
		TaskEntity entity = new TaskEntity();
		entity.setTag(getTaskTag());
		entity.setHttpType(1);
		// Only cases 1 and 2 set this, so the detail load is the only request that shows a
		// blocking dialog.
		String waitDlg = null;
		switch (what) {
		case 1:
			//需要刷新整个UI
			firstLoad = true;
			page = 1;
		case 2:
			entity.setUrl(AppConstants.SERVER_URL + "/app/live/queryDetail/" + liveId + ".do");
			entity.setType("liveDetailUpTo");
			waitDlg = getResources().getString(R.string.loadingData);
			break;
		case 3:
			// page is incremented before the URL is built, so the first call fetches page 2. Page
			// 1 comes with the detail reply.
			page ++;
			entity.setUrl(AppConstants.SERVER_URL + "/app/live/queryImageTexts/" + liveId + "/" +page + "/5.do");
			entity.setType("UpRefresh");
			break;
		case 4:
			// Only one track request is pending at a time. The "locs" branch of onTaskEvent clears
			// this flag.
			if (locsLoading) {
				return;
			}

			locsLoading = true;

			// Limits the window to the live end. Example: if sTime is S and eTime is S + 5 h, the
			// first window end of S + 24 h becomes S + 5 h.
			windowEnd = liveDetail.result.eTime > windowEnd ? windowEnd : liveDetail.result.eTime;

			// A new fetch starts from the live start time, and later fetches start from the time
			// of the last point received. The times are in ms and the URL takes seconds.
			long beginSecond = (locs == null || locs.isEmpty() ? liveDetail.result.sTime : (locs.get(locs.size()-1).getTime()))/ 1000L;

			entity.setUrl(AppConstants.SERVER_URL + "/app/dev/track/locs/" + liveDetail.result.deviceId + "/" + beginSecond + "/" + (windowEnd / 1000L) + ".do");
			entity.setType("locs");
			break;
		case 5:
			entity.setType("summery");
			entity.setHttpType(1);
			// The summary always covers the whole span from sTime to eTime of the live.
			entity.setUrl(AppConstants.SERVER_URL + "/app/dev/track/summery/" + liveDetail.result.deviceId + "/" + liveDetail.result.sTime + "/" + liveDetail.result.eTime + ".do");
			break;
		case 6:// 刷新一次，获取状态
			entity.setUrl(AppConstants.SERVER_URL + "/app/live/queryDetail/" + liveId + ".do");
			entity.setType("liveStatusRefresh");
			break;
		default:
			break;
		}
		// An empty waitDlg means a silent load; otherwise MainActivity shows the text while the
		// request runs.
		if (TextUtils.isEmpty(waitDlg)) {
			activity.load(entity);
		} else {
			activity.loadWithDialog(entity, waitDlg);
		}
	}

	@Override
	public void onTaskEvent(String type, TaskEntity entity) {
		try {
			String rString = entity.getResult();
			if (type.equals("liveDetailUpTo")) {
				if (ResultUtil.isSuccess(activity, rString, getResources().getString(R.string.loadError))) {
					// Cleared first because fillDetail adds the whole list again, so a reload does
					// not add duplicates.
					imageTexts.clear();
					liveDetail = (LiveDetailBean) JsonUtils.fromJsonClass(rString,
							LiveDetailBean.class);
					fillDetail();
					// The same page-size check as in onLoadMore decides whether the footer offers
					// more.
					if (imageTexts.size() < PAGENUM) {
						loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
					} else {
						loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
					}
				} else {
					loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
				}
			} else if (type.equals("SendComment")) {
				if (ResultUtil.isSuccess(activity, rString, "评论失败,请稍后重试！")) {
					ToastUtil.show(activity, "评论成功!");
					adapter.notifyDataSetChanged();
				}
			} else if (type.equals("ReplyComment")) {
				if (ResultUtil.isSuccess(activity, rString, "评论失败,请稍后重试！")) {
					ToastUtil.show(activity, "评论成功!");
					adapter.notifyDataSetChanged();
				}
			} else if (type.equals("addZan")) {
				// The result only decides whether an error toast shows; nothing else changes.
				ResultUtil.isSuccess(activity, rString, "点赞失败,请稍后重试！");
			} else if (type.equals("delZan")) {
				ResultUtil.isSuccess(activity, rString, "取消失败,请稍后重试！");
			} else if (type.equals("UpRefresh")) {
				if (!TextUtils.isEmpty(rString)
						&& JsonUtils.getJsonBoolean(rString, "success")) {
					// liveDetail is replaced by this page's reply, so later reads of
					// liveDetail.result see this response.
					liveDetail = (LiveDetailBean) JsonUtils.fromJsonClass(rString,
							LiveDetailBean.class);
					if (liveDetail.result.imageTexts == null || liveDetail.result.imageTexts.size() == 0) {
						loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
					} else {
						imageTexts.addAll(liveDetail.result.imageTexts);
						adapter.notifyDataSetChanged();
						loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
					}
				} else {
					loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
				}
			} else if (type.equals("locs")) {
				// Cleared before the result is checked, so a failed reply does not block later
				// track requests.
				locsLoading = false;
				if (ResultUtil.isSuccess(activity, rString, getResources().getString(R.string.loadError))) {
					// After the first successful track reply, message 3 stops re-posting itself
					// and switches to the message 2 cycle.
					refreshing = false;
					locsCallback.submit(rString);
				} else {
					// A failed track request is retried by message 2, which is scheduled
					// below.
				}
				// Message 2 runs in 15 s. It requests track, summary and status again, and cancels
				// any pending message 3. Only one message 2 is kept pending.
				messageHandler.removeMessages(2);
				messageHandler.sendEmptyMessageDelayed(2, refreshIntervalMs);
			}else if ("EndLive".equals(type)) {//停止直播
				if (ResultUtil.isSuccess(activity, rString, "停止直播失败,请稍后再试...")) {
					// 更新状态
					statusText.setText(getResources().getString(R.string.status_stop));
					statusText.setTextColor(activity.getResources().getColor(R.color.gray));
					endButton.setVisibility(View.GONE);
					addTextButton.setVisibility(View.GONE);
					// Stops pending draw and refresh messages so the closed live is no longer
					// polled.
					liveRunning = false;
					if (messageHandler.hasMessages(1)) {
						messageHandler.removeMessages(1);
					}
					if (messageHandler.hasMessages(2)) {
						messageHandler.removeMessages(2);
					}
				}
			} else if ("summery".equals(type)) {// 轨迹汇总信息
				if (ResultUtil.isSuccess(activity, rString, getResources().getString(R.string.loadError))) {
					String json = JsonUtils.getJsonString(entity.getResult(), "result");
					// A missing result still fills the header, using a default TraceSummery.
					if (json == null || json.equals("null")) {
						showSummery(new TraceSummery());
					} else {
						TraceSummery summery = JsonUtils.fromJsonClass(json, TraceSummery.class);
						showSummery(summery);
					}
				}
			} else if ("liveStatusRefresh".equals(type)) {
				// No error text is passed, because this status check is a background refresh.
				if (ResultUtil.isSuccess(activity, rString, null)) {// 获取状态
					liveDetail = (LiveDetailBean) JsonUtils.fromJsonClass(rString, LiveDetailBean.class);
					updateLiveStatus();
				}
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	/**
	 * 填充直播详情页面数据<br>
	 * 每一次刷新liveDetail都会调用
	 * */
	private void fillDetail() throws Exception {

		speedText.setText("均速:" + liveDetail.result.avgSpeed + "km/h");
		personNumText.setText(liveDetail.result.commentNum + "");
		
		// Runs only on the first load or after requestData(1). It builds the synthetic item from
		// the live's own fields and chooses between loading the track and waiting for the start
		// time.
		if (firstLoad) {
			// 构建一个ImageText对象，添加到imageTexts的第一个
			ImageTexts im = new ImageTexts();
			List<String> list = new ArrayList<String>();
			list.add(liveDetail.result.descImage);
			im.descImages=list;
			im.commentNum = liveDetail.result.commentNum;
			im.comments = liveDetail.result.comments;
			im.cTime = liveDetail.result.cTime;
			im.creator = liveDetail.result.creator;
			im.description = liveDetail.result.description;
			im.isLiked = liveDetail.result.isLiked;
			im.likeNum = liveDetail.result.likeNum;
			im.likedUsers = liveDetail.result.likedUsers;
			im.imgTxtId = liveDetail.result.liveId;
			if (liveDetail.result.imageTexts == null) {
				liveDetail.result.imageTexts = new ArrayList<ImageTexts>();
			}
			liveDetail.result.imageTexts.add(0, im);
			// The first window is one day from the start. Example: sTime + 86,400,000 ms, later
			// limited to eTime.
			windowEnd = liveDetail.result.sTime + 1000 * 60 * 60 * 24;
			liveRunning = (liveDetail.result.sTime < System.currentTimeMillis());
			if (liveRunning) {// 已开始
				requestData(4);
				requestData(5);
			} else {//未开始
				ToastUtil.show(getActivity(), "直播还未开始，暂无轨迹");
				// Message 3 polls until the start time passes.
				messageHandler.sendEmptyMessageDelayed(3, refreshIntervalMs);
			}
			firstLoad = false;
		}
		liveStart = liveDetail.result.sTime;
		liveEnd = liveDetail.result.eTime;
		// The server list now holds the synthetic item at index 0 on the first load.
		imageTexts.addAll(liveDetail.result.imageTexts);
		updateLiveStatus();
		refreshStatusText();

		if(liveDetail.result.imageTexts == null || liveDetail.result.imageTexts.size() == 0){
			ToastUtil.show(activity, "图文为空");
		} else {
			adapter = new CommunityAdapter(getActivity(), getActivity(), imageTexts, liveDetail.result.liveId);
			trackList.setAdapter(adapter);
		}

		// Only the live's creator account gets the delete option.
		if (liveDetail.result.creator.accId == AccountManager.getInstance().getAccountId()) {
			//显示DeleteButton
			showDeleteOption(MODE_SHARE, liveId);
		}
	}

	/**
	 * 显示轨迹
	 */
	private void showTrack() {
		// Draws everything in points and places both markers. points must not be empty. It is
		// called with the first batch and after returning from the zoom screen.
		zoomButton.setVisibility(View.VISIBLE);
		MapUtils.drawTrace(mapView.getMap(), points);
		if (startMarker == null) {
			startMarker = MapUtils.addIconMarker(mapView.getMap(), points.get(0), R.drawable.ic_start);
			// Centres the start icon on its point.
			startMarker.setAnchor(0.5f, 0.5f);
		}
		if (endMarker == null) {
			endMarker = MapUtils.addIconMarker(mapView.getMap(), points.get(points.size() - 1), R.drawable.ic_end);
		}
		endMarker.setPosition(points.get(points.size() - 1));
		MapUtils.fitBounds(mapView, points);
		// Anything waiting to be drawn is now on the map, so it is cleared to avoid drawing it
		// twice.
		pendingPoints.clear();
	}

	/**
	 * Draws only the new segment, which starts with the previous last point. endMarker was created
	 * by showTrack on the first batch.
	 */
	private void appendTrackPoints() throws Exception {
		// 增量绘制轨迹
		MapUtils.drawTrace(mapView.getMap(), pendingPoints);
		// 绘制停止标志
		endMarker.setPosition(pendingPoints.get(pendingPoints.size() - 1));

		pendingPoints.clear();

		// The camera follows the whole track only until the user has dragged the map.
		if (!mapTouched) {
			MapUtils.fitBounds(mapView, points);
		}
	}

	/**
	 * 大轨迹返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			try {
				// 清空地图后重新绘制轨迹和标点
				mapTouched = false;
				// Clearing the map removes the markers, so they are set to null and showTrack
				// creates them again.
				mapView.getMap().clear();
				startMarker = null;
				endMarker = null;
				showTrack();
				if (mapView != null) {
					if (points != null && !points.isEmpty()) {
						MapUtils.fitBounds(mapView, points);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can be called before bindViews has run, when mapView is still null.
		if(mapView == null){
			return;
		}
		if (isVisibleToUser) {
			mapView.onResume();
			mapView.setVisibility(View.VISIBLE);
		} else {
			mapView.onPause();
			mapView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		if (liveDetail != null) {
			// On the first resume liveDetail is null and initialize loads it. Later resumes
			// refresh the track, summary and status at once.
			messageHandler.sendEmptyMessage(2);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		// Only messages 1 and 2 are removed here, so a pending message 3 stays queued while
		// paused.
		if (messageHandler.hasMessages(1)) {
			messageHandler.removeMessages(1);
		}
		if (messageHandler.hasMessages(2)) {
			messageHandler.removeMessages(2);
		}
		super.onPause();
	}

	@Override
	public void onRemoved() {
		try {
			// mapView is set to null, so a second call from onDestroy skips the map calls.
			if (mapView != null) {
				mapView.onPause();
				mapView.onDestroy();
				mapView = null;
			}
			if (messageHandler.hasMessages(3)) {
				messageHandler.removeMessages(3);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		this.onRemoved();
		super.onDestroy();
	}

	@Override
	public int getDeleteButtonId() {
		return R.id.iv_delete;
	}
	
	@Override
	public String createShareImage() {
		return null;
	}

	/**
	 * 更新直播状态
	 */
	private void updateLiveStatus() {
		// Status 1 means paused and 2 means closed. Closing hides the creator's buttons and stops
		// the refresh messages.
		if (liveDetail.result.status == 1) {// 暂停
			statusText.setText(activity.getResources().getString(R.string.satus_pause));
		} else if(liveDetail.result.status == 2) {// 已关闭
			// 更改状态为
			statusText.setText(getResources().getString(R.string.status_stop));
			statusText.setTextColor(activity.getResources().getColor(R.color.gray));
			// 隐藏结束按钮
			endButton.setVisibility(View.GONE);
			addTextButton.setVisibility(View.GONE);
			// 停止刷新
			if (messageHandler.hasMessages(1)) {
				messageHandler.removeMessages(1);
			}
			if (messageHandler.hasMessages(2)) {
				messageHandler.removeMessages(2);
			}
		}
	}
	
	//刷新直播状态为进行中、还未开始和已结束
	private void refreshStatusText() {
		// Picks one of three states from the clock and the live's times. Example: if start < now <
		// end and status is not 2, the live shows as running. If now > end, it shows as stopped
		// and refreshing ends.
		long currentTime = System.currentTimeMillis();
		if (currentTime > liveEnd) {// 已结束
			// 更改状态为已结束
			statusText.setText(activity.getResources().getString(R.string.status_stop));
			statusText.setTextColor(activity.getResources().getColor(R.color.gray));
			// 隐藏结束按钮
			endButton.setVisibility(View.GONE);
			addTextButton.setVisibility(View.GONE);
			liveRunning = false;
			// 停止刷新
			if (messageHandler.hasMessages(1)) {
				messageHandler.removeMessages(1);
			}
			if (messageHandler.hasMessages(2)) {
				messageHandler.removeMessages(2);
			}
		} else if (liveDetail.result.status != 2 && liveStart < currentTime && currentTime < liveEnd) {// 进行中
			statusText.setText(activity.getResources().getString(R.string.status_doing));
			// Uses creatorId from the arguments, whereas fillDetail compares creator.accId from
			// the reply.
			if (creatorId == AccountManager.getInstance().getAccountId()) {
				addTextButton.setVisibility(View.VISIBLE);
				endButton.setVisibility(View.VISIBLE);
			}
		} else if (liveStart > currentTime) {// 未开始
			endButton.setVisibility(View.GONE);
			if (creatorId == AccountManager.getInstance().getAccountId()) {
				addTextButton.setVisibility(View.VISIBLE);
			}
			statusText.setText(activity.getResources().getString(R.string.status_unstart));
		}
	}

	//显示轨迹综述
	private void showSummery(TraceSummery summery) {
		try {
			// Each number is formatted with "#0.0", one decimal place. The time is formatted by
			// DateUtils from total minutes.
			unhillText.setText(DistanceFormatter.formatWithPattern(summery.getUpMile(),"#0.0"));
			downhillText.setText(DistanceFormatter.formatWithPattern(summery.getTotalMile(),"#0.0"));
			timeText.setText(DateUtils.formatDurationMinutes(summery.getTotalTime()));
			topSpeedText.setText(DistanceFormatter.formatWithPattern(summery.getTopSpd(),"#0.0"));
			avgSpeedText.setText(DistanceFormatter.formatWithPattern(summery.getAvgSpd(),"#0.0"));
			paceText.setText(DistanceFormatter.formatWithPattern(summery.getPace(),"#0.0"));
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	//刷新View：发送图文之后，重新加载数据，需要重新刷新UI
	@Override
	public void onResult(Object rf) {
		try {
			// Only a Bundle with refreshView == 1 starts a full reload. That resets page and
			// firstLoad and shows the loading dialog.
			if(rf instanceof  Bundle){
				Bundle data = new Bundle();
				data =(Bundle)rf;
				if(data.getInt("refreshView") == 1){
					requestData(1);
				}
			}
		} catch (Exception e) {
		}
	}

}
