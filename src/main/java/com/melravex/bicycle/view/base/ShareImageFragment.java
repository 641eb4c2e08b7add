/*
 * Turns a layout button into an image-sharing action. A click shows loading and calls
 * onShareStart. A worker thread then asks the subclass for an image path through createShareImage,
 * and every UI step after that is posted back through mainHandler. A non-empty path opens a
 * SharePopupWindow with that path and getTargetUrl; anything else shows a failure toast. The same
 * base class can offer a delete button for a moment: showDeleteOption stores the moment type, a
 * confirm dialog leads to deleteMoment, and that method calls the server on its own thread. Either
 * delete outcome pops this fragment and hands back a refresh flag.
 */
package com.melravex.bicycle.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.hd.hdframe.app.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.tencent.tauth.Tencent;

import java.text.MessageFormat;

/**
 * 分享图片页面
 */
public abstract class ShareImageFragment extends BaseFragment {
	protected static int MODE_NONE = 0;
	protected static int MODE_SHARE = 1;
	protected static int MODE_DELETE = 2;
	protected static int MODE_EXTRA = 3;

	public static final String DELETE_MOMENT_TAG = "DELETE_MOMENT_TAG";

	protected String shareImagePath;// 分享图片路径
	private int momentType;

	/**
	 * Bound to the main looper, so worker threads use it to post every toast, popup and fragment
	 * pop back to the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept after it is shown so onActivityResult can hand QQ result data to it. It stays null
	 * until a share image has been produced.
	 */
	private SharePopupWindow shareDialog;

	@Override
	protected void initView() throws Exception {
		super.initView();

		// With no share button in the layout, no listener is set and sharing cannot start.
		final View v = this.getView().findViewById(getShareButtonId());
		if (v == null) {
			return;
		}

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showLoading("");
				onShareStart();
				// The image is built off the UI thread. Its path goes into shareImagePath, which
				// the runnable posted by showSharePopup later reads.
				new Thread() {
					@Override
					public void run() {
						try {
							shareImagePath = createShareImage();
							if (!TextUtils.isEmpty(shareImagePath)) {
								showSharePopup();
							} else {
								showToast2("分享失败!");
							}
						} catch (Exception e) {
							showToast2("分享失败!");
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * 分享前事件
	 */
	protected void onShareStart() {

	}

	/**
	 * Callable from any thread. Loading is hidden before the getActivity() check, so a detached
	 * fragment only skips the toast.
	 */
	protected void showToast2(final String message) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				activity.hideLoading();
				if (getActivity() == null) {
					return;
				}
				ToastUtil.show(getActivity(), message);
			}
		});
	}

	private void showSharePopup() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				// Runs on every popup request, before the visibility check below.
				onPrepareShare();

				// While an earlier popup is still showing, no new one is created.
				if (shareDialog == null || !shareDialog.isShowing()) {
					activity.hideLoading();
					shareDialog = new SharePopupWindow(getActivity(),
							shareImagePath, getTargetUrl());
					shareDialog.showAtLocation(getActivity().getWindow()
							.getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}

	/**
	 * 生成分享图
	 */
	public abstract String createShareImage();

	public abstract int getShareButtonId();

	/**
	 * Returns null by default. SharePopupWindow then uses a fixed page as the QZone target URL.
	 */
	protected String getTargetUrl() {
		return null;
	}

	protected void onPrepareShare() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logInfo("ShareImageFragment", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		if (shareDialog != null) {
			Tencent.handleResultData(data, shareDialog);
		}

		onPrepareShare();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logInfo("ShareImageFragment", "onResume()");

	}

	public abstract int getDeleteButtonId();

	/**
	 * Stores momentType for the URL built in deleteMoment. The delete button becomes visible only
	 * once this is called.
	 */
	protected void showDeleteOption(int momentType, final long momentId) {
		LogUtil.info("DELETE", "momentId:" + momentId);

		this.momentType = momentType;
		View deleteBtn = getView().findViewById(getDeleteButtonId());
		if (deleteBtn == null) {
			return;
		}

		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(momentId);
			}
		});
	}

	private void confirmDelete(final long momentId) {
		ConfirmDialog dlg = new ConfirmDialog(getActivity(), true);
		dlg.show("取消", "确定删除这条骑友圈?", "确定");
		dlg.setListener(new ConfirmListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				deleteMoment(momentId);
			}
		});
	}

	public void deleteMoment(final long momentId) {
		activity.showLoading("");

		new Thread() {
			@Override
			public void run() {
				try {
					// With momentType 1, momentId 42 and account id 7, the URL becomes SERVER_URL
					// + "/app/social/deleteDynamicMsg/1/42/7.do". Appending "" makes MessageFormat
					// insert the ids as plain strings, so 12345 stays "12345" instead of the
					// grouped "12,345".
					String tmpUrl = "/app/social/deleteDynamicMsg/{0}/{1}/{2}.do";
					String url = MessageFormat.format(AppConstants.SERVER_URL
							+ tmpUrl, momentType, momentId + "", AccountManager
							.getInstance().getAccountId()
							+ "");
					LogUtil.info("DELETE", "url:" + url);
					TaskEntity entity = new TaskEntity(url);

					String respnose = HttpUtil.request(entity);
					// An empty or null response is treated as a failed delete.
					if (TextUtils.isEmpty(respnose)) {
						onDeleteFailed();
						return;
					}

					String errorCode = JsonUtils.getJsonString(respnose,
							"errorCode");

					// Success is judged only by the response's errorCode field.
					boolean result = ToastUtil.isSuccess(errorCode);
					if (result) {
						onDeleteSucceeded();
					} else {
						onDeleteFailed();
					}
				} catch (Exception e) {
					onDeleteFailed();
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
		}.start();
	}

	/**
	 * A failed delete still pops this fragment with refresh set to 1; only the toast differs from
	 * the success path.
	 */
	private void onDeleteFailed() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				activity.hideLoading();
				ToastUtil.show(activity, "删除失败!");

				Bundle data = new Bundle();
				data.putInt("refresh", 1);

				popFragment(
						ShareImageFragment.this,
						data,
						R.anim.slide_out_right);
			}
		});
	}

	/**
	 * Pops this fragment with a slide-out-to-the-right animation and passes back a Bundle with
	 * "refresh" set to 1.
	 */
	private void onDeleteSucceeded() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				activity.hideLoading();
				ToastUtil.show(activity, "删除成功!");
				Bundle data = new Bundle();
				data.putInt("refresh", 1);

				popFragment(
						ShareImageFragment.this,
						data,
						R.anim.slide_out_right);
			}
		});
	}
}
