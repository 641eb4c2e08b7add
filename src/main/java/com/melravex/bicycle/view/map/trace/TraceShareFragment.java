/*
 * Shows one recorded ride on an AMap map with start and end markers and summary figures, lets the
 * user narrow the shared part with a time-range selector, and publishes it with a text. onLoad
 * reads the device id from the arguments and the locations, coordinates and summary from the host
 * activity's data model, then draws the route. Publishing runs in stages: shareTrace redraws only
 * the chosen segment and waits 600 ms. It then screenshots the map, merges it with the stats
 * layout into one image and starts the "uploadImage" task. On success, onTaskEvent passes the
 * first returned URL to submitShare, whose "shareLocs" task closes the fragment when it succeeds.
 * The fragment callbacks forward the MapView lifecycle.
 */
package com.melravex.bicycle.view.map.trace;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 骑行记录分享发布界面
 */
public class TraceShareFragment extends BaseFragment {
	/**
	 * Host activity, cast in onLoad; it supplies the data model, loading dialogs, task loading and
	 * fragment switching.
	 */
	private MainActivity activity;
	private View confirmButton;
	private View progressLayout;
	private EditText shareInput; // 分享文字输入框
	private TimeRangeSelector rangeSelector; // 行程时间控件
	private MapView mapView; // 地图控件
	private Marker startMarker; // 开始标记
	private Marker endMarker; // 结束标记
	private ImageView backButton;
	private TextView upHillText;
	private TextView downHillText;
	private TextView lengthText;
	private TextView timeText;
	private TextView topSpeedText;
	private TextView avgSpeedText;
	private TextView paceText;
	private TextView hiddenText;
	private LinearLayout dataLayout;

