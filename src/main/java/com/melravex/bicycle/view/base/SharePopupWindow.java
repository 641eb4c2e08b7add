/*
 * Pops up a panel with four share targets and a cancel button, sending one local image to WeChat
 * chat, WeChat moments, QQ or QZone. The constructor inflates the panel, creates the WeChat API,
 * checks once whether WeChat is supported and installed, and registers a receiver for
 * "SHARED_ACTION". Each share click records shareType, sends the request if the image file exists,
 * then dismisses the panel. QQ and QZone results come back through the IUiListener methods, which
 * the hosting fragment feeds via handleResultData. WeChat results arrive as a broadcast. Both
 * routes end in dispatchShareResult, and awaitingWxResult decides whether dismissing also
 * unregisters the receiver.
 */
package com.melravex.bicycle.view.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.melravex.bicycle.R;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享到微信或QQ
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener,
		IUiListener {
	/**
	 * Stored in shareType and passed to ShareResultListener so it can tell which target a result
	 * belongs to.
	 */
	public static final int TYPE_WECHAT_FRIEND = 0;
	public static final int TYPE_WECHAT_MOMENTS = 1;
	public static final int TYPE_QQ_FRIEND = 2;
	public static final int TYPE_QZONE = 3;

	private static final String TAG = "PopWindowShare";
	private Activity activity;

	private IWXAPI wxApi;
	private boolean wxApiSupported;
	private boolean wxAppInstalled;

	private LayoutInflater layoutInflater;

	private String imagePath;
	private String targetUrl;

	private ShareResultReceiver shareReceiver;
	/**
	 * Set true just before a WeChat request. While true, dismissing keeps the receiver registered
	 * so the later broadcast still reaches dispatchShareResult.
	 */
	private boolean awaitingWxResult;

	private ShareResultListener resultListener;
	/**
	 * Overwritten on each share click, so a result always reports the most recently chosen target.
	 */
	private int shareType;

	public SharePopupWindow(Activity activity, String imagePath,
			String targetUrl) {
		super(activity);

		this.activity = activity;
		this.imagePath = imagePath;
		this.targetUrl = targetUrl;

		initView();

		wxApi = WXAPIFactory.createWXAPI(this.activity,
				"YOUR_WECHAT_APP_ID");
		// Checked only at construction, so a change in WeChat's install state shows up only in a
		// new popup.
		wxApiSupported = wxApi.isWXAppSupportAPI();
		wxAppInstalled = wxApi.isWXAppInstalled();

		// 注册广播接受者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SHARED_ACTION");
		shareReceiver = new ShareResultReceiver();
		LogUtil.info("share", "注册广播接受者");
		// The receiver is registered on the activity here and is unregistered on dismiss, or after
		// the WeChat result arrives when a WeChat request was sent.
		this.activity.registerReceiver(shareReceiver, intentFilter);
	}

	// 0：成功，-2：取消，其它：失败
	private void dispatchShareResult(int result) {
		// Code -4 and any unlisted code both end in onShareError; -4 is also what onError passes
		// and what the receiver uses when the extra is missing. With no resultListener set, every
		// result is dropped.
		switch (result) {
		case -4:
			if (resultListener != null) {
				resultListener.onShareError(shareType);
			}
			break;
		case -2:
			if (resultListener != null) {
				resultListener.onShareCancel(shareType);
			}
			break;
		case 0:
			if (resultListener != null) {
				resultListener.onShareComplete(shareType);
			}
			break;
		default:
			if (resultListener != null) {
				resultListener.onShareError(shareType);
			}
			break;
		}
	}

	private void initView() {
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(R.layout.popwindow_share, null);
		bindClickListeners(view);

		setContentView(view);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimEventPosterBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// Every share click dismisses right after sending, so this runs before any result arrives.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!awaitingWxResult) {
					unregisterShareReceiver();
				}
			}
		});
	}

	private void unregisterShareReceiver() {
		if (shareReceiver != null) {
			activity.unregisterReceiver(shareReceiver);
			shareReceiver = null;
		}
	}

	private void bindClickListeners(View view) {
		view.findViewById(R.id.tv_wechat_friend).setOnClickListener(this);
		view.findViewById(R.id.tv_wechat_moments).setOnClickListener(this);
		view.findViewById(R.id.tv_qq_friend).setOnClickListener(this);
		view.findViewById(R.id.tv_qq_zone).setOnClickListener(this);

		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			dismiss();
		} else {
			// Checked on every share click. If the file is missing, no request is sent and the
			// panel closes without a message.
			boolean isExists = new File(imagePath).exists();
			LogUtil.logInfo("share", "PATH:" + imagePath + ",文件存在吗?:" + isExists);
			final int reqType = 5;

			Bundle params = new Bundle();
			if (id == R.id.tv_wechat_friend) {// 微信好友
				shareType = TYPE_WECHAT_FRIEND;
				if (isExists) {
					// Returning here skips dismiss, so the panel stays open and awaitingWxResult
					// stays false.
					if (!wxApiSupported || !wxAppInstalled) {
						ToastUtil.show(activity,
								activity.getString(R.string.install_wechat));
						return;
					}

					WXImageObject imgObj = new WXImageObject();
					imgObj.imagePath = imagePath;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds serves as the transaction string.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// WXSceneSession sends to a chat; the moments branch below uses
					// WXSceneTimeline instead.
					req.scene = SendMessageToWX.Req.WXSceneSession;

					awaitingWxResult = true;
					wxApi.sendReq(req);
				}
				dismiss();
			} else if (id == R.id.tv_wechat_moments) {// 微信朋友圈
				shareType = TYPE_WECHAT_MOMENTS;
				if (isExists) {// 存在
					if (!wxApiSupported || !wxAppInstalled) {
						ToastUtil.show(activity,
								activity.getString(R.string.install_wechat));
						return;
					}

					WXImageObject imgObj = new WXImageObject();
					imgObj.imagePath = imagePath;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;

					awaitingWxResult = true;
					wxApi.sendReq(req);
				}
				dismiss();
			} else if (id == R.id.tv_qq_friend) {
				shareType = TYPE_QQ_FRIEND;
				if (isExists) {
					// QQ receives the local file path under "imageLocalUrl", and this popup is the
					// result listener.
					params.putInt("req_type", reqType);

					params.putString("imageLocalUrl",
							imagePath);
					BicycleApplication.instance.getTencent().shareToQQ(activity, params, this);
				}
				dismiss();
			} else if (id == R.id.tv_qq_zone) {
				shareType = TYPE_QZONE;
				if (isExists) {
					final ArrayList<String> imgsUrlList = new ArrayList<String>();
					imgsUrlList.add(imagePath);
					// QZone gets the app name as title, a target URL and a one-element image list
					// holding the local path.
					params.putInt("req_type", 1);

					params.putString("title",
							activity.getString(R.string.app_name));
					// A null or empty targetUrl falls back to the fixed page.
					if (TextUtils.isEmpty(this.targetUrl)) {
						params.putString("targetUrl", "http://www.sample-host.example/");
					} else {
						params.putString("targetUrl", this.targetUrl);
					}
					params.putStringArrayList("imageUrl",
							imgsUrlList);

					BicycleApplication.instance.getTencent().shareToQzone(activity, params, this);
				}
				dismiss();
			}
		}
	}

	/**
	 * Receives the shareType value that was current when a result arrived.
	 */
	public interface ShareResultListener {
		void onShareComplete(int shareType);

		void onShareError(int shareType);

		void onShareCancel(int shareType);
	}

	@Override
	public void onComplete(Object arg0) {
		LogUtil.info("share", "onComplete");
		dispatchShareResult(0);
	}

	@Override
	public void onError(UiError uiError) {
		LogUtil.logInfo("share", "onError(UiError uiError):" + uiError.errorMessage);
		dispatchShareResult(-4);

	}

	@Override
	public void onCancel() {
		LogUtil.info("share", "onCancel");
		dispatchShareResult(-2);
	}

	/**
	 * Reacts only to "SHARED_ACTION". A missing "SHARED_RESULT" extra defaults to -4, which counts
	 * as an error. The receiver unregisters itself after the first result.
	 */
	class ShareResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "SHARED_ACTION":
				dispatchShareResult(intent.getIntExtra(
						"SHARED_RESULT", -4));
				unregisterShareReceiver();
				break;
			}
		}
	}
}
