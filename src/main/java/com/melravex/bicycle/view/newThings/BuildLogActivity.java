/*
 * Lets the user write a log entry of text plus up to 6 image paths, then publish it or save it as
 * a draft. onCreate binds the views, then the listeners, then loads the entry from the saved
 * Bundle or from a per-account preference draft. Location tracking starts at load time. It stops
 * in onStop and onDestroy. Publishing starts or wakes a PublishThread built with this activity.
 * The public static accessors expose the private fields and methods (entity, handler, views,
 * compressImages, saveRecord) to code outside the class.
 */
package com.melravex.bicycle.view.newThings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.entity.record.PelRecordEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;

import java.util.ArrayList;

import org.json.JSONException;

import unnamed.LocationTracker;
import unnamed.PhotoAdapter;
import unnamed.MessageHandler;
import unnamed.RecordManager;
import unnamed.JsonUtil;
import unnamed.LogUtils;
import unnamed.PrefsHelper;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.LogMessageHandler;
import unnamed.ImageGridAdapter;
import unnamed.ImageItemClickListener;
import unnamed.ContentTextWatcher;
import unnamed.LogLocationTracker;
import unnamed.PublishThread;
import unnamed.ExitDialogListener;

/** 创建日志 */
public class BuildLogActivity extends BaseActivity {
	private LocationTracker locationTracker;
	private PhotoAdapter imgAdapter;
	/**
	 * Built when the activity is constructed, so it exists before onCreate; it is given this
	 * activity twice.
	 */
	private MessageHandler handler = new LogMessageHandler(this, this);
	/**
	 * Kept between publishes: publish wakes a live thread instead of starting a second one.
	 */
	private Thread uploadThread;

	private EditText contentInput;
	private TextView backView;
	private TextView publishView;
	private TextView positionView;
	private TextView inputPromptView;
	private TextView uploadCountView;
	private GridView imgGrid;
	private LinearLayout uploadLayout;

	private LoadingDialog2 progressDialog;
	private NewFeelEntity entity;
	/**
	 * publish refuses to run while true. This class only clears it (onStop); other code sets it
	 * through setUploading.
	 */
	private boolean uploading = false;

	/**
	 * Static accessors take the activity explicitly and return its private fields as they are.
	 * Fields that belong to views stay null until bindViews has run.
	 */
	public static MessageHandler getHandler(BuildLogActivity activity) {
		return activity.handler;
	}

	public static NewFeelEntity getEntity(BuildLogActivity activity) {
		return activity.entity;
	}

	public static PhotoAdapter getImgAdapter(BuildLogActivity activity) {
		return activity.imgAdapter;
	}

	public static TextView getPositionView(BuildLogActivity activity) {
		return activity.positionView;
	}

	public static TextView getInputPromptView(BuildLogActivity activity) {
		return activity.inputPromptView;
	}

	public static TextView getUploadCountView(BuildLogActivity activity) {
		return activity.uploadCountView;
	}

	public static void setUploading(BuildLogActivity activity, boolean uploading) {
		activity.uploading = uploading;
	}

	public static void dismissProgressDialogFor(BuildLogActivity activity) {
		activity.dismissProgressDialog();
	}

	public static boolean compressImagesOf(BuildLogActivity activity) {
		return activity.compressImages();
	}

	public static void saveRecordOf(BuildLogActivity activity) {
		activity.saveRecord();
	}

	/** 隐藏提示框 */
	private void dismissProgressDialog() {
		// Dismisses only a dialog that exists and is showing, so it is harmless to call before
		// publish or twice.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: bindListeners and loadEntity read the view fields and imgAdapter that
		// bindViews assigns.
		setContentView(R.layout.activity_newbuild_log);
		bindViews();
		bindListeners();
		// 填充实体
		loadEntity(savedInstanceState);
	}

	/** 添加挑选出来的图片 */
	private void addPictures(ArrayList<String> imgList) {
		// 设置路径
		if (entity.getTp() == null) {
			// With no list yet, the picked list itself becomes the entity's list; otherwise it is
			// appended. Example: 2 existing plus 3 picked shows "5张".
			entity.setTp(imgList);
		} else {
			entity.getTp().addAll(imgList);
		}
		uploadCountView.setText(entity.getTp().size() + "张");
		imgAdapter.setData(entity.getTp());
	}

