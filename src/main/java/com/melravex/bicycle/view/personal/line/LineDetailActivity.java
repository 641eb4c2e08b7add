/*
 * Shows one saved line read from the server. onCreate binds the views and the map, then loadLine
 * fetches the line on a worker thread and posts it through the handler to showLine on the main
 * thread. Each lifecycle callback below is passed on to the MapController so that the map view
 * follows the activity. A missing "bookId" falls back to 0 and is still requested. A failed
 * request, or a reply without success, reaches showLine as null and ends in a toast.
 */
package com.melravex.bicycle.view.personal.line;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.navi.LineEntity;
import com.melravex.bicycle.entity.navi.NaviEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.LoadingDialog2;
import unnamed.MapController;

/**
 * 路线详情: one saved navigation line (extra "bookId", its id), as the line list, a user's page
 * and the related records open it. The line is fetched from the server and shown on the map, from
 * its start to its end through its way points, with its description, start, length, time and
 * screenshot.
 */
public class LineDetailActivity extends BaseActivity {

	/**
	 * Created on the main thread, so the Runnables posted to it run showLine on that thread.
	 */
	private final Handler handler = new Handler();
	private MapController mapController;
	private TextView nameView, startView, distanceView, timeView;
	private ImageView pictureView;
	private LoadingDialog2 loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o11_activity_line_detail);
		nameView = (TextView) findViewById(R.id.o11_lineDetail_name);
		startView = (TextView) findViewById(R.id.o11_lineDetail_start);
		distanceView = (TextView) findViewById(R.id.o11_lineDetail_distance);
		timeView = (TextView) findViewById(R.id.o11_lineDetail_time);
		pictureView = (ImageView) findViewById(R.id.o11_lineDetail_picture);
		findViewById(R.id.o11_lineDetail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapController = new MapController((MapView) findViewById(R.id.o11_lineDetail_map));
		// The saved state is handed to the map, as with the other lifecycle calls below, so that
		// the map view can restore itself.
		mapController.onCreate(savedInstanceState);
		mapController.setControlsEnabled(false);
		loadLine(getIntent().getIntExtra("bookId", 0));
	}

	/** Fetches the line on a worker thread; it is shown when it comes. */
	private void loadLine(int id) {
		loadingDialog = new LoadingDialog2(this, getResources().getString(R.string.onLoading));
		// For id 42 the url ends in /app/route/findNaviLine/42.do.
		final String url = AppConstants.SERVER_URL + "/app/route/findNaviLine/" + id + ".do";
		new Thread(new Runnable() {
			@Override
			public void run() {
				NaviEntity line = null;
				try {
					String body = HttpUtil.get(new TaskEntity(url));
					// Only a reply whose success field is true is parsed. Unreadable JSON or a
					// network error lands in the catch and leaves line null.
					if (new JSONObject(body).optBoolean("success")) {
						line = JsonUtils.getJsonObject(body, "result", NaviEntity.class);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				// The inner Runnable needs a final copy; null tells showLine that the load failed.
				final NaviEntity found = line;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showLine(found);
					}
				});
			}
		}).start();
	}

	private void showLine(NaviEntity line) {
		// The reply may arrive after the user has left the screen; then no view is touched.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The loading dialog is already closed at this point, so a failure leaves only the toast.
		if (line == null) {
			ToastUtil.show(this, "路线加载失败");
			return;
		}
		nameView.setText(line.getWz());
		startView.setText("起点：" + (line.getKsdd() == null ? "" : line.getKsdd()));
		// The planner saves the length in metres.
		distanceView.setText("全程：" + DistanceFormatter.format(line.getJl() / 1000.0) + "km");
		// A time of 0 or less counts as unknown and leaves the field empty; any other value is
		// formatted as milliseconds.
		timeView.setText(line.getSj() > 0 ? DateUtils.formatMillis(line.getSj(), "yyyy-MM-dd HH:mm") : "");
		// With no screenshot the image view keeps what the layout gives it.
		if (!ToastUtil.isEmpty(line.getTp())) {
			ImageLoader.getInstance().displayImage(AppConstants.TFS_UPLOAD_URL + line.getTp(), pictureView);
		}
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (line.getZb() != null) {
			for (LineEntity point : line.getZb()) {
				// LatLng takes latitude first, so getWd is used as the latitude and getJd as the
				// longitude.
				points.add(new LatLng(point.getWd(), point.getJd()));
			}
		}
		// With no points nothing is drawn. A single point gets both the start and the end marker
		// on the same spot.
		if (!points.isEmpty()) {
			mapController.drawPolyline(this, points, Color.rgb(255, 84, 0));
			mapController.addMarker(points.get(0), R.drawable.navigation_icon_start);
			mapController.addMarker(points.get(points.size() - 1), R.drawable.navigation_icon_end);
			mapController.zoomToSpan(this, points);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapController.onResume();
	}

	@Override
	protected void onPause() {
		// The map pauses before the activity does, the reverse of the order in onResume; onDestroy
		// follows the same pattern.
		mapController.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapController.onDestroy();
		super.onDestroy();
	}
}
