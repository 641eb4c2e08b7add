/*
 * Shows a monthly riding goal for the user's bicycle, with a slider for distance ridden against
 * the goal, and lets the user take a photo with a caption and upload it. readState takes state
 * from the Intent or the saved Bundle, creates the TaskLoader bound to the handler, and either
 * applies a restored MonthTaskEntity or asks the loader to fetch one. Static wrappers such as
 * setMonthTask and applyGoal expose private state and steps to other classes. onDestroy pauses and
 * releases the loader and frees the photo bitmap and file.
 */
package com.melravex.bicycle.view.personal.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.pay.MonthTaskEntity;
import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.goal.MySlider;
import com.melravex.bicycle.view.customView.shimmer.ShimmerTextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.ConfirmDialog;
import unnamed.UserInfoUtils;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.PhotoPopup;
import unnamed.PhotoHelper;
import unnamed.TaskLoader;
import unnamed.LoadingDialog2;
import unnamed.MonthTaskHandler;
import unnamed.RideProgressCallback;
import unnamed.MonthTaskBackListener;
import unnamed.MonthTaskBillListener;
import unnamed.MonthTaskRechargeListener;
import unnamed.PhotoPopupListener;
import unnamed.BindTerminalListener;

/**
 * 包月任务
 */
@SuppressLint("HandlerLeak")
public class MonthTaskActivity extends BaseActivity {
	/**
	 * Goal and distance data; kept in the Bundle across recreation so the page is not reloaded.
	 */
	private MonthTaskEntity monthTask;
	private TextView backView, billView, bicycleView,rechargeView;
	private LinearLayout shimmerLayout,goalLayout;
	private ShimmerTextView shimmerText;
	private TextView shimmerLabel;
	private MySlider rideSlider;
	private String bicycle,bikeName;

	private TaskLoader taskLoader;
	private LoadingDialog2 progressDialog;
	/**
	 * Created when the activity is constructed, before onCreate, so readState can hand it to the
	 * TaskLoader.
	 */
	private Handler handler = new MonthTaskHandler(this);
	
	
	/**
	 * photoBitmap is the captured image and photoPath the file it was saved to; releasePhoto
	 * recycles the first and deletes the second.
	 */
	private PhotoHelper photoHelper;
	private Bitmap photoBitmap;
	private String photoPath;
	/**
	 * Keeps the raw distance from the entity, not clamped to the goal.
	 */
	private int rideProgress;
	private boolean loading;

	public static void setMonthTask(MonthTaskActivity activity, MonthTaskEntity monthTask) {
		activity.monthTask = monthTask;
	}

	public static MonthTaskEntity getMonthTask(MonthTaskActivity activity) {
		return activity.monthTask;
	}

	public static void applyGoal(MonthTaskActivity activity) {
		activity.applyGoal();
	}

	public static MySlider getRideSlider(MonthTaskActivity activity) {
		return activity.rideSlider;
	}

	public static void dismissProgress(MonthTaskActivity activity) {
		activity.dismissProgress();
	}

	public static void showPictureDialog(MonthTaskActivity activity) {
		activity.showPictureDialog();
	}