	/** 绑定各控件 */
	private void bindViews() {
		backView = (TextView) findViewById(R.id.ll_build_log_back);
		publishView = (TextView) findViewById(R.id.build_log_publish);
		positionView = (TextView) findViewById(R.id.tv_buildLog_position);
		inputPromptView = (TextView) findViewById(R.id.tv_buildLog_inputPrompt);
		uploadCountView = (TextView) findViewById(R.id.tv_buildLog_uploadImg);
		contentInput = (EditText) findViewById(R.id.et_buildLog_inputContent);
		imgGrid = (GridView) findViewById(R.id.build_log_img_display);
		// A transparent selector hides the default press highlight on grid cells.
		imgGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		uploadLayout = (LinearLayout) findViewById(R.id.ll_buildLog_uploadImg);
		// 配置适配器
		imgAdapter = new ImageGridAdapter(this, this, null);
		imgGrid.setAdapter(imgAdapter);
	}

	/** 绑定监听器 */
	private void bindListeners() {
		// Action codes for LogClickListener: 0 is back, 1 is publish, 2 is add images.
		backView.setOnClickListener(new LogClickListener(0));
		publishView.setOnClickListener(new LogClickListener(1));
		uploadLayout.setOnClickListener(new LogClickListener(2));
		// 设置GridView监听器
		imgGrid.setOnItemClickListener(new ImageItemClickListener(this));
		contentInput.addTextChangedListener(new ContentTextWatcher(this));
	}

	/**
	 * 保存数据
	 * 
	 * @param outState
	 *            Bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under "entity", the same key loadEntity reads on re-creation.
		if (entity != null) {
			outState.putSerializable("entity", entity);
		}
		super.onSaveInstanceState(outState);
	}

	/** 加载实体 */
	private void loadEntity(Bundle saveInstance) {
		inputPromptView.setText("300/300");

		// 尝试读取之前输入的信息
		if (saveInstance != null && !saveInstance.isEmpty()) {
			entity = (NewFeelEntity) saveInstance.getSerializable("entity");
		} else {
			String key = ApplicationData.instance.getAccount() + "_newFeel";
			String prefsValue = PrefsHelper.getString(this, key);
			// Clearing the key right after reading means a draft is restored at most once. A JSON
			// parse failure is swallowed and leaves entity null, so a new entity is made below.
			PrefsHelper.putString(this, key, ""); // 清空数据
			try {
				entity = JsonUtil.fromJson(prefsValue, new NewFeelEntity());
			} catch (JSONException e) {
			}
		}
		if (entity != null) {
			contentInput.setText(entity.getWz());
			if (entity.getTp() != null && !entity.getTp().isEmpty()) {
				imgAdapter.setData(entity.getTp());
			}
		} else {
			// 新建实体
			entity = new NewFeelEntity();
			// 获取用户所在城市
			if (ApplicationData.instance.getUserInfo() != null) {
				String positionTemp = ApplicationData.instance.getUserInfo().getCs();
				if (!ToastUtil.isEmpty(positionTemp)) {
					entity.setDd(positionTemp);
					positionView.setText(positionTemp);
				} else {
					// 设置地点为未知
					entity.setDd("未知");
					positionView.setText("未知");
				}
			}
		}
		// 初始化地图
		MapView mapView = new MapView(this);
		AMap aMap = mapView.getMap();
		// 开始定位
		locationTracker = new LogLocationTracker(this, this, aMap, 2000L, 1);
	}

	/** 返回是否存在数据 */
	private boolean hasContent() {
		// && binds tighter than ||: true when the text is non-empty or at least one image exists.
		return entity != null
				&& (!ToastUtil.isEmpty(entity.getWz()) || entity.getTp() != null && !entity.getTp().isEmpty());
	}

	/** 拍照或从相册选择图片 */
	private void openPhotoPicker() {
		// Remaining slots out of 6. Example: 4 images gives 2; no list gives 6.
		int surplusCount = 6;
		if (entity != null && entity.getTp() != null) {
			surplusCount = 6 - entity.getTp().size();
		}
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("surplus_count", surplusCount);
		startActivityForResult(intent, 100);
	}

