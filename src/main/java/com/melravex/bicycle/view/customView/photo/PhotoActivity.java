/*
 * An image picker screen that scans external storage on a background thread, groups images by
 * folder, and shows them in a photo grid and a folder grid that can be hidden. onCreate runs three
 * steps in order: it finds the views, then configures the image loader, binds adapters and starts
 * the scan, then attaches listeners. Separate handler, thread and listener classes receive the
 * activity and reach its private state (the folder map, folder list, picked and all-image lists,
 * and the progress dialog) through the public static accessors. The chosen paths go back to the
 * caller under "pic_list", and the incoming "type" extra is echoed back. The screen replaces the
 * shared image-loader configuration while open and, on destroy, shuts it down and reinitialises
 * the app-wide loader.
 */
package com.melravex.bicycle.view.customView.photo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BackClickListener;
import com.melravex.bicycle.util.DateUtils;
import unnamed.DisplayOptions;
import unnamed.DoneClickListener;
import unnamed.FolderItemClickListener;
import unnamed.GroupLabelClickListener;
import unnamed.ImageLoadManager;
import unnamed.ImageScanThread;
import unnamed.LoaderConfig;
import com.melravex.bicycle.view.dialog.PhotoFolder;
import com.melravex.bicycle.view.dialog.PhotoGridAdapter;
import unnamed.PhotoGroupAdapter;
import unnamed.PhotoHandler;
import unnamed.PhotoItemClickListener;
import unnamed.UserInfoUtils;

