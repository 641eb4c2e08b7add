/*
 * Shows a fixed disclaimer with an agreement checkbox and returns the agreement state to the
 * caller as an activity result. The agreed flag and a caller-supplied type come from the saved
 * bundle when the activity is recreated, or from the launching intent otherwise.
 * onSaveInstanceState stores them again. Helpers in other classes reach the private state through
 * the static setAgreed and returnResult methods. The back key also goes through
 * buildAndReturnResult, so each shown exit returns RESULT_OK with the type echoed back.
 */
package com.melravex.bicycle.view.newThings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;

import unnamed.AgreeCheckListener;
import unnamed.DisclaimerBackListener;

public class DisclaimerActivity extends BaseActivity {

	private TextView backView;// 返回view
	private TextView contentView;// 内容
	private CheckBox agreeCheckBox;// 同意勾选框
	private boolean agreed;
	/**
	 * Never read for meaning here; it is only carried from the intent to the result so the caller
	 * can match the answer to its field.
	 */
	private int type;// 区分编辑框类型
	private static final String disclaimerText = "本活动只为约伴，凡报名参加者均视为具有完全民事行为能力人，参加者须对自己的安全负责 "
			+ "。如在活动中发生人身损害后果，发起人不承担任何责任，由受损害人依据法律规定依法解决。"
			+ "代他人报名者，被代报名参加者如遭受人身损害，发起人同样不承担任何责任。本声明中关于免除发起人赔偿责任之约定效力，同样及于本次活动其它队友，"
			+ "凡报名人员视同默认， 活动中个人如有意外发起者不承担任何责任。"
			+ "以上作为强制性要求，参加者视同默认。";

	/**
	 * Lets code outside the class change the flag that buildAndReturnResult later turns into the
	 * result text.
	 */
	public static void setAgreed(DisclaimerActivity activity, boolean agreed) {
		activity.agreed = agreed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		initViews();
		initListeners();
		initData(savedInstanceState);
	}

	private void initViews() {

		backView = (TextView) findViewById(R.id.tv_disclaimer_back);
		contentView = (TextView) findViewById(R.id.tv_disclaimer_content);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_disclaimer_select);

	}

	private void initListeners() {

		backView.setOnClickListener(new DisclaimerBackListener(this));
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener(this));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putBoolean("isAgree", agreed);
		outState.putInt("type", type);
		super.onSaveInstanceState(outState);
	}

	private void initData(Bundle savedInstanceState) {

		// A non-null bundle means the activity is being recreated, so the saved values take
		// priority over the intent extras.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			agreed = savedInstanceState.getBoolean("isAgree");
		} else {

			// Passing the field itself as the default gives 0 when the extra is missing, because
			// type is still unassigned at this point.
			type = getIntent().getIntExtra("type", type);
			// Without this extra the box starts checked.
			agreed = getIntent().getBooleanExtra("isAgree", true);
		}

		contentView.setText(disclaimerText);
		// Listeners are attached before initData runs, so if this call changes the box state it
		// also notifies the listener set in initListeners.
		agreeCheckBox.setChecked(agreed);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming back stops the default finish, which would close the screen without a result;
		// other keys keep their normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			buildAndReturnResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static void returnResult(DisclaimerActivity activity) {
		activity.buildAndReturnResult();
	}

	private void buildAndReturnResult() {

		// The caller gets text, not a boolean: true becomes "同意" and false becomes "不同意".
		String agreedStr = agreed ? "同意" : "不同意";
		Intent resultIntent = new Intent();
		resultIntent.putExtra("type", type);
		resultIntent.putExtra("content", agreedStr);// 同意， 不同意
		setResult(RESULT_OK, resultIntent);
		finish();
	}

}
