/*
 * Full-screen fragment for replacing a policy's rejected images and submitting them again. onLoad
 * reads policyId from the arguments and queues a "reqData" task that fetches the images and keeps
 * at most four rejected ones. Tasks report through a main-looper Handler whose message codes fill
 * the list, show toasts or close the screen. A slot tap stores selectedIndex and leads to the
 * photo picker, whose paths arrive in onResult, while a camera capture arrives in
 * onActivityResult. Confirm queues an "uploadImage" task that uploads the files in one batch, then
 * posts one record per slot, and cached paths and records let a retry skip finished steps.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.model.TaskHandler;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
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

/** 
 * 重新上传图片
 */
public class ImgUploadFragment extends BaseFragment {

	private View backButton;
	private ListView imageList;
	private TextView titleView;
	private MainActivity activity;
	private String photoPath;// 拍照图片存储地址
	private TaskEntity uploadTask;
	/**
	 * Slot that onResult and onActivityResult write into; the adapter callback sets it before the
	 * picker opens.
	 */
	private int selectedIndex;
	/**
	 * Read from the "type" argument together with policyId.
	 */
	private int type;
	/**
	 * Stops a second upload task while one runs; every exit from uploadImagesTask clears it.
	 */
	private boolean uploading;
	private boolean photoTipShown;
	/**
	 * True only when the server listed exactly 11 images; passed to the adapter.
	 */
	private boolean fullSet;
	/**
	 * Stays 0 until loadPolicyImgs reads it from the arguments, and it is used in both request
	 * URLs and in every record.
	 */
	private int policyId = 0;
	private TaskEntity loadTask;
	private View confirmButton;
	private ArrayList<String> pendingPaths = new ArrayList<String>();
	/**
	 * One local path per slot for the batch upload; an empty entry is refilled from imgTypes on
	 * the next attempt.
	 */
	private String[] uploadPaths;
	private TaskCallback taskCallback;
	private UploadImageAdapter adapter;
	private ArrayList<ImgType> imgTypes;// 图片列表(接口返回)
	/**
	 * Records from the last batch upload, reused by a retry; uploadImagesTask drops them when it
	 * refills any path.
	 */
	private ArrayList<ImgUploadAgain> uploadResults;
	private View reviewLayout;
	private View footerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_byc_img_upload, container, false);
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onLoad() {

		// Setup exceptions are only reported, not thrown.
		try {

			// The host activity must be a MainActivity, since its loading indicator and fragment
			// removal are used throughout.
			activity = (MainActivity) getActivity();
			initViews();
			bindListeners();
			loadPolicyImgs();

		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@SuppressLint("InflateParams")
	private void initViews() {

		backButton = getView().findViewById(R.id.img_byc_img_back);
		imageList = (ListView) getView().findViewById(R.id.byc_img_list);
		titleView = (TextView) getView().findViewById(R.id.tv_byc_img_title);

		// The confirm row is inflated with no parent and becomes the list footer.
		footerView = LayoutInflater.from(activity).inflate(R.layout.item_confrim, null, false);
		reviewLayout = footerView.findViewById(R.id.review_img_ll);
		confirmButton = footerView.findViewById(R.id.review_img_confrim);

		titleView.setText("重新上传图片");
	}

	private void bindListeners() {

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes this screen with no result bundle.
				activity.removeFragment(ImgUploadFragment.this, null, R.anim.slide_out_right);
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startUpload();
			}
		});
	}

	/**
	 * Routes each task by its type; an exception from either branch is reported and shown as a
	 * network error (-1).
	 */
	private class TaskCallback implements TaskHandler {

		@Override
		public void handleTask(TaskEntity t) {

			try {

				if (t.getType().equals("reqData")) {
					handleLoadResult(t);
				} else if (t.getType().equals("uploadImage")) {
					uploadImagesTask(t);
				}

			} catch (Exception e) {
				CrashReporter.reportException(e);
				handler.sendEmptyMessage(-1);
			}
		}
	}

	private void loadPolicyImgs() {

		// The arguments must be present; a missing policyId key reads as 0, which then goes into
		// the request URL.
		policyId = getArguments().getInt("policyId");
		type = getArguments().getInt("type");

		// The callback is created here, so a load must come before startUpload reuses it.
		taskCallback = new TaskCallback();
		activity.showLoading(getResources().getString(R.string.onLoading));
		ToastUtil.cancelTask(loadTask);
		loadTask = new TaskEntity(getTagName(), "reqData", taskCallback);
		executeTask(loadTask);
	}

	/**
	 * Uses a capture file named after the current time to the second and request code 200, which
	 * onActivityResult matches.
	 */
	private void takePhoto() {

		Glide.get(getActivity()).clearMemory();
		System.gc();

		photoPath = ImageLoader.getImageDir() + "/" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, 200);
	}

	private void openGallery() {

		Glide.get(getActivity()).clearMemory();
		System.gc();

		Bundle bundle = new Bundle();
		// Passes surplus_count 1; onResult reads only the first returned path.
		bundle.putInt("surplus_count", 1);
		startFragment(PhotoPickerFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startUpload() {

		// Each slot needs a path containing '/', so one slot that has not been replaced blocks the
		// upload.
		for (int i = 0; i < imgTypes.size(); i++) {
			if (ToastUtil.isEmpty(imgTypes.get(i).path) || !imgTypes.get(i).path.contains("/")) {
				ToastUtil.showToast(getActivity(), "请重新拍摄被驳回图片");
				return;
			}
		}

		// Shown even while an upload runs; the running task's handler message hides it.
		activity.showLoading(getResources().getString(R.string.uploading));
		if (uploading) {// 正在上传
			return;
		}
		uploading = true;
		ToastUtil.cancelTask(uploadTask);
		uploadTask = new TaskEntity(getTagName(), "uploadImage", taskCallback);
		executeTask(uploadTask);
	}

	/**
	 * Runs in the task callback and reports only through the handler: -1 for an empty response or
	 * list, -2 with the server message, or 1 with the kept slots.
	 */
	private void handleLoadResult(TaskEntity t) throws Exception {

		String result = HttpUtil.request(t,
				AppConstants.SERVER_URL + "/app/policy/findPolicyImgs/" + + policyId + ".do");

		LogUtil.log(getTagName(), result);
		if (!ToastUtil.isEmpty(result)) {

			// Parsed into the nested ApiResult, which only needs success and message.
			ApiResult mResult = JsonUtils.fromJsonClass(result, ApiResult.class);
			if (mResult.success) {

				ArrayList<Imgs> list = JsonUtils.getJsonList(result, "result", Imgs.class);
				if (list != null && list.size() > 0) {

					imgTypes = new ArrayList<ImgType>();
					if (list.size() == 11) {// 共11张图片
						fullSet = true;
					}

					// Keeps status-1 entries in server order with their positions; rejected
					// entries at 2, 5, 6, 8 and 9 give slots 2, 5, 6 and 8.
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
	public void uploadImagesTask(TaskEntity t) {

		try {

			// Sized from imgTypes only on the first attempt and reused afterwards.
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
					// Refilling any slot drops the cached records, so the whole batch goes up
					// again; onResult and onActivityResult only clear the slot's path and rely on
					// this.
					uploadResults = null;
				}
			}

			// With a full set of records kept from an earlier attempt, a retry only posts the
			// records.
			if (uploadResults == null || uploadResults.size() != imgTypes.size()) {

				// One request uploads all files; the i-th URL is paired with the i-th slot's
				// imgId, so imgIds 17 and 23 yield two records.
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

			// The records go as a JSON body; success sends 2, anything else sends -2 with no
			// message.
			String result = HttpUtil.requestJson(t, AppConstants.SERVER_URL + "/app/policy/updatePolicyImg.do",
					JsonUtils.toJson2(uploadResults));
			ApiResult mResult = JsonUtils.fromJsonClass(result, ApiResult.class);
			if (mResult.success) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(-2);
			}
			// Cleared on every path out, the catch included, so confirm works again after any
			// outcome.
			uploading = false;

		} catch (Exception e) {
			CrashReporter.reportException(e);
			handler.sendEmptyMessage(-3);
			uploading = false;
		}
	}

	/**
	 * Bound to the main looper, so UI work from both tasks runs on the main thread; all codes but
	 * a handled auth error end in dismissLoading.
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
					// The removal hands back refresh 1 and type 3 to the screen underneath.
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putInt("refresh", 1);
					activity.removeFragment(ImgUploadFragment.this, bundle, R.anim.slide_out_right);
					break;
				case -1:
					ToastUtil.showToast(getActivity(), "网络异常");
					break;
				case -2:
					String message = String.valueOf(msg.obj);
					// This server code closes the screen with refresh 1 instead of staying open.
					if (message.equals("02502b")) {// 该案件已锁定
						ToastUtil.showToast(getActivity(), "此订单已经被其他人锁定!");
						Bundle mBundle = new Bundle();
						mBundle.putInt("refresh", 1);
						finishFragment(ImgUploadFragment.this, mBundle, R.anim.slide_out_right);
					} else if (LoginManager.handleAuthError(activity, message)) {
						// When LoginManager handles the message, the method returns before
						// dismissLoading.
						return;
					}
					break;
				case -3:
					ToastUtil.showToast(getActivity(), "上传失败，请重试");
					break;
				}

			} catch (Exception e) {
				CrashReporter.reportException(e);
			}

			activity.dismissLoading();

		};
	};

	/**
	 * The adapter wraps imgTypes, so slot edits show through notifyDataSetChanged; it also
	 * receives fullSet.
	 */
	private void showImageList() {

		adapter = new UploadImageAdapter(getActivity(), imgTypes, fullSet);
		adapter.setListener(new OnImageActionListener() {

			@Override
			public void onImageAction(int index, int action) {
				selectedIndex = index;
				// The photo tip shows before the first pick; later picks open the gallery at
				// once. Both paths end in the gallery.
				if (photoTipShown) {
					openGallery();// 直接打开相册
				} else {
					showPhotoTip();// 拍摄提示
				}
			}
		});

		imageList.addFooterView(footerView);
		reviewLayout.setVisibility(View.VISIBLE);
		imageList.setAdapter(adapter);
	}

	private void showPhotoTip() {

		// Set when the tip is built, so later taps skip it.
		photoTipShown = true;
		final TipDialog dialog = new TipDialog(getActivity());
		dialog.setContent("拍照提示", "请务必横拍，否则图片失真，将被审核员驳回，耽误客户时间，多谢。");
		dialog.setCancelable(false);
		dialog.setOnConfirmListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				openGallery();// 打开相册
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only logs and delegates; none of this fragment's fields are saved.
		LogUtil.log(getTagName(), "onSaveInstance");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResult(Object result) throws Exception {
		// After the base handling, the result is cast to a list of paths and only the first is
		// used.
		super.onResult(result);
		ArrayList<String> paths = (ArrayList<String>) result;
		if (paths != null && paths.size() > 0) {

			File originalFile = new File(paths.get(0));
			photoPath = null;
			if (originalFile.exists()) {
				// Compresses files over 1,024,000 bytes; a 1,200,000-byte file is replaced by its
				// compressed copy, while a 900,000-byte file is used as it is.
				if (originalFile.length() > 1000 * 1024) {// 图片大于1M进行压缩
					compressImage(paths.get(0));
				} else {
					photoPath = paths.get(0);
				}
			}

			// A picked file that does not exist or can't be compressed changes no slot.
			if (photoPath == null) {
				return;
			}
			// The slot gets the new path and status 0, and the adapter redraws it.
			imgTypes.get(selectedIndex).path = photoPath;
			imgTypes.get(selectedIndex).status = 0;
			adapter.notifyDataSetChanged();

			// Only this slot's cached path is cleared; uploadImagesTask drops the old records when
			// it refills it.
			if (uploadPaths != null && uploadPaths.length > selectedIndex) {
				uploadPaths[selectedIndex] = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request 200 the capture is compressed, which repoints photoPath, and then fills the
		// selected slot.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			try {
				compressImage(photoPath);
				imgTypes.get(selectedIndex).path = photoPath;
				imgTypes.get(selectedIndex).status = 0;
				adapter.notifyDataSetChanged();
				if (uploadPaths != null && uploadPaths.length > selectedIndex) {
					uploadPaths[selectedIndex] = null;// 重新拍摄就要重新上传
				}
			} catch (Exception e) {
			}
		}
	}

	// 压缩图片
	private void compressImage(String uri) {

		// Scales within 720 by 1280, saves the bytes as a new file and points photoPath at it; on
		// IOException photoPath keeps its earlier value and a warning is shown.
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

	/**
	 * Server reply read by JsonUtils; only success and message are used in this fragment.
	 */
	public class ApiResult {

		public boolean success;
		public String errorCode;
		public String message;

		@Override
		public String toString() {
			return "Result [success=" + success + ", errorCode=" + errorCode + ", message=" + message + "]";
		}
	}
}
