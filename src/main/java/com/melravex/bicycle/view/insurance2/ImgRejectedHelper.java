/*
 * Runs a screen inside a host fragment where a policy's rejected images are replaced and submitted
 * again. start() binds to the host's view and queues a "reqData" task that fetches the policy's
 * images and keeps at most four rejected ones. Both tasks report back only through a main-looper
 * Handler, whose message codes update the list or show toasts. A slot tap records selectedIndex
 * and leads to the photo picker, whose paths come in through handleSelectedPhotos; a camera
 * capture comes in through handleActivityResult. Confirm queues an "uploadImage" task that uploads
 * all files in one batch and then posts one record per slot, and cached paths and records let a
 * retry skip finished steps.
 */
package com.melravex.bicycle.view.insurance2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.model.TaskHandler;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Result;
import com.melravex.bicycle.entity.insurance.ImgType;
import com.melravex.bicycle.entity.insurance.ImgUploadAgain;
import com.melravex.bicycle.entity.insurance.Imgs;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.TipDialog;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.insurance.adapter.UploadImageAdapter;
import com.melravex.bicycle.view.insurance.adapter.UploadImageAdapter.OnImageActionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImgRejectedHelper {

	private View reviewLayout;
	private View confirmButton;
	private ListView listView;
	private MainActivity activity;
	private String photoPath;// 拍照图片存储地址
	private TaskEntity uploadTask;
	/**
	 * Slot index from the adapter callback; picked or captured photos are written into imgTypes at
	 * this index, so it must be set before either screen opens.
	 */
	private int selectedIndex;
	/**
	 * Set in startUpload and cleared on every exit from uploadImages; while it is true, a confirm
	 * tap queues no second task.
	 */
	private boolean uploading;
	/**
	 * After the tip has been shown once, slot taps go straight to the gallery.
	 */
	private boolean photoTipShown;
	/**
	 * True only when the server listed exactly 11 images.
	 */
	private boolean fullSet;
	private int policyId, pendingCount;
	private TaskEntity loadTask;
	private View headerView;
	/**
	 * One local file path per slot, sent in the batch upload; it is sized on the first attempt and
	 * kept, and an empty entry is refilled from imgTypes before the next attempt.
	 */
	private String[] uploadPaths;
	private TaskCallback taskCallback;
	private UploadImageAdapter adapter;
	private BaseFragment fragment;
	private ArrayList<ImgType> imgTypes;// 图片列表(接口返回)
	/**
	 * Records built from the last batch upload, kept so a failed policy update can be retried
	 * without uploading again; a new photo in any slot sets this to null.
	 */
	private ArrayList<ImgUploadAgain> uploadResults;

	public ImgRejectedHelper(BaseFragment fragment, int policyId) {
		this.policyId = policyId;
		this.fragment = fragment;
	}

	/**
	 * Needs the host fragment to have both its activity, which must be a MainActivity, and its
	 * view, because both are read here.
	 */
	public void start() {

		activity = (MainActivity) fragment.getActivity();
		
		initViews(fragment.getView());
		bindListeners();

		loadPolicyImgs();// 加载图片
	}

	@SuppressLint("InflateParams")
	private void initViews(View view) {

		listView = (ListView) view.findViewById(R.id.lv_byc_img_rejected_list);

		// The confirm row is inflated with no parent and later attached to the list as a footer.
		headerView = LayoutInflater.from(activity).inflate(R.layout.item_confrim, null, false);
		reviewLayout = headerView.findViewById(R.id.review_img_ll);
		confirmButton = headerView.findViewById(R.id.review_img_confrim);
	}

	private void bindListeners() {

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startUpload();
			}
		});
	}

	/**
	 * Routes each task by its type string; an exception escaping either branch is reported and
	 * shown as a network error (-1).
	 */
	private class TaskCallback implements TaskHandler {

		@Override
		public void handleTask(TaskEntity t) {

			try {

				if (t.getType().equals("reqData")) {
					handleLoadResult(t);
				} else if (t.getType().equals("uploadImage")) {
					uploadImages(t);
				}

			} catch (Exception e) {
				CrashReporter.reportException(e);
				handler.sendEmptyMessage(-1);
			}
		}
	}

	private void loadPolicyImgs() {

		// The callback is created here, so loadPolicyImgs must run before startUpload reuses it.
		taskCallback = new TaskCallback();
		activity.showLoading(fragment.getResources().getString(R.string.onLoading));
		ToastUtil.cancelTask(loadTask);
		loadTask = new TaskEntity(fragment.getTagName(), "reqData", taskCallback);
		fragment.executeTask(loadTask);
	}

	/**
	 * The camera writes straight into a file named after the current time to the second, and
	 * request code 200 is the one handleActivityResult matches.
	 */
	private void takePhoto() {

		Glide.get(fragment.getActivity()).clearMemory();
		System.gc();

		photoPath = ImageLoader.getImageDir() + "/" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		fragment.startActivityForResult(intent, 200);
	}

	private void openGallery() {

		Glide.get(fragment.getActivity()).clearMemory();
		System.gc();

		Bundle bundle = new Bundle();
		// Passes surplus_count 1 to the picker; handleSelectedPhotos reads only the first returned
		// path.
		bundle.putInt("surplus_count", 1);
		fragment.startFragment(PhotoPickerFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startUpload() {

		// Every slot must hold a path containing '/', as a picked or compressed file path does, so
		// one slot that has not been replaced blocks the whole upload.
		for (int i = 0; i < imgTypes.size(); i++) {
			if (ToastUtil.isEmpty(imgTypes.get(i).path) || !imgTypes.get(i).path.contains("/")) {
				ToastUtil.showToast(fragment.getActivity(), "请重新拍摄被驳回图片");
				return;
			}
		}

		// The loading indicator is shown even if an upload is already running; the running task's
		// handler message dismisses it.
		activity.showLoading(fragment.getResources().getString(R.string.uploading));
		if (uploading) {// 正在上传
			return;
		}
		uploading = true;
		ToastUtil.cancelTask(uploadTask);
		uploadTask = new TaskEntity(fragment.getTagName(), "uploadImage", taskCallback);
		fragment.executeTask(uploadTask);
	}

	/**
	 * Runs in the task callback. An empty response or an empty list sends -1, success false sends
	 * -2 with the server message, and otherwise the kept slots are shown through code 1.
	 */
	private void handleLoadResult(TaskEntity t) throws Exception {

		// The second + is unary, so policyId is appended as its decimal number.
		String result = HttpUtil.request(t,
				AppConstants.SERVER_URL + "/app/policy/findPolicyImgs/" + +policyId + ".do");

		LogUtil.log(fragment.getTagName(), result);
		if (!ToastUtil.isEmpty(result)) {

			Result mResult = JsonUtils.fromJsonClass(result, Result.class);
			if (mResult.success) {

				ArrayList<Imgs> list = JsonUtils.getJsonList(result, "result", Imgs.class);
				if (list != null && list.size() > 0) {

					imgTypes = new ArrayList<ImgType>();
					if (list.size() == 11) {// 共11张图片
						fullSet = true;
					}

					// Only status-1 entries are kept, in server order, each with its list position
					// i; with rejected entries at positions 2, 5, 6, 8 and 9, the slots are 2, 5,
					// 6 and 8, and the loop breaks at 9.
					for (int i = 0; i < list.size(); i++) {
						if (imgTypes.size() >= 4)
							break;// 最多4张

						Imgs tmp = list.get(i);
						if (tmp.status == 1)// 图片被驳回
							imgTypes.add(new ImgType(tmp.imgId, tmp.status, tmp.imgUrl, tmp.rejectMsg, i, tmp.imgIndex));
					}
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {

				Message msg = Message.obtain();
				msg.obj = mResult.message;
				msg.what = -2;
				handler.sendMessage(msg);
			}
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	/** 执行在后台线程中 */
	public void uploadImages(TaskEntity t) {

		try {

			// Sized from imgTypes only on the first attempt; later attempts refill only the
			// entries that are empty.
			if (uploadPaths == null) {
				uploadPaths = new String[imgTypes.size()];
			}

			for (int i = 0; i < uploadPaths.length; i++) {
				if (ToastUtil.isEmpty(uploadPaths[i])) {
					File file = new File(imgTypes.get(i).path);
					if (file == null) {
						handler.sendEmptyMessage(-3);
						uploading = false;
						return;
					}
					uploadPaths[i] = file.getAbsolutePath();
				}
			}

			// A retry skips the batch upload when a full set of records survived an earlier
			// attempt, so it only posts them again.
			if (uploadResults == null || uploadResults.size() != imgTypes.size()) {

				// All files go up in one request, and the i-th returned URL is paired with the
				// i-th slot's imgId; for example, slots with imgIds 17 and 23 give two records for
				// this policy.
				String uploadResult = HttpUtil.upload(t, AppConstants.MULTI_UPLOAD_URL, uploadPaths);
				ArrayList<String> results = JsonUtils.getJsonList(uploadResult, "result", String.class);

				uploadResults = new ArrayList<ImgUploadAgain>();
				for (int i = 0; i < results.size(); i++) {
					ImgUploadAgain mImgUploadAgain = new ImgUploadAgain();
					mImgUploadAgain.imgId = imgTypes.get(i).imgId;
					mImgUploadAgain.imgUrl = results.get(i);
					mImgUploadAgain.policyId = policyId;
					uploadResults.add(mImgUploadAgain);
				}
			}

			String result = HttpUtil.requestJson(t, AppConstants.SERVER_URL + "/app/policy/updatePolicyImg.do",
					JsonUtils.toJson2(uploadResults));
			Result mResult = JsonUtils.fromJsonClass(result, Result.class);
			if (mResult.success) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(-2);
			}
			uploading = false;

		} catch (Exception e) {
			// Upload exceptions are handled here as -3, so they never reach TaskCallback's -1.
			CrashReporter.reportException(e);
			handler.sendEmptyMessage(-3);
			uploading = false;
		}
	}

	/**
	 * Bound to the main looper, so UI work from both tasks runs on the main thread; every message
	 * except a handled auth error ends by dismissing the loading indicator.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
				case 1:
					showImageList();
					break;
				case 2:
					ToastUtil.showToast(activity, "图片上传成功!");

					Bundle bundle = new Bundle();
					bundle.putInt("refresh", 1);
					// On success the host fragment gets the bundle as a returning screen's result
					// (it reloads the policy), instead of this screen being closed.
					fragment.onResult(bundle);
					
					break;
				case -1:
					ToastUtil.showToast(fragment.getActivity(), "网络异常");
					break;
				case -2:
					String message = String.valueOf(msg.obj);
					// Any other message goes to LoginManager, and if it handles the message the
					// method returns before dismissLoading.
					if (message.equals("02502b")) {// 该案件已锁定
						ToastUtil.showToast(fragment.getActivity(), "此订单已经被其他人锁定!");

						Bundle mBundle = new Bundle();
						mBundle.putInt("refresh", 1);
					} else if (LoginManager.handleAuthError(activity, message)) {
						return;
					}
					break;
				case -3:
					ToastUtil.showToast(fragment.getActivity(), "上传失败，请重试");
					break;
				}

			} catch (Exception e) {
				CrashReporter.reportException(e);
			}

			activity.dismissLoading();

		};
	};

	/**
	 * The adapter wraps imgTypes itself, so later slot edits show through notifyDataSetChanged;
	 * the footer check stops a repeat load from adding the confirm row twice.
	 */
	private void showImageList() {

		adapter = new UploadImageAdapter(fragment.getActivity(), imgTypes, true);
		adapter.setListener(new OnImageActionListener() {

			@Override
			public void onImageAction(int index, int action) {

				selectedIndex = index;
				if (photoTipShown) {
					openGallery();// 直接打开相册
				} else {
					showPhotoTip();// 拍摄提示
				}
			}
		});

		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(headerView);
		}
		reviewLayout.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
	}

	private void showPhotoTip() {

		photoTipShown = true;
		final TipDialog dialog = new TipDialog(fragment.getActivity());
		dialog.setContent("拍照提示", "请务必横拍，否则图片失真，将被审核员驳回，耽误客户时间，多谢。");
		// The tip can't be cancelled, and its confirm button is the only route from it to the
		// gallery.
		dialog.setCancelable(false);
		dialog.setOnConfirmListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				openGallery();// 打开相册
			}
		});
	}

	/**
	 * Casts the result to a list of paths and uses the first. Files over 1000*1024 = 1,024,000
	 * bytes are compressed, so a 1,200,000-byte file is replaced by its compressed copy while a
	 * 900,000-byte file is used as it is.
	 */
	public void handleSelectedPhotos(Object result) throws Exception {

		ArrayList<String> paths = (ArrayList<String>) result;
		if (paths != null && paths.size() > 0) {

			File originalFile = new File(paths.get(0));
			// Cleared first, so a missing file or a compression IOException leaves photoPath null
			// and the slot unchanged.
			photoPath = null;
			if (originalFile.exists()) {
				if (originalFile.length() > 1000 * 1024) {// 图片大于1M进行压缩
					compressImage(paths.get(0));
				} else {
					photoPath = paths.get(0);
				}
			}
			if (photoPath == null) {
				return;
			}

			imgTypes.get(selectedIndex).path = photoPath;
			imgTypes.get(selectedIndex).status = 0;
			adapter.notifyDataSetChanged();

			// Clearing this slot's cached path and all records makes the next confirm refill the
			// path and upload the whole batch again.
			if (uploadPaths != null && uploadPaths.length > selectedIndex) {
				uploadPaths[selectedIndex] = null;
			}
			uploadResults = null;
		}
	}

	/**
	 * Takes the arguments of onActivityResult; for request 200 it compresses the capture, which
	 * points photoPath at the smaller file, and fills the selected slot the same way a picked
	 * photo does.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			try {
				compressImage(photoPath);
				imgTypes.get(selectedIndex).path = photoPath;
				imgTypes.get(selectedIndex).status = 0;
				adapter.notifyDataSetChanged();
				if (uploadPaths != null && uploadPaths.length > selectedIndex) {
					uploadPaths[selectedIndex] = null;// 重新拍摄就要重新上传
				}
				uploadResults = null;
			} catch (Exception e) {
			}
		}
	}

	// 压缩图片
	private void compressImage(String uri) {

		// Scales the image through ImageLoader within 720 by 1280, saves the bytes as a new file
		// and points photoPath at it; on IOException photoPath keeps its earlier value and a
		// warning is shown.
		if (!TextUtils.isEmpty(uri)) {
			try {
				LogUtil.log("path", "原图:" + new File(uri).length() / 1024 + "k");
				ByteArrayOutputStream compressStream = ImageLoader.compressToStream(uri, 720, 1280);
				File imageFile = ImageLoader.saveBytes(compressStream.toByteArray());
				LogUtil.log("path", "压缩后:" + imageFile.length() / 1024 + "k");
				photoPath = imageFile.getAbsolutePath();
			} catch (IOException e) {
				ToastUtil.showWarning(activity, "请选择横向的图片!");
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