@SuppressLint("HandlerLeak")
public class PhotoActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private static final int MSG_LOAD_START = 0;
	private static final int MSG_LOAD_DONE = 1;
	private static final int MSG_LOAD_FAILED = 2;
	private static final int MSG_UPDATE_FOLDERS = 3;
	private static final int MSG_UPDATE_PHOTOS = 4;
	private ProgressDialog mProgressDialog;
	private HashMap<String, ArrayList<String>> imgGroup = new HashMap<String, ArrayList<String>>();
	private ArrayList<PhotoFolder> folders = new ArrayList<PhotoFolder>();
	private ArrayList<String> total_picUrls = new ArrayList<String>();// 全部图片
	private int index = 0;
	// 选择的图片
	private ArrayList<String> pickPics = new ArrayList<String>();
	private ArrayList<String> pics = new ArrayList<String>();
	private GridView total_pictureGridView;
	private PhotoGroupAdapter groupAdapter;

	private TextView total_picture;
	// 显示选择了几张
	private TextView done_picture;
	private RelativeLayout group_list_layout;
	private TextView label_back;

	private PhotoGridAdapter photoAdapter;
	private int intentType;
	private int sycount;

	private GridView format_gridView;
	private boolean isShow = true;
	private Animation showAnimation;
	private Animation hiddenAnimation;

	/**
	 * Built once when the activity is created, so every camera capture from this instance uses the
	 * same file path.
	 */
	private final String FILE_NAME = DateUtils.getCurrentTime("yyyy-MM-dd_HH_mm_ss") + ".jpg";
	private final String PHOTO_PATH = UserInfoUtils.getDirectory("lhd") + "/"
			+ FILE_NAME;
	private Handler handler = new PhotoHandler(this);

	/**
	 * Each accessor hands back the field itself, so helpers that change a returned list change the
	 * data the adapters and returnPics use.
	 */
	public static void setProgressDialog(PhotoActivity activity, ProgressDialog dialog) {
		activity.mProgressDialog = dialog;
	}

	public static HashMap<String, ArrayList<String>> getImgGroup(PhotoActivity activity) {
		return activity.imgGroup;
	}

	public static void setFolders(PhotoActivity activity, ArrayList<PhotoFolder> folders) {
		activity.folders = folders;
	}

	public static ArrayList<PhotoFolder> getFolders(PhotoActivity activity) {
		return activity.folders;
	}

	public static ArrayList<String> getPics(PhotoActivity activity) {
		return activity.pics;
	}

	public static PhotoGroupAdapter getGroupAdapter(PhotoActivity activity) {
		return activity.groupAdapter;
	}

	public static int getSycount(PhotoActivity activity) {
		return activity.sycount;
	}

	public static void setIndex(PhotoActivity activity, int index) {
		activity.index = index;
	}

	public static int getIndex(PhotoActivity activity) {
		return activity.index;
	}

	public static ArrayList<String> getPickPics(PhotoActivity activity) {
		return activity.pickPics;
	}

	public static ArrayList<String> getTotalPicUrls(PhotoActivity activity) {
		return activity.total_picUrls;
	}

	public static PhotoGridAdapter getPhotoAdapter(PhotoActivity activity) {
		return activity.photoAdapter;
	}

	public static boolean isGroupListShown(PhotoActivity activity) {
		return activity.isShow;
	}

	public static String getPhotoPath(PhotoActivity activity) {
		return activity.PHOTO_PATH;
	}

	public static Handler getHandler(PhotoActivity activity) {
		return activity.handler;
	}

	public static void callRefreshButton(PhotoActivity activity) {
		activity.refreshButton();
	}

	public static void callPickerImageViewClick(PhotoActivity activity) {
		activity.pickerImageViewClick();
	}

	public static void callReturnPics(PhotoActivity activity, ArrayList<String> list) {
		activity.returnPics(list);
	}

	public static ArrayList<PhotoFolder> callInitFolder(PhotoActivity activity,
			HashMap<String, ArrayList<String>> imgGroup) {
		return activity.initFolder(imgGroup);
	}

	public static void callDismissProgressDialog(PhotoActivity activity) {
		activity.dismissProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photo);

		init();

		initView();

		initListener();

	}

	private void init() {
		total_pictureGridView = (GridView) findViewById(R.id.gv_photo_imgs);
		// A transparent colour drawable hides the grid's default press highlight.
		total_pictureGridView.setSelector(new ColorDrawable(0));
		// 查询文件夹个数label
		total_picture = (TextView) findViewById(R.id.tv_photo_total_group);
		// 选择了几张label
		done_picture = (TextView) findViewById(R.id.tv_photo_total_number);
		// 选择查询文件夹的列表
		format_gridView = (GridView) findViewById(R.id.lv_photo_groups);
		format_gridView.setSelector(new ColorDrawable(0));
		group_list_layout = (RelativeLayout) findViewById(R.id.rl_photo_list_layout);
		label_back = (TextView) findViewById(R.id.ll_photo_back);
	}

	private void initView() {
		// 设置图片加载
		DisplayOptions options = new DisplayOptions.Builder().setCacheInMemory(true)
				.setCacheOnDisk(false).build();
		LoaderConfig config = new LoaderConfig.Builder(this)
				.setDefaultOptions(options).setMemoryCacheSize(2 * 1024 * 1024).build();
		ImageLoadManager.getInstance().init(config);
		// -1 is used when the caller passes no type, and the value is returned unchanged in the
		// result.
		intentType = getIntent().getIntExtra("type", -1);
		// Falls back to 6 when the caller passes no surplus_count; helpers read it through
		// getSycount.
		sycount = getIntent().getIntExtra("surplus_count", 6);
		groupAdapter = new PhotoGroupAdapter(PhotoActivity.this, folders);
		format_gridView.setAdapter(groupAdapter);
		// Both adapters are built over the same list objects the helpers reach through the
		// accessors, and they exist before the scan starts below.
		photoAdapter = new PhotoGridAdapter(PhotoActivity.this,
				total_picUrls, pickPics);
		total_pictureGridView.setAdapter(photoAdapter);
		initPicForPhotoOpra();
	}

	private void initListener() {
		total_pictureGridView.setOnScrollListener(this);
		// 完成事件
		done_picture.setOnClickListener(new DoneClickListener(this));
		// 后退事件
		label_back.setOnClickListener(new BackClickListener(this));
		// 点击文件夹label的事件
		total_picture.setOnClickListener(new GroupLabelClickListener(this));

		// 点击选择文件夹的事件
		format_gridView.setOnItemClickListener(new FolderItemClickListener(this));

		// 点击照片的事件
		total_pictureGridView.setOnItemClickListener(new PhotoItemClickListener(this));
	}

	/***
	 * 刷新确定按钮
	 */
	private void refreshButton() {
		// With 3 picks the label reads "确定(3)" on blue; with none it shows plain "确定" on black.
		int picNum = pickPics.size();
		if (picNum > 0) {
			done_picture.setText("确定(" + picNum + ")");
			done_picture.setBackgroundResource(R.color.blue);
		} else {
			done_picture.setText("确定");
			done_picture.setBackgroundResource(R.color.black);
		}
	}

	/**
	 * 使文件夹列表布局可以隐藏和展示
	 */
	private void pickerImageViewClick() {
		// Both animations are loaded on first use and reused on every later toggle.
		if (showAnimation == null) {
			showAnimation = AnimationUtils.loadAnimation(PhotoActivity.this,
					R.anim.act_bottom_to_top);
		}
		if (hiddenAnimation == null) {
			hiddenAnimation = AnimationUtils.loadAnimation(PhotoActivity.this,
					R.anim.act_top_to_bottom);
		}
		// The visible state flips on each call; the animation starts and the views are then set to
		// GONE or VISIBLE straight away.
		if (isShow) {
			isShow = false;
			group_list_layout.startAnimation(hiddenAnimation);
			group_list_layout.setVisibility(View.GONE);
			format_gridView.setVisibility(View.GONE);
		} else {
			isShow = true;
			group_list_layout.startAnimation(showAnimation);
			group_list_layout.setVisibility(View.VISIBLE);
			format_gridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 接收拍照后的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 拍照
		if (requestCode == 200 && resultCode == RESULT_OK) {
			pickPics.add(PHOTO_PATH);
			returnPics(pickPics);
		}
	}

	/**
	 * 返回选择的图片并关闭界面
	 */
	private void returnPics(ArrayList<String> list) {
		// The loader's cache is cleared before finishing, and onDestroy clears it again and shuts
		// the loader down.
		ImageLoadManager.getInstance().clearCache();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("pic_list", list);
		intent.putExtras(bundle);
		intent.putExtra("type", intentType);
		setResult(RESULT_OK, intent);
		PhotoActivity.this.finish();
	}

	private void initPicForPhotoOpra() {
		// 读取数据库中的照片
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog opens before the thread starts; helpers close it through
		// callDismissProgressDialog.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		new ImageScanThread(this).start();
	}

	/**
	 * 组装分组界面GridView的数据源，扫描手机时所有图片信息按文件夹放在hashMap内
	 */
	private ArrayList<PhotoFolder> initFolder(HashMap<String, ArrayList<String>> imgGroup) {
		// An empty map yields null rather than an empty list, so callers must handle null.
		if (imgGroup.size() == 0) {
			return null;
		}
		ArrayList<PhotoFolder> folders = new ArrayList<PhotoFolder>();
		Iterator<Map.Entry<String, ArrayList<String>>> it = imgGroup.entrySet()
				.iterator();
		while (it.hasNext()) {
			PhotoFolder folder = new PhotoFolder();
			Map.Entry<String, ArrayList<String>> entry = it.next();
			String folderName = entry.getKey();
			List<String> imgList = entry.getValue();

			// A key such as "/sdcard/DCIM/Camera" holding 12 paths becomes name "Camera", count
			// 12, and the first path as its cover; an empty path list would throw at get(0).
			String lastName = new File(folderName).getName();
			folder.setName(lastName);
			folder.setCount(imgList.size());
			folder.setCoverPath(imgList.get(0));
			folder.setPath(folderName);
			folders.add(folder);
		}

		// Folders come out in HashMap iteration order, and the result is a new list that leaves
		// the folders field unchanged.
		return folders;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading dialog shows, any key just closes it and is consumed, so Back closes
		// the dialog first and the screen only on the next press.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void dismissProgressDialog() {
		// The null check covers the no-storage case, where no dialog was ever created.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Errors from clearing or shutting down are swallowed, so the app-wide loader is still
		// reinitialised and super.onDestroy still runs.
		try {
			ImageLoadManager.getInstance().clearCache();
			ImageLoadManager.getInstance().shutdown();
		} catch (Exception e) {
		}
		ApplicationData.instance.initImageLoader();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView paramAbsListView, int paramInt1,
						 int paramInt2, int paramInt3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrialState) {
		switch (scrialState) {
			// Loading pauses during a fling and resumes at rest; a touch scroll leaves the current
			// state unchanged.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滑动时恢复加载
				ImageLoadManager.getInstance().resumeLoading();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 当快速滑动时加载停止
				ImageLoadManager.getInstance().pauseLoading();
				break;
			default:
				break;
		}

	}
}
