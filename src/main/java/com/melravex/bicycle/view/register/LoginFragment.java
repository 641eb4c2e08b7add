/*
 * Drives the account login screen by pairing a server-supplied encryption key with a LoginHelper
 * subclass and a main-looper Handler. onLoad reuses a key cached in preferences or requests one,
 * then prefills saved credentials. Tapping login validates the input and hands the request to
 * LoginHelper. Network replies reach onTaskEvent keyed by request name: "login" goes to the
 * helper, "CryptKey" stores the key and resumes a pending login, and "registerIMUser" retries the
 * login. The helper reports a code through onLoginResult, which messageHandler turns into
 * navigation or a toast, while loggingIn marks an outstanding request.
 */
package com.melravex.bicycle.view.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.span.SimpleTextWatcher;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.home.HomeFragment;

/**
 * @Description 登录界面
 */

public class LoginFragment extends BaseFragment {

	/**
	 * Set in onLoad from getActivity(); used for navigation, the location helper, cancelling tasks
	 * and the data model.
	 */
	private MainActivity activity;

	private EditText accountInput;
	private EditText passwordInput;
	private TextView loginButton, signUpButton, resetPasswordButton;
	private ImageView clearAccountButton;

	/**
	 * Holds the second argument of a successful onLoginResult; messageHandler opens home when it
	 * is non-empty and phone verification when it is empty.
	 */
	private String userToken;
	private String account;
	private String password;

	/**
	 * True while a key or login request is in flight; repeat login taps then only show the dialog,
	 * and a late CryptKey reply continues into attemptLogin.
	 */
	private boolean loggingIn;
	/**
	 * True once CryptUtil has a key, either from preferences or from a CryptKey reply; a tap with
	 * this false fetches the key instead of logging in.
	 */
	private boolean keyReady;

	private LoadingDialog loadingDialog;

