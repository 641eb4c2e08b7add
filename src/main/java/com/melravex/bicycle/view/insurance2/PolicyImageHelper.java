/*
 * Loads the images attached to one policy and shows up to four of them in a list inside the host
 * fragment's view. start() must be called once the fragment has its activity and view. It binds
 * the views, then runs a task through the fragment, and the task's callback performs the HTTP call
 * and parses the reply. Every outcome is posted as a message to a Handler on the main looper. That
 * Handler updates the list or shows a toast, then dismisses the loading indicator that
 * requestImages opened. It uses 1 for images ready, -1 for an empty reply or a network problem,
 * and -2 for a server failure carrying its code.
 */
package com.melravex.bicycle.view.insurance2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskCallback;
import com.hd.hdframe.model.TaskEntity;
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
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance.adapter.UploadImageAdapter;

import java.util.ArrayList;

public class PolicyImageHelper {

	private MainActivity activity;
	private BaseFragment fragment;
	private PolicyImageCallback callback;
	private TaskEntity task;

	private ArrayList<ImgType> imgTypes;
	private ArrayList<ImgUploadAgain> uploadAgainList;

	private int policyId;

	/**
	 * Only stores its arguments; no views are touched and no request is made until start() runs.
	 */
	public PolicyImageHelper(BaseFragment fragment, int policyId) {
		this.policyId = policyId;
		this.fragment = fragment;
	}

	public void start() {
		activity = (MainActivity) fragment.getActivity();
		bindViews(fragment.getView());
		setupListeners();
		requestImages();
	}

	private void setupListeners() {
	}

	private ListView listView;
	private View imageContainer;
	private View confirmView;
	private View itemView;

	@SuppressLint("InflateParams")
	private void bindViews(View parent) {
		listView = (ListView) parent.findViewById(R.id.lv_byc_img_passed_list);
		// The confirm layout is inflated without a parent, and only its two child views are kept
		// in fields.
		itemView = LayoutInflater.from(activity).inflate(
				R.layout.item_confrim, null, false);
		imageContainer = (View) itemView.findViewById(R.id.review_img_ll);
		confirmView = (View) itemView.findViewById(R.id.review_img_confrim);
	}

	private UploadImageAdapter adapter;

	private void requestImages() {
		callback = new PolicyImageCallback();
		activity.showLoading(fragment.getResources()
				.getString(R.string.onLoading));
		ToastUtil.isEmpty(task);
		// The type "reqData" is what PolicyImageCallback checks; results of any other type are
		// ignored.
		task = new TaskEntity(fragment.getTaskTag(), "reqData", callback);

		fragment.execute(task);
	}

	private void handleImagesResponse(TaskEntity task) throws Exception {

		// The request runs inside the callback, with the policy id in the path: for policy 12 the
		// path ends in /findPolicyImgs/12.do.
		String upImages = HttpUtil.request(task, AppConstants.SERVER_URL
				+ "/app/policy/findPolicyImgs/"+policyId+".do");
		LogUtil.debug(fragment.getTaskTag(), upImages);
		if (ToastUtil.isEmpty(upImages)) {
			handler.sendEmptyMessage(-1);
		} else {
			Result result = JsonUtils
					.fromJsonClass(upImages, Result.class);
			if (result.success) {
				ArrayList<Imgs> imageList = JsonUtils.getJsonList(upImages,
						"result", Imgs.class);
				if (imageList != null && imageList.size() > 0) {
					// Each successful reply replaces imgTypes with a new list rather than adding
					// to the old one.
					imgTypes = new ArrayList<ImgType>();
					int size = imageList.size();
					// at most four images are shown
					for (int i = 0; i < size && imgTypes.size() < 4; i++) {
						Imgs imgEty = imageList.get(i);
						// Each ImgType records i, its position in the server list, as well as the
						// server's own imgIndex.
						imgTypes.add(new ImgType(imgEty.imgId,
								imgEty.status, imgEty.imgUrl,
								imgEty.rejectMsg, i, imgEty.imgIndex));
					}
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {
				// The server's message field is passed as msg.obj, and the handler compares it
				// against code strings.
				Message msg = Message.obtain();
				msg.obj = result.message;
				msg.what = -2;
				handler.sendMessage(msg);
			}
		}
	}

	private void showImages() {
		adapter = new UploadImageAdapter(fragment.getActivity(), imgTypes,
				false);
		imageContainer.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
	}

	private class PolicyImageCallback implements TaskCallback {

		@Override
		public void onTaskFinished(TaskEntity task) {
			try {
				String type = task.getType();
				if (type.equals("reqData")) {
					handleImagesResponse(task);
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
				// Failures in the request or parsing also post -1, so the user sees a toast and
				// the loading indicator is dismissed.
				handler.sendEmptyMessage(-1);
			}
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -2:
					String retCode = String.valueOf(msg.obj);
					// One code means another user has locked the order and gets its own toast;
					// every other code goes to LoginManager's auth-error handling.
					if (retCode.equals("02502b")) {
						ToastUtil.show(fragment.getActivity(), "此订单已经被其他人锁定!");
						Bundle bundle = new Bundle();
						bundle.putInt("refresh", 1);
					} else {
						if (LoginManager.handleAuthError(activity, retCode)) {
							return;
						}
					}
					break;
				case -1:
					ToastUtil.show(fragment.getActivity(), "网络异常");
					break;
				case -3:
					ToastUtil.show(fragment.getActivity(), "上传失败，请重试");
					break;
				case 1:
					showImages();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
			// The loading indicator is dismissed after each message, including after an exception
			// caught above.
			activity.dismissLoading();
		}
	};
}