	/**
	 * Activity反馈
	 * 
	 * @param requestCode
	 *            int
	 * @param resultCode
	 *            int
	 * @param data
	 *            Intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// 图片挑选
			if (resultCode != Activity.RESULT_OK) {
				// A cancelled picker changes nothing. On RESULT_OK the returned Intent is read
				// without a null check.
				return;
			}
			Bundle extras = data.getExtras();
			ArrayList<String> pictureList = extras.getStringArrayList("pic_list");
			if (pictureList != null && !pictureList.isEmpty()) {
				addPictures(pictureList);
			}
			break;
		}
	}

	/**
	 * 物理按钮监听
	 * 
	 * @param keyCode
	 *            int
	 * @param event
	 *            KeyEvent
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsaved content opens the save dialog and consumes the key; otherwise the
		// default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasContent()) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 确认退出 */
	private void confirmExit() {
		ConfirmDialog cd = new ConfirmDialog(this);
		cd.show("保存数据", "是否保存已填写的数据？", "保存");
		cd.setListener(new ExitDialogListener(this, cd));
	}

	/** 当Activity不可见时停止定位 */
	@Override
	protected void onStop() {
		// Leaving the screen clears the upload flag, so publish is allowed again after returning.
		uploading = false;
		if (locationTracker != null) {
			locationTracker.stop();
		}
		super.onStop();
	}

	/** 当Activity销毁时关闭定位 */
	@Override
	protected void onDestroy() {
		// A null tracker throws here, and the exception is swallowed so super.onDestroy still
		// runs.
		try {
			locationTracker.stop();
			locationTracker = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/** 点击事件 */
	public class LogClickListener implements View.OnClickListener {
		private int action;

		public LogClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View view) {
			switch (action) {
			case 0:
				// 取消
				if (hasContent()) {
					confirmExit();
				} else {
					finish();
				}
				break;
			case 1:
				// 发布
				// 如果不是上传中状态则可以发布
				if (!uploading) {
					publish();
				} else {
					ToastUtil.show(BuildLogActivity.this, "正在上传日志……");
				}
				break;
			case 2:
				// 添加图片
				if (entity.getTp() != null && entity.getTp().size() >= 6) {
					ToastUtil.show(BuildLogActivity.this, "只能添加6张图片，请删除后再添加");
					return;
				}
				openPhotoPicker();
				break;
			}
		}
	}

	/** 开始发布日志 */
	private void publish() {
		LogUtils.log("BuildLog", "发表日志：" + hasContent());

		if (!hasContent()) {
			ToastUtil.show(BuildLogActivity.this, "什么都没写呢？");
		} else {
			// Both counts are reset to 0 before each upload attempt.
			entity.setYpgs(0);
			entity.setSpgs(0);

			// 显示上传提示
			progressDialog = new LoadingDialog2(this, "上传数据...");

			// 开启线程发送数据
			if (uploadThread != null && uploadThread.isAlive()) {
				synchronized (uploadThread) {
					uploadThread.notify();
				}
			} else {
				uploadThread = new PublishThread(this);
				uploadThread.start();
			}
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @return boolean 是否操作成功
	 */
	private boolean compressImages() {
		// 复制图片列表
		ArrayList<String> listWaitForDo = new ArrayList<String>(entity.getTp());
		// 压缩图片
		ArrayList<String> listDone = RecordManager.getInstance().compressImages(listWaitForDo);

		if (listDone == null || listDone.isEmpty()) {
			return false;
		}
		entity.setTp(listDone);
		entity.setTpgs(listDone.size());
		return true;
	}

	/** 本地保存日志 */
	private void saveRecord() {
		// 保存记录
		int pkId = RecordManager.getInstance().saveFeel(entity);

		if (pkId > 0) {
			// 生成记录实体
			PelRecordEntity recordEntity = new PelRecordEntity();
			recordEntity.setId(pkId);
			recordEntity.setWz(entity.getWz());
			recordEntity.setDd(entity.getDd());
			recordEntity.setSj(System.currentTimeMillis());
			recordEntity.setZh(ApplicationData.instance.getAccount());

			// 发送信息
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
