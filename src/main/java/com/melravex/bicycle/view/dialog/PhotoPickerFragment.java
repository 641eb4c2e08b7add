/*
 * Lets the user pick up to a set number of JPEG or PNG images from external storage, grouped by
 * parent folder, or take a new photo with the camera. onLoad binds the views, broadcasts a media
 * scan, builds both adapters and starts a background query. That query fills allPaths and
 * groupImages, builds the folder list and posts handler messages. Handler messages refresh the
 * adapters or launch the camera. selectedPaths is the one list shared with the photo adapter and
 * is handed back through closeFragment when selection ends.
 */
package com.melravex.bicycle.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PhotoPickerFragment extends BaseFragment {

	/**
	 * What codes sent to handler; MSG_NO_IMAGE falls through into the MSG_CAPTURE branch.
	 */
	private static final int MSG_NO_IMAGE = 0;
	private static final int MSG_LOAD_GROUPS = 1;
	private static final int MSG_SHOW_GROUP = 2;
	private static final int MSG_CAPTURE = 3;
	private static final int MSG_SHOW_ALL = 4;

	/**
	 * Maps a parent directory's absolute path to its image paths in query order, newest first; the
	 * same key is stored as the folder's note so a folder click can look its list up again.
	 */
	private HashMap<String, ArrayList<String>> groupImages = new HashMap<String, ArrayList<String>>();
	/**
	 * After loading, entry 0 is the synthetic capture entry, entry 1 is "all images", and real
	 * folders follow in HashMap iteration order.
	 */
	private ArrayList<PhotoFolder> groups = new ArrayList<PhotoFolder>();
	private ArrayList<String> allPaths = new ArrayList<String>();

	/**
	 * Overwritten from the "surplus_count" argument; a value of 1 switches the photo grid to
	 * single-pick mode, where the first tap finishes.
	 */
	private int maxCount = 5;

	private PhotoGridAdapter photoAdapter;
	private PhotoFolderAdapter groupAdapter;
	private ProgressDialog loadingDialog;

	private GridView gridPhotos;
	private TextView groupNameView;
	private TextView confirmView;
	private GridView groupGrid;
	private RelativeLayout groupListLayout;
	private TextView backView;
	private TextView cancelView;

	private Animation outAnimation;
	private Animation inAnimation;

	/**
	 * Index into groups of the folder on screen; it starts at 0, the capture entry, which never
	 * reaches the comparison, so the first click on any other folder counts as a change.
	 */
	private int currentGroup = 0;
	/**
	 * The same instance is given to the photo adapter and mutated in place by the grid click
	 * listener, so both always see one selection.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Reused list: cleared and refilled on each folder change, so the adapter keeps pointing at
	 * the same instance.
	 */
	private ArrayList<String> groupPaths = new ArrayList<String>();
	/**
	 * Starts true, so confirm and group-name clicks are ignored until a folder click hides the
	 * list.
	 */
	private boolean groupListShown = true;
	/**
	 * Built once per fragment instance, so every capture from this instance writes to the same
	 * file name.
	 */
	private final String fileName = DateUtils.formatNow("yyyyMMddHHmmss")
			+ ".jpg";
	private final String capturePath = ImageLoader.getDirectory() + "/"
			+ fileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_photo, container, false);
	}

	private void bindViews(View view) {
		gridPhotos = (GridView) view.findViewById(R.id.gv_photo_imgs);
		gridPhotos.setSelector(new ColorDrawable(Color.TRANSPARENT));

		groupNameView = (TextView) view.findViewById(R.id.tv_photo_total_group);
		confirmView = (TextView) view.findViewById(R.id.tv_photo_total_number);
		groupGrid = (GridView) view.findViewById(R.id.lv_photo_groups);
		groupGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		groupListLayout = (RelativeLayout) view
				.findViewById(R.id.rl_photo_list_layout);
		backView = (TextView) view.findViewById(R.id.ll_photo_back);
		cancelView = (TextView) view.findViewById(R.id.tv_photo_cancel);
	}

	@Override
	public void onLoad() {
		// bind views
		try {
			// Any exception in these steps is reported and the remaining steps are skipped; if
			// binding fails, no listeners are attached.
			bindViews(getView());
			// scan all external album
			scanMedia();
			// init adapters
			initAdapters();
			// set up listeners
			bindListeners();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void scanMedia() {
		try {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getActivity(), "暂无外部存储", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// On API 19 and later the storage root is sent as a scan-file broadcast, older
			// versions get a media-mounted broadcast; the broadcast is asynchronous and loadImages
			// does not wait for it.
			if (Build.VERSION.SDK_INT >= 19) {
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(Environment
						.getExternalStorageDirectory());
				mediaScanIntent.setData(contentUri);
				getActivity().sendBroadcast(mediaScanIntent);
			} else {
				getActivity().sendBroadcast(
						new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void initAdapters() {
		// Bundle.getInt returns 0 for a missing key; with 0 the limit check sees size >= 0 on
		// every tap, so each unselected photo only shows the limit dialog.
		maxCount = getArguments().getInt("surplus_count");

		groupAdapter = new PhotoFolderAdapter(getActivity(), groups);
		groupGrid.setAdapter(groupAdapter);

		photoAdapter = new PhotoGridAdapter(getActivity(), groupPaths,
				selectedPaths);
		gridPhotos.setAdapter(photoAdapter);
		// Runs after both adapters exist because the handler messages it triggers call
		// groupAdapter and photoAdapter.
		loadImages();
	}

	private void bindListeners() {
		/*
		 * 完成按钮事件监听
		 */
		confirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (groupListShown)
					return;
				finishSelect(selectedPaths);
			}
		});

		/*
		 * 返回按钮监听
		 */
		backView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				closeFragment(PhotoPickerFragment.this, null, R.anim.slide_out_right);
			}
		});

		/*
		 * 取消按钮监听
		 */
		cancelView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				closeFragment(PhotoPickerFragment.this, null, R.anim.slide_out_right);
			}
		});

		/*
		 * groupNameView添加点击事件监听
		 */
		groupNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (groupListShown)
					return;
				toggleGroupList();
			}
		});

		/*
		 * 选择分类，显示选择后的照片
		 */
		groupGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Position 0 is the capture entry; the folder list stays shown and the camera
				// opens after a 500 ms delay.
				if (position == 0) {
					System.gc();
					handler.sendEmptyMessageDelayed(MSG_CAPTURE, 500);
					return;
				}
				// The list is visible whenever its items can be clicked, so this call hides it.
				toggleGroupList();
				// Re-clicking the current folder resends its message without a loading dialog;
				// position 1 is "all images" and maps to MSG_SHOW_ALL.
				if (position == currentGroup)
					// 点击的是当前分组
					handler.sendEmptyMessageDelayed(position == 1 ? MSG_SHOW_ALL : MSG_SHOW_GROUP, 500);
				else {
					currentGroup = position;
					loadingDialog = ProgressDialog.show(getActivity(), null,
							"正在加载...");
					if (position == 1) {// 点击的是所有图片
						handler.sendEmptyMessageDelayed(MSG_SHOW_ALL, 500);
					} else {// 点击的是分好的一个类，从Map里面取
						groupPaths.clear();
						// Only real folders reach here, since positions 0 and 1 are handled above
						// and the synthetic entries carry no note.
						String key = groups.get(position).getNote();
						groupPaths.addAll(groupImages.get(key));
						handler.sendEmptyMessageDelayed(MSG_SHOW_GROUP, 500);
					}
				}
			}
		});

		/*
		 * 一级菜单，选择照片，当maxCount=1，表示单选，打开此页面即选中，直接返回，否则显示多选结果
		 */
		gridPhotos.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				String path = (String) photoAdapter.getItem(position);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.grid_img);
				// Three cases: tapping a selected photo removes it; in multi mode, with maxCount 3
				// and three chosen, a fourth tap shows the limit dialog; in single mode the first
				// tap adds it and finishes at once.
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
					imageView.setImageResource(R.drawable.pic_select_no);
				} else if (maxCount != 1) {// 不止选择单张
					if (selectedPaths.size() >= maxCount) {
						showLimitDialog(maxCount);
						return;
					}
					selectedPaths.add(path);
					imageView.setImageResource(R.drawable.pic_select_sel);
				} else {
					selectedPaths.add(path);
					imageView.setImageResource(R.drawable.pic_select_sel);
					if (selectedPaths.size() >= maxCount) {
						finishSelect(selectedPaths);
						return;
					}
				}
				updateConfirmButton();
			}
		});
	}

	/**
	 * Update the text and background state of confirm button.
	 */
	private void updateConfirmButton() {
		// The label shows the count, e.g. two picks read "确定(2)", and the background turns blue.
		int count = selectedPaths.size();
		if (count > 0) {
			confirmView.setText("确定(" + count + ")");
			confirmView.setBackgroundResource(R.color.blue);
		} else {
			confirmView.setText("确定");
			confirmView.setBackgroundResource(R.color.bottom_bar);
		}
	}

	/**
	 * 切换分组列表的显示状态
	 */
	private void toggleGroupList() {
		// Both animations are loaded lazily on first toggle and reused afterwards.
		if (inAnimation == null) {
			inAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.act_bottom_to_top);

		}
		if (outAnimation == null) {
			outAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.act_top_to_bottom);
		}
		if (groupListShown) {
			groupListShown = false;
			// Visibility changes right after the animation starts, and the flag is flipped first
			// so click guards see the new state.
			groupListLayout.startAnimation(outAnimation);
			groupListLayout.setVisibility(View.GONE);
			groupGrid.setVisibility(View.GONE);
		} else {
			groupListShown = true;
			groupListLayout.startAnimation(inAnimation);
			groupListLayout.setVisibility(View.VISIBLE);
			groupGrid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 is the request code used in MSG_CAPTURE; the new photo is appended to whatever was
		// already chosen and the selection returns immediately.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			selectedPaths.add(capturePath);
			finishSelect(selectedPaths);
		}
	}

	/**
	 * An empty or null selection closes the fragment with null instead of an empty list.
	 */
	private void finishSelect(ArrayList<String> paths) {
		if (paths == null || paths.isEmpty()) {
			closeFragment(this, null, R.anim.slide_out_right);
			return;
		}
		closeFragment(this, paths, R.anim.slide_out_right);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, even when the fragment is no
			// longer added.
			dismissLoading();
			// A message that arrives after the picker was closed finds no activity to work in.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			// No break: after the toast, control falls into MSG_CAPTURE so an empty library opens
			// the camera directly.
			case MSG_NO_IMAGE:
				ToastUtil.showToast(getActivity(), "没有图片，拍一张吧！");
				// 没有图片时直接打开相机
			case MSG_CAPTURE:
				Intent capture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to capturePath, so
				// onActivityResult never reads the returned intent.
				capture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(capturePath)));
				startActivityForResult(capture, 200);
				break;
			case MSG_LOAD_GROUPS:
				groupAdapter.refreshItems(groups);
				break;
			case MSG_SHOW_GROUP:
				photoAdapter.updateData(groupPaths, selectedPaths);
				break;
			case MSG_SHOW_ALL:
				photoAdapter.updateData(allPaths, selectedPaths);
				break;
			}
		}
	};

	/**
	 * 使用内容提供者，加载图片
	 */
	private void loadImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog = ProgressDialog.show(getActivity(), null, "正在加载...");
		// The query runs off the calling thread; results reach the adapters only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				// 搜索通用外部存储
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver cr = getActivity().getContentResolver();
				// Selects JPEG or PNG, ordered by DATE_ADDED descending, so allPaths.get(0) and
				// each folder's first path are the newest images.
				String where = MediaStore.Images.Media.MIME_TYPE
						+ "=? or "
						+ MediaStore.Images.Media.MIME_TYPE
						+ "=?";
				String[] param = new String[] { "image/jpeg", "image/png" };
				Cursor cursor = cr.query(mImageUri, null, where, param,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// Grouping uses the parent directory: "/a/b/c.jpg" gets key "/a/b", which
					// buildGroups shows as folder "b".
					File parentFile = new File(path).getParentFile();
					String key = parentFile.getAbsolutePath();
					allPaths.add(path); // 添加照片到所有照片列表
					if (!groupImages.containsKey(key)) { // 将此照片添加到对应的分组当中
						ArrayList<String> list = new ArrayList<String>();
						list.add(path);
						groupImages.put(key, list);
					} else
						groupImages.get(key).add(path);
				}
				cursor.close();
				// 根据分组构建文件夹列表
				ArrayList<PhotoFolder> list = buildGroups(groupImages);
				// With no images at all, MSG_NO_IMAGE toasts and opens the camera instead of
				// showing folders.
				if (list == null || list.isEmpty() || allPaths.isEmpty()) {
					handler.sendEmptyMessage(MSG_NO_IMAGE);
					return;
				}
				// The two synthetic entries are inserted at fixed positions that the folder click
				// listener relies on.
				groups = list;
				PhotoFolder photoFolder = new PhotoFolder();
				photoFolder.setFolderName("拍照");
				groups.add(0, photoFolder);
				PhotoFolder photoFolder2 = new PhotoFolder();
				photoFolder2.setFolderName("所有图片");
				photoFolder2.setImageCount(allPaths.size());
				photoFolder2.setCoverPath(allPaths.get(0));
				groups.add(1, photoFolder2);
				handler.sendEmptyMessage(MSG_LOAD_GROUPS);
			}
		}.start();
	}

	/**
	 * 创建分组数据
	 */
	private ArrayList<PhotoFolder> buildGroups(
			HashMap<String, ArrayList<String>> albums) {
		// Returns null for an empty map; the caller treats null and empty alike.
		if (albums.size() == 0)
			return null;
		ArrayList<PhotoFolder> albumList = new ArrayList<PhotoFolder>();
		for (Map.Entry<String, ArrayList<String>> entry : albums.entrySet()) {
			PhotoFolder al = new PhotoFolder();
			String path = entry.getKey();
			List<String> paths = entry.getValue();
			al.setFolderName(new File(path).getName());
			al.setImageCount(paths.size());
			// The first path of each list is its newest image, used as the folder cover.
			al.setCoverPath(paths.get(0));
			al.setNote(path);
			albumList.add(al);
		}
		return albumList;
	}

	@Override
	public boolean isBackInterceptedFlag() {
		// Back while loading dismisses the dialog and consumes the press; the loading thread keeps
		// running.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			return true;
		}
		return super.isBackInterceptedFlag();
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onStop() {
		System.gc();
		super.onStop();
	}

	/**
	 * 照片超额，弹出提示框
	 */
	private void showLimitDialog(Integer limitCount) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉window窗口的标题设置
		dialog.setCanceledOnTouchOutside(true);// 设置点击对话框之外的地方dialog消失
		dialog.setContentView(R.layout.ft_photo_dialog);
		// The dialog is shown before its views are looked up, then shown again after the window is
		// resized to full width.
		dialog.show();
		TextView content = (TextView) dialog
				.findViewById(R.id.dialog_content);
		content.setText("只能选择" + limitCount.intValue() + "张图片");
		TextView checkBtn = (TextView) dialog
				.findViewById(R.id.dialog_check);
		checkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Full width and wrapped height override the default dialog window size.
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);
		dialog.show();
	}
}