	private LoginHelper loginHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 窗口，默认动作，避免其它动作
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		return inflater.inflate(R.layout.ft_login, container, false);
	}

	@Override
	public void onLoad() {
		try {
			activity = (MainActivity) getActivity();
			bindViews(getView());
			setClickListeners();

			String key = PrefUtil.getString(getActivity(), "CryptKey");
			if (TextUtils.isEmpty(key)) {
				// 登录请求前请求加密密钥（等访问完服务器再向下执行）
				requestCryptKey();
			} else {
				keyReady = true;
				CryptUtil.setKey(key);
			}

			// 判断是否需要重新登陆
			try {
				// When opened with isRelogin set, the activity is asked to reset its stack to this
				// fragment's request tag.
				if (null != getArguments() && !getArguments().isEmpty()) {
					if (getArguments().getBoolean("isRelogin")) {
						activity.resetStackTo(getRequestTag());
					}
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}

			// 用户登录
			loginHelper = new LoginHelper(activity) {

				@Override
				public void onLoginResult(int errorCode, String token) {
					// Every result clears the flag and is forwarded as the message code for
					// handling on the main looper; code 0 first stores the token so case 0 can
					// read it.
					loggingIn = false;
					if (errorCode == 0) {
						userToken = token;
					}
					messageHandler.sendEmptyMessage(errorCode);
				}
			};

			// The account is set before the password because the account watcher empties the
			// password on every account change; the reverse order would leave the password blank.
			if (null != AccountManager.getInstance().getUserInfo()) {
				String account = AccountManager.getInstance().getUserInfo().getAccount();
				if (!TextUtils.isEmpty(account)) {
					accountInput.setText(account);
					passwordInput.setText(AccountManager.getInstance().getUserInfo().getPasswd());
					clearAccountButton.setVisibility(View.VISIBLE);
				} else {
					clearAccountButton.setVisibility(View.GONE);
				}
			} else {
				clearAccountButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void bindViews(View rootView) throws Exception {
		this.accountInput = (EditText) rootView.findViewById(R.id.et_login_account);
		this.passwordInput = (EditText) rootView.findViewById(R.id.et_login_password);
		this.loginButton = (TextView) rootView.findViewById(R.id.tv_login_confirmLogin);
		this.signUpButton = (TextView) rootView.findViewById(R.id.tv_login_signUp);
		this.resetPasswordButton = (TextView) rootView.findViewById(R.id.tv_login_resetPassword);
		this.clearAccountButton = (ImageView) rootView.findViewById(R.id.iv_login_clearAct);
	}

	private void setClickListeners() throws Exception {
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// A tap during an outstanding request only brings the loading dialog back and
					// sends nothing.
					if (loggingIn) {
						showLoadingDialog();
						return;
					}
					if (keyReady) {
						attemptLogin();
					} else {
						// 获取Key
						loggingIn = true;
						// The flag is set first so requestCryptKey shows the dialog and the
						// CryptKey reply in onTaskEvent continues straight into attemptLogin.
						requestCryptKey();
					}
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
		});

		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					openPasswordPage(false);
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
		});

		resetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					openPasswordPage(true);
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
		});

		clearAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountInput.getText().clear();
			}
		});

		accountInput.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the clear button when the trimmed account is empty; any edit of the
				// account also empties the password field.
				clearAccountButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
				passwordInput.getText().clear();
			}
		});

	}

	/**
	 * Sign-up and password reset both open RegisterFragment, differing only in the isResetPwd
	 * argument.
	 */
	private void openPasswordPage(boolean isReset) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isResetPwd", isReset);
		activity.openFragment(RegisterFragment.class.getName(), bundle, false, R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void attemptLogin() throws Exception {
		account = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		// Failed validation ends the attempt here, because no reply will arrive to clear the flag
		// and dialog.
		if (!validateInput(account, password)) {
			loggingIn = false;
			dismissLoadingDialog();
			return;
		}

		// 获取gps坐标
		double lng = 0;
		// Coordinates stay 0 when the location helper has no position yet, so 0,0 is sent.
		double lat = 0;
		if (activity.locationHelper.getPosition() != null) {
			lng = activity.locationHelper.getPosition().getLng();
			lat = activity.locationHelper.getPosition().getLat();
		}
		 // 用户登录
		loggingIn = true;
		showLoadingDialog();
		loginHelper.login2(getRequestTag(), account, password, lat, lng);
	}

	// 验证输入参数
	private boolean validateInput(String phoneNumber, String password) throws Exception {
		// 验证号码和格式
		if (!ToastUtil.matches(phoneNumber, "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
				&& !ToastUtil.matches(phoneNumber, "^[1]+\\d{10}")) {
			// The account must fit the e-mail pattern or the phone pattern of a 1 followed by ten
			// digits, such as 13800001111; failing both shows the invalid-account toast.
			ToastUtil.show(getActivity(), getResources().getString(R.string.input_effective_account));
			return false;
		}

		// 验证密码规范
		if (!ToastUtil.matches(password, "^[A-Za-z0-9_@.-]{6,16}$")) {
			// Passwords must be 6 to 16 letters, digits, underscores, @, dots or hyphens, so
			// "abc12" with five characters is rejected.
			ToastUtil.show(getActivity(), getResources().getString(R.string.input_effective_password));
			return false;
		}
		return true;
	}

	@Override
	public void onTaskEvent(String url, TaskEntity task) {
		try {
			if ("login".equals(url)) {
				loginHelper.handleLoginResult(task.getResult());
			} else if ("registerIMUser".equals(url)) {
				// A successful chat-account registration, started by code -3, repeats the whole
				// login and re-reads both input fields.
				if (!TextUtils.isEmpty(task.getResult()) && JsonUtils.getJsonBoolean(task.getResult(), "success")) {
					attemptLogin();
				} else {
					ToastUtil.show(getActivity(), getResources().getString(R.string.login_fail));
					return;
				}
			} else if ("CryptKey".equals(url)) {
				if (!TextUtils.isEmpty(task.getResult()) && JsonUtils.getJsonBoolean(task.getResult(), "success")) {
					String key = JsonUtils.getJsonString(task.getResult(), "result");
					PrefUtil.put(getActivity(), "CryptKey", key);
					CryptUtil.setKey(key);
					keyReady = true;
					// Continues only when a login tap is waiting; a key fetched during onLoad just
					// becomes ready.
					if (loggingIn) {
						attemptLogin();
					}
				} else {
					if (loggingIn) {
						messageHandler.sendEmptyMessage(-2);
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
			// Any exception while a login is pending becomes code -2, so the dialog is dismissed
			// and the failure toast shown.
			if (loggingIn) {
				messageHandler.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * Each message first clears loggingIn and the dialog. Code 0 means success, -2 shows the
	 * failure toast and -3 registers the chat account; any other code, such as -1 from a refused
	 * login, only resets this state.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				loggingIn = false;
				dismissLoadingDialog();
				switch (msg.what) {
				case 0:
					if (!TextUtils.isEmpty(userToken)) {
						activity.getDataModel().setState(2);
						activity.getDataModel().refresh();
						PrefUtil.put(getActivity(), "autoLoginTime", System.currentTimeMillis());

						Bundle argument = new Bundle();
						argument.putBoolean("startAuto", false);
						openFragment(HomeFragment.class.getName(), argument, false, R.anim.slide_in_right,
								R.anim.slide_out_left);
					} else {
						openFragment(PhoneVerifyFragment.class.getName(), null, false, R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
					break;
				case -2:
					// 环信登陆失败
					Log.e("IM_LOG", "环信登陆失败!");

					ToastUtil.show(getActivity(), getResources().getString(R.string.login_fail));
					break;
				case -3:
					registerImUser();
					break;
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
		}
	};

	/**
	 * Builds a new dialog only when none exists or the current one is not showing, so repeated
	 * calls keep one dialog object.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new LoadingDialog(getActivity(), getResources().getString(R.string.uploading));
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The reference is dropped even when the dialog was not showing, so the next
		// showLoadingDialog builds a fresh one.
		loadingDialog = null;
	}

	@Override
	public boolean isBackInterceptedFlag() {
		// While a request is pending, back cancels this fragment's tasks, resets the state and
		// returns true to consume the press.
		if (loggingIn) {
			activity.cancelTasks(getRequestTag());
			loggingIn = false;
			dismissLoadingDialog();
			return true;
		}
		return false;
	}

	private void registerImUser() throws Exception {

		String url = AppConstants.SERVER_URL + "/app/user/registerIMUser.do";
		// The reply arrives in onTaskEvent under the name "registerIMUser".
		TaskEntity t = new TaskEntity(url, getRequestTag(), null, "registerIMUser");
		t.setHttpType(1);
		submitTask(t);

	}

	/**
	 * 查询加密密钥
	 */
	private void requestCryptKey() throws Exception {

		String url = AppConstants.SERVER_URL + "/app/user/queryCryptKey.do";
		TaskEntity t = new TaskEntity(url, getRequestTag(), null, "CryptKey");
		t.setHttpType(1);
		// The dialog appears only when a login tap is waiting on the key, not for the fetch made
		// during onLoad; the reply comes back to onTaskEvent as "CryptKey".
		if (loggingIn){
			showLoadingDialog();
		}
		submitTask(t);
	}
}
