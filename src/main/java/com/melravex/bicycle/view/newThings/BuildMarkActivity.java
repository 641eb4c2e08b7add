/*
 * Lets the user build a landmark from a title, introduction, tags, position and up to 6 images,
 * and publish it after checking every field. Each field except the title is edited in another
 * activity started with request code 100 and a "type" extra (3 tags, 4 introduction, 5 position, 6
 * images). applyResult routes each result by the "type" it carries back. The draft is restored
 * from the Bundle key "newMark", or else once from the per-account preference draft. Publishing
 * sets uploading and starts a MarkPublishThread. The back key and onDestroy interrupt that thread
 * if it is running.
 */
package com.melravex.bicycle.view.newThings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.mark.MarkEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;

import java.util.ArrayList;

import org.json.JSONException;

import unnamed.LocationTracker;
import unnamed.PhotoAdapter;
import unnamed.JsonUtil;
import unnamed.PrefsHelper;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.MarkMessageHandler;
import unnamed.MarkImageClickListener;
import unnamed.TitleTextWatcher;
import unnamed.MarkImageAdapter;
import unnamed.MarkLocationTracker;
import unnamed.MarkPublishThread;
import unnamed.MarkExitDialogListener;

/** 新建地标 */
@SuppressLint("HandlerLeak")
public class BuildMarkActivity extends BaseActivity {
	private MarkEntity markEntity; // 地标实体
	private TextView cancelView;
	private TextView publishView;
	private TextView tagsView;
	private TextView introduceView;
	private TextView positionView;
	private TextView uploadCountView;
	private EditText titleInput;
	private LinearLayout introduceLayout;
	private LinearLayout positionLayout;
	private LinearLayout uploadLayout;
	private LinearLayout tagLayout;
	private GridView imgGrid;
	private LocationTracker locationTracker;
	private PhotoAdapter imgAdapter;
	/**
	 * Defaults to false; publish sets it true before starting the thread, and other code clears it
	 * through setUploading.
	 */
	private boolean uploading;
	private LoadingDialog2 progressDialog;
	private Thread uploadThread;
	/**
	 * Built when the activity is constructed, so it exists before onCreate.
	 */
	private Handler handler = new MarkMessageHandler(this);

	/**
	 * Static accessors return private fields as they are; imgAdapter stays null until loadEntity
	 * and the views until bindViews.
	 */
	public static MarkEntity getMarkEntity(BuildMarkActivity activity) {
		return activity.markEntity;
	}

	public static Handler getHandler(BuildMarkActivity activity) {
		return activity.handler;
	}

	public static LoadingDialog2 getProgressDialog(BuildMarkActivity activity) {
		return activity.progressDialog;
	}

	public static void setUploading(BuildMarkActivity activity, boolean uploading) {
		activity.uploading = uploading;
	}

	public static PhotoAdapter getImgAdapter(BuildMarkActivity activity) {
		return activity.imgAdapter;
	}

	public static TextView getUploadCountView(BuildMarkActivity activity) {
		return activity.uploadCountView;
	}

	public static TextView getPositionView(BuildMarkActivity activity) {
		return activity.positionView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadEntity must follow bindViews: fillViews writes to the views, and the grid adapter is
		// created there.
		setContentView(R.layout.activity_build_mark);
		// 绑定控件
		bindViews();
		// 注册监听器
		bindListeners();
		// 加载数据
		loadEntity(savedInstanceState);
	}

