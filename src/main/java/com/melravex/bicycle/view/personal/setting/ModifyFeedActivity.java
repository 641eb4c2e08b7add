/*
 * Serves two uses chosen by the "index" intent extra: renaming a bike (1, current name as hint, 7
 * characters) and sending feedback (2, taller input, submit button, 200 characters). The cancel,
 * confirm and submit listeners and the text watcher are separate classes that reach this
 * activity's fields through the static accessors. Submitting feedback lazily creates a
 * DeviceDataManager around the handler and sends the text with the app's version name.
 */
package com.melravex.bicycle.view.personal.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;

import unnamed.DeviceDataManager;
import unnamed.LoadingDialog2;
import unnamed.ModifyFeedHandler;
import unnamed.FeedCancelClickListener;
import unnamed.FeedTextWatcher;
import unnamed.FeedConfirmClickListener;
import unnamed.FeedSubmitClickListener;

public class ModifyFeedActivity extends BaseActivity {

	@SuppressLint("HandlerLeak")
	private Handler handler = new ModifyFeedHandler(this);
	private LoadingDialog2 loadingDialog;
	private DeviceDataManager dataManager;

	/**
	 * 1 for rename, 2 for feedback, or -1 when the extra is missing; the listeners read it through
	 * getIndex.
	 */
	private int index;
	/**
	 * Character cap that drives both the count prompt and the LengthFilter.
	 */
	private int maxLength;

	private TextView cancelButton, titleView, confirmButton, countPrompt, submitButton;
	private EditText inputEdit;
	private RelativeLayout submitLayout;

	/** accessors used by the handler and the listeners */
	public static EditText getInputEdit(ModifyFeedActivity activity) {
		return activity.inputEdit;
	}

	public static TextView getCountPrompt(ModifyFeedActivity activity) {
		return activity.countPrompt;
	}

	public static int getIndex(ModifyFeedActivity activity) {
		return activity.index;
	}

	public static int getMaxLength(ModifyFeedActivity activity) {
		return activity.maxLength;
	}

	private void showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this, msg);
		}
	}

	public static void hideLoadingDialog(ModifyFeedActivity activity) {
		activity.dismissLoadingDialog();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_feedback);
		initViews();
		setClickListeners();
		// Runs after initViews because it writes to the views found there.
		setupByIndex();
	}

	private void setupByIndex() {
		// With no index extra, neither case runs and maxLength stays 0, so the prompt reads 0/0
		// and the filter admits no text.
		index = getIntent().getIntExtra("index", -1);
		switch (index) {
		case 1:
			String bikeName = getIntent().getStringExtra("bikename");
			inputEdit.setHint(bikeName);
			titleView.setText("车辆名称修改");
			maxLength = 7;
			break;

		case 2:
			int height = getScreenSize()[1];
			submitLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
			maxLength = 200;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height * 3 / 10);
			inputEdit.setLayoutParams(params);
			titleView.setText("意见反馈");
			inputEdit.setHint("填写您的意见，反馈给我们");
			submitButton.setText("提交意见");
			break;
		}
		// Set after the switch so that each mode starts at 0 of its own limit, for example 0/7 for
		// a rename.
		countPrompt.setText("0/" + maxLength);
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	private void initViews() {
		cancelButton = (TextView) findViewById(R.id.iv_feed_back_cancel);
		titleView = (TextView) findViewById(R.id.activity_modify_feedback_title);
		confirmButton = (TextView) findViewById(R.id.activity_modify_feedback_confirm);
		inputEdit = (EditText) findViewById(R.id.activity_modify_feedback_input);
		countPrompt = (TextView) findViewById(R.id.activity_modify_feedback_prompt);
		submitLayout = (RelativeLayout) findViewById(R.id.rl_activity_modify_feedback_submit);
		submitButton = (TextView) findViewById(R.id.activity_modify_feedback_submit);
	}

	private void setClickListeners() {
		cancelButton.setOnClickListener(new FeedCancelClickListener(this));
		inputEdit.addTextChangedListener(new FeedTextWatcher(this));
		confirmButton.setOnClickListener(new FeedConfirmClickListener(this));
		submitButton.setOnClickListener(new FeedSubmitClickListener(this));
	}

	public static void sendFeedback(ModifyFeedActivity activity, String feedback) {
		activity.submitFeedback(feedback);
	}

	/** submit feedback */
	private void submitFeedback(String feedback) {
		showLoadingDialog("正在提交…");
		String version = ApplicationData.instance.getVersionName();
		// Created on the first submission and reused for later ones.
		if (dataManager == null) {
			dataManager = new DeviceDataManager(handler);
		}
		dataManager.submitFeedback(feedback, version);
	}

	@Override
	protected void onDestroy() {
		if (dataManager != null) {
			// The manager is released and both references are dropped before super.onDestroy.
			dataManager.release();
			dataManager = null;
		}
		handler = null;
		super.onDestroy();
	}

}