	/**
	 * Only dismisses a dialog that is showing; the reference is kept.
	 */
	private void dismissProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthtask);
		bindViews();
		bindListeners();
		readState(savedInstanceState);
	}

	private void bindViews() {
		backView = (TextView) findViewById(R.id.tv_monthTask_back);
		billView = (TextView) findViewById(R.id.tv_monthTask_bill);
		bicycleView = (TextView) findViewById(R.id.tv_monthTask_bicycle);
		rideSlider = (MySlider) findViewById(R.id.month_task_ride_value);
		shimmerText = (ShimmerTextView) findViewById(R.id.monthtask_shimmer);
		goalLayout = (LinearLayout) findViewById(R.id.monthtask_goal_layout);
		shimmerLayout = (LinearLayout) findViewById(R.id.monthtask_shimmer_layout);
		shimmerLabel = (TextView) findViewById(R.id.monthtask_shimmer_textview);
		
		// The slider starts at zero until applyGoal sets its maximum and progress.
		rideSlider.setValue(0);
		rechargeView=(TextView)this.findViewById(R.id.tv_monthTask_ImmediatelyRecharge);
		rideSlider.setFinishCallback(new RideProgressCallback(this));
	}

	private void bindListeners() {
		backView.setOnClickListener(new MonthTaskBackListener(this));
		billView.setOnClickListener(new MonthTaskBillListener(this));
		rechargeView.setOnClickListener(new MonthTaskRechargeListener(this));
	}

	
	/**
	 * 显示拍照界面
	 */
	private void showPictureDialog(){
		// Frees the previous capture and deletes its saved file before replacing them, so repeated
		// openings do not pile up bitmaps or files.
		releasePhoto();
		photoBitmap = UserInfoUtils.captureBitmap(this);
		PhotoPopup photoPopup = new PhotoPopupListener(this,this,photoBitmap);
		// Adds an option with id 100 labelled "文字说明" to the popup.
		photoPopup.addOption(100, "文字说明");
		
		photoPopup.show();
	}
	
	/**
	 * 上传图片到服务器
	 */
	public void uploadImage(String content) {
		
		progressDialog = new LoadingDialog2(this, "上传数据...");
		if (photoBitmap != null) {
			NewFeelEntity newFeelEntity = new NewFeelEntity();
			// The saved path is kept in photoPath so releasePhoto can delete the file later.
			photoPath = UserInfoUtils.savePhoto(photoBitmap);
			if (!ToastUtil.isEmpty(photoPath)) {
				ArrayList<String> pics = new ArrayList<String>();
				pics.add(photoPath);
				// The entity carries a one-item picture list and its count, the caption, and the
				// latitude, longitude and token from ApplicationData.
				newFeelEntity.setTp(pics);
				newFeelEntity.setTpgs(pics.size());
				newFeelEntity.setWz(content);
				newFeelEntity.setWd(ApplicationData.instance.getLatitude());
				newFeelEntity.setJd(ApplicationData.instance.getLongitude());
				newFeelEntity.setDd(ApplicationData.instance.getToken());
				taskLoader.submit(newFeelEntity);
				
			} else {
				// A failed save, like a missing bitmap below, is reported to the handler as
				// message -1 and nothing is submitted.
				handler.sendEmptyMessage(-1);
			}
		} else {
			handler.sendEmptyMessage(-1);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// bicycle and bikename are written even when null; monthTask only when present.
		outState.putString("bicycle", bicycle);
		outState.putString("bikename", bikeName);
		if (monthTask != null) {
			outState.putSerializable("monthTask", monthTask);
		}
		super.onSaveInstanceState(outState);
	}

	private void readState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			bicycle = savedInstanceState.getString("bicycle");
			bikeName = savedInstanceState.getString("bikename");
			monthTask = (MonthTaskEntity) savedInstanceState
					.getSerializable("monthTask");
		} else {

			bicycle = getIntent().getStringExtra("bicycle");
			bikeName = getIntent().getStringExtra("bikename");
		}
		
		// Created once, after the reads above, because it is built with the bicycle value.
		if (taskLoader == null) {
			taskLoader = new TaskLoader(handler, bicycle);
		}

		// With no bicycle, or the "没有车辆" value, nothing is loaded; a ConfirmDialog offering
		// terminal binding is built and its confirm button gets BindTerminalListener.
		if (ToastUtil.isEmpty(bicycle) || bicycle.equals("没有车辆")) {
			// 提示需要绑定终端
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTexts("绑定终端","您还没有绑定终端,是否绑定终端？","确定");
			dialog.getConfirmButton().setOnClickListener(new BindTerminalListener(this,dialog));
		} else {
			// Shows the bike name, falling back to the bicycle value when the name is empty.
			bicycleView.setText(ToastUtil.isEmpty(bikeName)?bicycle:bikeName);
			// A restored entity is applied directly; otherwise the loader is asked to load with
			// code 100.
			if (monthTask != null) {
				applyGoal();
			} else {
				//加载包月详情
				taskLoader.load(100);
			}
		}
	}

	/**
	 * The slider maximum is the goal, or 0 when the goal is zero or negative. The progress sent to
	 * the loader is the distance clamped to the goal: goal 300 with distance 450 gives 300,
	 * distance 120 gives 120. A distance of zero or less only sets the slider to 0 and does not
	 * call the loader.
	 */
	private void applyGoal() {
		int goal = monthTask.getMb();
		int cur = monthTask.getLc();
		int targ = goal;
		if (goal <= 0) {
			rideSlider.setMax(0);
		} else {
		    rideSlider.setMax(goal);
		}
		
		if (cur <= 0) {
			rideSlider.setValue(0);
		} else {
			rideProgress = cur;
			if(cur > goal){
				targ = goal;
			}else {
				targ = cur;
			}
			taskLoader.updateProgress(targ, goal);
		}
	}

	private void releasePhoto() {
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		if (!ToastUtil.isEmpty(photoPath)) {
			File photo = new File(photoPath);
			if(photo.exists()){
				photo.delete();
			}
			photoPath = null;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Any exception while releasing is swallowed, and super.onDestroy runs in finally either
		// way.
		try{
			if (taskLoader != null) {
				// The loader is paused before it is released, so no callback reaches the handler
				// during teardown.
				taskLoader.pause();
				taskLoader.release();
				taskLoader = null;
			}
			if (photoHelper != null) {
				photoHelper.release();
			}
			releasePhoto();
			monthTask = null;
		}catch(Exception e){
			
		}finally{
			super.onDestroy();
		}
	}

	
}
