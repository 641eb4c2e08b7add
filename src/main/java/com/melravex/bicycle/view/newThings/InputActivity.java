/*
 * Edits one piece of text under a length limit and returns it to the caller as an activity result.
 * Title, type, limit and initial text come from intent extras, or from the saved bundle after
 * recreation. updateViews applies them to the views, including a length filter of limitCount
 * characters. A text watcher and a handler both receive this activity, and static getters expose
 * the prompt view and the limit to such helpers. The back key and submitInput both end in
 * returnInputResult, which echoes the type and returns the live field text.
 */
package com.melravex.bicycle.view.newThings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;

import unnamed.InputBackListener;
import unnamed.InputHandler;
import unnamed.InputTextWatcher;
import com.melravex.bicycle.util.ToastUtil;

/** 输入编辑框界面*/
@SuppressLint("HandlerLeak")
public class InputActivity extends BaseActivity {

	private TextView titleView;// 标题
	private TextView backView;// 返回view
	private TextView promptView;// 输入提示
	private EditText inputView;// 输入框
	private String titleText;
	private int type;// 区分编辑框类型
	/**
	 * Also shown as the initial prompt text.
	 */
	private int limitCount;// 输入的限制字数
	private String content;// 输入的内容
	/**
	 * Bound to this activity when the object is constructed; initData posts a message with code 1
	 * to it.
	 */
	private Handler timeoutHandler = new InputHandler(this);

	/**
	 * Static getters give helpers in other classes access to private fields without making those
	 * fields public.
	 */
	public static TextView getPromptView(InputActivity activity) {
		return activity.promptView;
	}

	public static int getLimitCount(InputActivity activity) {
		return activity.limitCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		initViews();
		initListeners();
		initData(savedInstanceState);
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.tv_input_title);
		backView = (TextView) findViewById(R.id.tv_input_back);
		promptView = (TextView) findViewById(R.id.tv_input_inputPrompt);
		inputView = (EditText) findViewById(R.id.et_input_inputContent);

	}

	private void initListeners() {

		backView.setOnClickListener(new InputBackListener(this));
		inputView.addTextChangedListener(new InputTextWatcher(this));

	}

	private void initData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {

			titleText = savedInstanceState.getString("title");
			type = savedInstanceState.getInt("type");
			limitCount = savedInstanceState.getInt("limitCount");
			content = savedInstanceState.getString("inputContent");
		} else {
			titleText = getIntent().getStringExtra("title");
			// -1 is the value used when the type or limit extra is missing.
			type = getIntent().getIntExtra("type", -1);
			limitCount = getIntent().getIntExtra("limitCount", -1);
			content = getIntent().getStringExtra("content");
		}

		updateViews();
		// Code 1 is delivered about 500 ms after setup; what happens then is decided by
		// InputHandler.
		timeoutHandler.sendEmptyMessageDelayed(1, 500L);
	}

	private void updateViews() {

		// Example: with limitCount 20, the prompt shows "20" before anything is typed.
		promptView.setText(String.valueOf(limitCount));// 输入提示
		titleView.setText(titleText);

		// Null or empty content leaves the field blank; otherwise the cursor is placed at the end
		// so typing appends.
		if (!ToastUtil.isEmpty(content)) {
			inputView.setText(content);
			inputView.setSelection(content.length());
		}

		// Set after setText, so restored text longer than the limit is not cut by this filter, but
		// later edits are.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				limitCount) });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Empty content is left out; on restore the missing key reads as null, which updateViews
		// then skips.
		if (!ToastUtil.isEmpty(content)) {
			outState.putString("inputContent", content);
		}
		outState.putString("title", titleText);
		outState.putInt("type", type);
		outState.putInt("limitCount", limitCount);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnInputResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 提交输入内容，并返回上一级**/
	public static void submitInput(InputActivity activity) {
		activity.returnInputResult();
	}

	private void returnInputResult() {

		// Reads the field directly, so any edits made since launch are included in the result.
		String inputStr = inputView.getText().toString();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("type", type);
		resultIntent.putExtra("content", inputStr);
		setResult(RESULT_OK, resultIntent);

		finish();
	}

}