	/**
	 * Read from the "devId" argument and sent as "deviceId" when the share is submitted.
	 */
	private int devId; // 设备ID
	/**
	 * Handed to the range selector, whose start and end indices are then used to index latLngs.
	 */
	private ArrayList<DevLoc> devLocs; // 行程轨迹
	private ArrayList<LatLng> latLngs; // 坐标列表
	/**
	 * Checked before a new share starts; cleared when a stage fails and after a successful share.
	 */
	private boolean uploading = false; // 是否正在上传的标识

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_trace_share, container, false);
	}

	/** 初始化UI控件 */
	private void initViews(View contentView, Bundle savedInstanceState) throws Exception {
		confirmButton = contentView.findViewById(R.id.tv_traceShare_confrim);
		progressLayout = contentView.findViewById(R.id.rl_move_prg);
		shareInput = (EditText) contentView.findViewById(R.id.et_traceShare_input);
		mapView = (MapView) contentView.findViewById(R.id.map_traceShare_mapview);
		backButton = (ImageView) contentView.findViewById(R.id.img_traceShare_back);
		lengthText = (TextView) contentView.findViewById(R.id.tractshare_length);
		upHillText = (TextView)contentView.findViewById(R.id.trace_share_unhill);
		downHillText = (TextView)contentView.findViewById(R.id.trace_share_downhill);
		timeText = (TextView)contentView.findViewById(R.id.trace_share_time);
		topSpeedText = (TextView)contentView.findViewById(R.id.trace_share_topSpd);
		avgSpeedText = (TextView)contentView.findViewById(R.id.trace_share_avgSpeed);
		paceText = (TextView)contentView.findViewById(R.id.trace_share_pace);
		dataLayout = (LinearLayout)contentView.findViewById(R.id.trace_share_datall);
		MapUtils.setZoomControls(mapView.getMap(), false);
		// MapView needs its lifecycle forwarded by the host; the resume, pause and destroy calls
		// below complete it.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	public void onLoad() {
		try {
			activity = (MainActivity) getActivity();
			// Must run first: the selector and the listeners below use the fields it assigns.
			initViews(getView(), getSavedState());

			// 行程Seek Bar控件
			rangeSelector = new TimeRangeSelector() {
				@Override
				public void onRangeChanged(int type, int position) {
					try {
						// Type 1 moves the end marker and any other type moves the start marker;
						// an index outside latLngs throws, and the exception is swallowed, so the
						// marker stays where it was.
						if (type == 1) {
							endMarker.setPosition(latLngs.get(position));
						} else {
							startMarker.setPosition(latLngs.get(position));
						}
					} catch (Exception e) {
					}
				}
			};
			// Binds the selector to the progress layout.
			rangeSelector.bindViews(progressLayout);
			
			// 确认按钮
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Nothing is loaded yet, so the click is ignored.
						if (devLocs == null) {
							return;
						}
						String share = shareInput.getText().toString().trim();
						// The text is trimmed first, so input made only of spaces counts as empty
						// and is not shared.
						if (TextUtils.isEmpty(share)) {
							ToastUtil.show(getActivity(), "输入点什么吧");
							return;
						}
						shareTrace(share);
					} catch (Exception e) {
					}
				}
			});
			
			// 返回按钮
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.switchFragment(TraceShareFragment.this, null, R.anim.slide_out_right);
				}
			});
			
			// A missing arguments bundle throws here; the catch below reports it and the rest of
			// the setup is skipped.
			devId = getArguments().getInt("devId");
			devLocs = activity.getDataModel().getDevLocs();
			latLngs = activity.getDataModel().getLatLngs();
			// Must follow the selector's creation, because drawRoute hands the locations to it.
			drawRoute();
			shareInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					// 改变输入框文本时计算剩余可输入文字数
					lengthText.setText(500-cs.length()+"/500");
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		} catch (Exception e) {
			// Any setup failure is only reported, leaving the screen partly initialised.
			CrashReporter.reportException(e);
		}
	}

	/** 绘制路线图 */
	private void drawRoute() throws Exception {
		// Gives the selector the full location list, so its indices match latLngs.
		rangeSelector.setLocations(devLocs);
		MapUtils.drawTrace(mapView.getMap(), latLngs);
		MapUtils.fitBounds(mapView, latLngs);
		// An empty coordinate list throws here, and the exception propagates to onLoad's catch.
		startMarker = MapUtils.addIconMarker(mapView.getMap(), latLngs.get(0), R.drawable.ic_start);
		endMarker = MapUtils.addIconMarker(mapView.getMap(), latLngs.get(latLngs.size() - 1), R.drawable.ic_end);
		showSummary();
	}
	
	/** 展示概要统计数据 */
	private void showSummary()throws Exception{
		TraceSummery summery = activity.getDataModel().getTraceSummery();
		// The "#0.0" pattern shows one decimal place and at least one integer digit.
		upHillText.setText(DistanceFormatter.formatWithPattern(summery.getUpMile(), "#0.0"));
		downHillText.setText(DistanceFormatter.formatWithPattern(summery.getTotalMile(), "#0.0"));
		timeText.setText(DateUtils.formatDurationMinutes(summery.getTotalTime()));
		topSpeedText.setText(DistanceFormatter.formatWithPattern(summery.getTopSpd(), "#0.0"));
		avgSpeedText.setText(DistanceFormatter.formatWithPattern(summery.getAvgSpd(), "#0.0"));
		paceText.setText(DistanceFormatter.formatWithPattern(summery.getPace(), "#0.0"));
	}
	

	/** 分享行程,先生成图片上传成功后再提交轨迹分享 */
	private void shareTrace(final String share) throws Exception {
		// 获取选中范围内的坐标
		ArrayList<LatLng> square = new ArrayList<LatLng>();
		// Both ends are inclusive, e.g. start 3 and end 7 copy five points.
		for(int i = rangeSelector.getStartIndex(); i <= rangeSelector.getEndIndex(); i++){
			square.add(latLngs.get(i));
		}
		int size = square.size();
		// Empty only when the start index is past the end index.
		if (size == 0) {
			ToastUtil.show(getActivity(), "");
			return;
		}
		
		// While a share is marked as uploading, further confirm clicks are ignored.
		if (uploading == true) {
			return;
		}
		// 重新绘制地图,生成分享部分轨迹
		mapView.getMap().clear();
		startMarker = MapUtils.addIconMarker(mapView.getMap(), square.get(0), R.drawable.ic_start);
		endMarker = MapUtils.addIconMarker(mapView.getMap(), square.get(square.size() - 1), R.drawable.ic_end);
		MapUtils.drawTrace(mapView.getMap(), square);
		MapUtils.fitBounds(mapView, square);
		activity.showLoading("");
		// The delay gives the cleared and refitted map time to render before it is captured.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// AMap delivers the capture to one of two callbacks; only the single-argument one
				// does any work.
				mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
					@Override
					public void onMapScreenShot(Bitmap bitmap, int arg1) {}

					@Override
					public void onMapScreenShot(Bitmap bitmap) {
						try {
							WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
							int screenWidth = wm.getDefaultDisplay().getWidth();
							int screenHeight = wm.getDefaultDisplay().getHeight();
							// Centres the screenshot horizontally, e.g. a 1080 px screen and a
							// 1000 px bitmap give 40; the vertical offset is the map view's top
							// within its parent.
							int mapStartx = (screenWidth-bitmap.getWidth())/2;
							int mapStarty = mapView.getTop();
							
							// 保存图片
							String imageUrl = ImageLoader.composeShareImage(activity, bitmap, ImageLoader.getViewBitmap(dataLayout), mapStartx, mapStarty, screenHeight);
							if (TextUtils.isEmpty(imageUrl)) {
								ToastUtil.show(getActivity(), "");
								bitmap.recycle();
								return;
							}
							// The task name "uploadImage" routes the server reply to the matching
							// branch of onTaskEvent.
							TaskEntity entity = new TaskEntity(getTaskCallback(), "uploadImage", AppConstants.MULTI_UPLOAD_URL, new String[] { imageUrl });
							entity.setHttpType(2);
							activity.loadWithDialog(entity, getResources().getString(R.string.uploading));
						} catch (Exception e) {
							// A failure before the upload starts clears the flag so another share
							// can begin.
							uploading = false;
							CrashReporter.reportException(e);
						}
					}
				});
			};
		}, 600L);
	}

	@Override
	public void onTaskEvent(String type, TaskEntity result) {
		try {
			String json = result.getResult();
			if ("shareLocs".equals(type)) {
				if (ResultUtil.isSuccess(activity, json, "")) {
					activity.dismissLoading();
					uploading = false;
					ToastUtil.show(getActivity(), "");
					activity.switchFragment(this, null, R.anim.slide_out_right);
				}
			} else if ("uploadImage".equals(type)) {
				// 上传失败或错误情况移除AlertPrg
				if (ResultUtil.isSuccess(activity, json, "")) {
					// 上传图片后提交分享
					ArrayList<String> urls = JsonUtils.parseList(json, "result", String.class);
					if (urls == null || urls.isEmpty()) {
						return;
					}
					submitShare(urls.get(0));
				} else {
					uploading = false;
					activity.dismissLoading();
				}
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	/** 提交分享 */
	private void submitShare(String imageUrl) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("imageUrl", imageUrl);
		params.put("shareTo", 0);
		params.put("content", shareInput.getText().toString().trim());
		params.put("deviceId", devId);
		params.put("shareSTime", rangeSelector.getStartTime());
		params.put("shareETime", rangeSelector.getEndTime());
		params.put("privacy", 0);
		String url = AppConstants.SERVER_URL + "/app/trackshare/create.do";
		// The task name "shareLocs" routes the reply back to onTaskEvent.
		TaskEntity entity = new TaskEntity(url, getTaskCallback(), JsonUtils.toJson(params), "shareLocs");
		activity.loadWithDialog(entity, getResources().getString(R.string.uploading));
	}

	// ---------- Life Cycle ----------
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This callback can fire before onLoad or after onRemoved; a null mapView then throws, and
		// the exception is caught and reported.
		try {
			if (isVisibleToUser) {
				mapView.setVisibility(View.VISIBLE);
				mapView.onResume();
			} else {
				mapView.onPause();
				mapView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Override
	public void onResume() {
		try {
			if (mapView != null) {
				mapView.onResume();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			if (mapView != null) {
				mapView.onPause();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onPause();
	}

	@Override
	public void onRemoved() {
		// Nulling mapView makes later onResume and onPause calls skip the map. The onRemoved call
		// from onDestroy also skips it, so the map is destroyed at most once.
		try {
			if (mapView != null) {
				mapView.onPause();
				mapView.onDestroy();
			}
			mapView = null;
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onRemoved();
	}

	@Override
	public void onDestroy() {
		onRemoved();
		super.onDestroy();
	}
}