	/** 绑定控件 */
	private void bindViews() {
		introduceLayout = (LinearLayout) findViewById(R.id.ll_buildMark_introduce);
		positionLayout = (LinearLayout) findViewById(R.id.ll_buildMark_position);
		uploadLayout = (LinearLayout) findViewById(R.id.ll_buildMark_uploadImg);
		tagLayout = (LinearLayout) findViewById(R.id.ll_buildMark_tag);
		cancelView = (TextView) findViewById(R.id.tv_buildMark_cancel);
		publishView = (TextView) findViewById(R.id.tv_buildMark_publish);
		tagsView = (TextView) findViewById(R.id.tv_buildMark_tags);
		introduceView = (TextView) findViewById(R.id.tv_buildMark_introduce);
		positionView = (TextView) findViewById(R.id.tv_buildMark_position);
		uploadCountView = (TextView) findViewById(R.id.tv_buildMark_uploadImg);
		titleInput = (EditText) findViewById(R.id.tv_buildMark_title);
		imgGrid = (GridView) findViewById(R.id.gv_buildMark_imgs);
		imgGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 绑定监听器 */
	private void bindListeners() {
		// Codes 3 to 6 equal the "type" extras sent to the child activities and matched in
		// applyResult; no view uses code 2.
		cancelView.setOnClickListener(new MarkClickListener(0));
		publishView.setOnClickListener(new MarkClickListener(1));
		tagLayout.setOnClickListener(new MarkClickListener(3));
		introduceLayout.setOnClickListener(new MarkClickListener(4));
		positionLayout.setOnClickListener(new MarkClickListener(5));
		uploadLayout.setOnClickListener(new MarkClickListener(6));
		// 设置GridView监听器
		imgGrid.setOnItemClickListener(new MarkImageClickListener(this));
		titleInput.addTextChangedListener(new TitleTextWatcher(this));
	}

	/** 监听事件 */
	class MarkClickListener implements View.OnClickListener {
		private int action;

		public MarkClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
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
				publish();
				break;
			case 3:
				// 选择标签
				startTagActivity(3, 2, "地标标签", tagsView.getText().toString().trim(),
						getResources().getStringArray(R.array.markTag));
				break;
			case 4:
				// 地标介绍
				startInputActivity(4, 150, introduceView.getText().toString(), "地标介绍");
				break;
			case 5:
				// 选择位置
				Intent intent = new Intent(BuildMarkActivity.this, SelectPositionActivity.class);
				// 查看地图
				intent.putExtra("lookMap", 1);
				intent.putExtra("site", positionView.getText().toString());
				intent.putExtra("type", 5);
				intent.putExtra("title", "地标位置");
				startActivityForResult(intent, 100);
				break;
			case 6:
				// 添加图片
				// 剩余可挑选图片数量
				int countPic = 6 - (markEntity.getTp() == null ? 0 : markEntity.getTp().size());
				Intent mIntent = new Intent(BuildMarkActivity.this, PhotoActivity.class);
				mIntent.putExtra("type", 6);
				mIntent.putExtra("surplus_count", countPic);
				startActivityForResult(mIntent, 100);
				break;
			}
		}
	}

	/** 加载实体 */
	private void loadEntity(Bundle savedInstanceState) {
		// 尝试读取之前输入的信息
		if (savedInstanceState != null) {
			markEntity = (MarkEntity) savedInstanceState.getSerializable("newMark");
		} else {
			String key = ApplicationData.instance.getAccount() + "_newMark";
			String prefsValue = PrefsHelper.getString(BuildMarkActivity.this, key);
			// The draft is cleared as soon as it is read, so it is restored only once. A JSON
			// parse error is swallowed and leaves markEntity null.
			PrefsHelper.putString(BuildMarkActivity.this, key, "");
			try {
				markEntity = JsonUtil.fromJson(prefsValue, new MarkEntity());
			} catch (JSONException e) {
			}
		}

		if (markEntity != null) {
			fillViews();
		} else {
			markEntity = new MarkEntity();
		}

		// The adapter receives the entity's current list, which may be null for a new entity.
		imgAdapter = new MarkImageAdapter(this, this, markEntity.getTp());
		imgGrid.setAdapter(imgAdapter);
		// 初始化地图
		MapView mapView = new MapView(this);
		AMap aMap = mapView.getMap();
		// 开始定位
		locationTracker = new MarkLocationTracker(this, this, aMap, 1800000L, 1);
	}

	/** 填入已有文字 */
	private void fillViews() {
		introduceView.setText(markEntity.getNr());
		positionView.setText(markEntity.getWz());
		titleInput.setText(markEntity.getMc());
		// The image count shows only when a list exists.
		if (markEntity.getTp() != null)
			uploadCountView.setText(markEntity.getTp().size() + "张");
	}

	/**
	 * 保存输入值
	 * 
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (markEntity != null) {
			outState.putSerializable("newMark", markEntity);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 接收反馈
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Case 100 has no break and falls into default, which only breaks.
			if (resultCode == Activity.RESULT_OK) {
				// 应用结果
				applyResult(data);
			}
		default:
			break;
		}
	}

	/** 应用反馈的结果 */
	private void applyResult(Intent intent) {
		ArrayList<String> pictureList;
		// A missing "type" reads as -1, matches no case, and applies nothing.
		int type = intent.getIntExtra("type", -1);
		String content = intent.getStringExtra("content");
		switch (type) {
		case 3:
			tagsView.setText(content);
			// 设置标签
			markEntity.setBq(content);
			break;
		case 4:
			introduceView.setText(content);
			// 设置内容
			markEntity.setNr(content);
			break;
		case 5:
			// 接收坐标
			String address = intent.getStringExtra("address");
			positionView.setText(address);
			// 赋值位置信息
			markEntity.setWz(address);
			// Missing coordinates default to 0.
			markEntity.setJd(intent.getDoubleExtra("jd", 0));
			markEntity.setWd(intent.getDoubleExtra("wd", 0));
			markEntity.setCs(intent.getStringExtra("city"));
			break;
		case 6:
			// 选择图片
			pictureList = intent.getStringArrayListExtra("pic_list");
			if (pictureList != null && !pictureList.isEmpty()) {
				// 添加图片路径
				if (markEntity.getTp() == null) {
					markEntity.setTp(pictureList);
				} else {
					markEntity.getTp().addAll(pictureList);
				}
				imgAdapter.setData(markEntity.getTp());
			}
			if (markEntity.getTp() != null) {
				uploadCountView.setText(markEntity.getTp().size() + "张");
			}
			break;
		}
	}

	/** 发布 */
	public void publish() {
		// Taps while uploading are ignored silently. Checks run in order and the first failure
		// shows its toast. Example: a title but no introduction shows "介绍不能为空".
		if (!uploading) {
			// 判定是否为空
			if (markEntity == null) {
				ToastUtil.show(BuildMarkActivity.this, "数据不能为空");
			} else if (ToastUtil.isEmpty(markEntity.getMc())) {
				ToastUtil.show(BuildMarkActivity.this, "标题不能为空");
			} else if (ToastUtil.isEmpty(markEntity.getNr())) {
				ToastUtil.show(BuildMarkActivity.this, "介绍不能为空");
			} else if (ToastUtil.isEmpty(markEntity.getWz())) {
				ToastUtil.show(BuildMarkActivity.this, "必须选择位置");
			} else if (ToastUtil.isEmpty(markEntity.getBq())) {
				ToastUtil.show(BuildMarkActivity.this, "必须挑选标签");
			} else if (markEntity.getTp() == null || markEntity.getTp().isEmpty()) {
				ToastUtil.show(BuildMarkActivity.this, "至少上传一张图片");
			} else {
				// 显示上传提示
				progressDialog = new LoadingDialog2(BuildMarkActivity.this, "上传数据...");
				// Set before the thread starts, so a second tap cannot start another upload.
				uploading = true;
				uploadThread = new MarkPublishThread(BuildMarkActivity.this);
				uploadThread.start();
			}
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
		// The thread is interrupted first, on any back press. interrupt only sets a flag that the
		// thread must check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// 强制停止发布线程
				if (uploadThread != null && uploadThread.isAlive()) {
					uploadThread.interrupt();
				}
			} catch (Exception e) {
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				// 隐藏进度框
				progressDialog.dismiss();
				// With the progress dialog showing, the first back press only hides it; the next
				// one goes on to the content check.
				return true;
			} else if (hasContent()) {
				confirmExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 判断是否存在内容 */
	private boolean hasContent() {
		// True when the introduction, title or tags are non-empty, or at least one image exists.
		// The position alone does not count: with only a position chosen, back finishes without
		// asking.
		return markEntity != null
				&& (!(ToastUtil.isEmpty(markEntity.getNr()) && ToastUtil.isEmpty(markEntity.getMc()) && ToastUtil
						.isEmpty(markEntity.getBq())) || markEntity.getTp() != null && !markEntity.getTp().isEmpty());
	}

	/** 确认退出 */
	private void confirmExit() {
		ConfirmDialog cd = new ConfirmDialog(BuildMarkActivity.this);
		cd.show("保存数据", "是否保存已填写的数据？", "保存");
		// MarkExitDialogListener receives both the activity and the dialog it answers.
		cd.setListener(new MarkExitDialogListener(BuildMarkActivity.this, cd));
	}

	/**
	 * 输入框
	 * 
	 * @param type
	 *            要回传的类型
	 * @param inputSize
	 *            最多输入的文字
	 * @param content
	 *            初始化内容
	 * @param title
	 *            Activity标题
	 */
	private void startInputActivity(int type, int inputSize, String content, String title) {
		// Result code 100 with the given "type" routes the returned text through applyResult.
		Intent mIntent = new Intent(BuildMarkActivity.this, InputActivity.class);
		mIntent.putExtra("type", type);
		mIntent.putExtra("title", title);
		mIntent.putExtra("content", content);
		mIntent.putExtra("limitCount", inputSize);
		startActivityForResult(mIntent, 100);
	}

	/** 选择标签 */
	private void startTagActivity(int type, int maxTag, String title, String object, String[] objArray) {
		Intent mIntent = new Intent(BuildMarkActivity.this, SelectTagActivity.class);
		mIntent.putExtra("type", type);
		mIntent.putExtra("title", title);
		mIntent.putExtra("content", object);
		mIntent.putExtra("limitCount", maxTag);
		mIntent.putExtra("tags", objArray);
		startActivityForResult(mIntent, 100);
	}

	/** 当Activity不可见时停止定位 */
	@Override
	protected void onStop() {
		// Only location stops here; the upload flag and thread are left as they are.
		if (locationTracker != null) {
			locationTracker.stop();
		}
		super.onStop();
	}

	/** 当Activity销毁时关闭定位 */
	@Override
	protected void onDestroy() {
		if (locationTracker != null) {
			locationTracker.stop();
			locationTracker = null;
		}
		try {
			// 强制停止发布线程
			if (uploadThread != null && uploadThread.isAlive()) {
				uploadThread.interrupt();
			}
		} catch (Exception e) {
		} finally {
			// In finally, so the reference is cleared even if interrupt throws.
			uploadThread = null;
		}
		super.onDestroy();
	}
}
