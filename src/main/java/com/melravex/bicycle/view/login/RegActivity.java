/*
 * Runs one screen that switches between registering and logging in with an email-shaped account,
 * plus QQ, WeChat and Weibo login buttons. Setup finds the views and loads the saved account and
 * password. It then either stays in register mode or switches to login mode with those values
 * filled in. Submitting validates the fields, shows a progress dialog and hands the request to
 * AccountManager. For a third-party login, loginWithPassword first saves the login details to
 * preferences, then signs into EMChatManager's chat service. The static methods that take the
 * activity as an argument expose its private state and steps to the handler and listeners given
 * this instance.
 */
package com.melravex.bicycle.view.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.easemob.chat.EMChatManager;
import com.melravex.bicycle.R;
import com.melravex.bicycle.chat.entity.User;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.umeng.socialize.controller.UMSocialService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.AccountManager;
import unnamed.AccountWatcher;
import unnamed.ContactLoader;
import unnamed.DataCleaner;
import unnamed.IdEncoder;
import unnamed.LoadingDialog2;
import unnamed.LocationTracker;
import unnamed.LoginCallback;
import unnamed.PrefsHelper;
import unnamed.QqLoginListener;
import unnamed.RegHandler;
import unnamed.RegLocationTracker;
import unnamed.SocialHelper;
import unnamed.SubmitListener;
import unnamed.SwitchModeListener;
import unnamed.ThirdLoginHelper;
import unnamed.ThirdLoginListener;
import com.melravex.bicycle.util.ToastUtil;
import com.umeng.socialize.sso.UMSsoHandler;
import unnamed.WbLoginListener;
import unnamed.WxLoginListener;

/**
 * 注册/登录页面
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class RegActivity extends BaseActivity {
	
	// When true, the nickname field is shown and submit calls register. toggleMode flips it.
	private boolean registerMode = true;
	
	// Read from preferences in initData or replaced through setPassword. toggleMode fills the
	// login field with it, and login2 may send it in place of the typed text.
	private String password;
	
	private RelativeLayout contentView;
	
	private ImageView logoImage;
	
	private RelativeLayout nicknameLayout;
	
	private EditText nicknameEdit;
	
	private EditText accountEdit;
	
	private EditText pwdEdit;
	
	private TextView publishButton;
	
	private TextView switchPrompt;
	
	private ImageView qqLogin;
	
	private ImageView wxLogin;
	
	private ImageView wbLogin;
	
	private Animation translateAnim;
	
	private AnimationDrawable logoAnim;
	
	private LoadingDialog2 loadingDialog;
	
	private Handler handler = new RegHandler(this);
	
	private ThirdLoginHelper thirdLoginHelper;
	
	// thirdLogin, thirdLoginType and thirdLoginImage change only through the static setters.
	// loginWithPassword saves the type and image and then clears this flag.
	private boolean thirdLogin;
	
	private int thirdLoginType;

	private String thirdLoginImage;
	
	private UMSocialService socialService = SocialHelper.getService("com.umeng.login");
	
	private AccountManager accountManager;
	
	private LocationTracker locationHelper;
	
	// Default city sent with register until setCity replaces it.
	private String city = "深圳";
	
	// Saved account read in initData. When it is non-empty the screen opens in login mode with it
	// filled in.
	private String account;
	
	// Read from the "isLoadAnim" intent extra, defaulting to false, and only when no account is
	// saved.
	private boolean loadAnim;//是否播放logo动画
	
	public static EditText getPwdEdit(RegActivity regActivity) {
		return regActivity.pwdEdit;
	}
	
	public static AccountManager getAccountManager(RegActivity regActivity) {
		return regActivity.accountManager;
	}
	
	public static String getCity(RegActivity regActivity) {
		return regActivity.city;
	}
	
	public static void setCity(RegActivity regActivity, String city) {
		regActivity.city = city;
	}
	
	public static boolean isRegisterMode(RegActivity regActivity) {
		return regActivity.registerMode;
	}
	
	public static void setPassword(RegActivity regActivity, String password) {
		regActivity.password = password;
	}
	
	public static ThirdLoginHelper getThirdLoginHelper(RegActivity regActivity) {
		return regActivity.thirdLoginHelper;
	}
	
	public static void setThirdLogin(RegActivity regActivity, boolean thirdLogin) {
		regActivity.thirdLogin = thirdLogin;
	}
	
	public static boolean isThirdLogin(RegActivity regActivity) {
		return regActivity.thirdLogin;
	}
	
	public static void setThirdLoginType(RegActivity regActivity, int thirdLoginType) {
		regActivity.thirdLoginType = thirdLoginType;
	}
	
	public static int getThirdLoginType(RegActivity regActivity) {
		return regActivity.thirdLoginType;
	}
	
	public static void setThirdLoginImage(RegActivity regActivity, String thirdLoginImage) {
		regActivity.thirdLoginImage = thirdLoginImage;
	}
	
	public static Handler getHandler(RegActivity regActivity) {
		return regActivity.handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_and_login);
		// Order matters: toggleMode inside initData and the listener binding both use the fields
		// found by initViews. An exception is printed, and the steps after it are skipped.
		try {
			ToastUtil.setEnabled(true);
			initViews();
			initData();
			bindListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() throws Exception {
		contentView = (RelativeLayout) findViewById(R.id.fl_regAndLogin_contetnView);
		nicknameLayout = (RelativeLayout) findViewById(R.id.rl_regAndLogin_nickname);
		nicknameEdit = (EditText) findViewById(R.id.et_regAndLogin_nickname);
		accountEdit = (EditText) findViewById(R.id.et_regAndLogin_account);
		pwdEdit = (EditText) findViewById(R.id.et_regAndLogin_pwd);
		publishButton = (TextView) findViewById(R.id.tv_regAndLogin_publish);
		switchPrompt = (TextView) findViewById(R.id.tv_regAndLogin_switchPrompt);
		logoImage = (ImageView) findViewById(R.id.iv_regAndLogin_logo);
		qqLogin = (ImageView) findViewById(R.id.reg_login_qq);
		wxLogin = (ImageView) findViewById(R.id.reg_login_wx);
		wbLogin = (ImageView) findViewById(R.id.reg_login_wb);
		thirdLoginHelper = new ThirdLoginHelper(this, socialService, new ThirdLoginListener(this));
	}
	
	/**
	 * 生成12位随机字符串
	 */
	public static String getRandomString(RegActivity regActivity) {
		return regActivity.generateRandomString();
	}

	private String generateRandomString() {
		// Each of the 12 characters is drawn from the 62-symbol alphabet. nextInt(62) yields
		// 0..61, exactly the array's indices.
		Random random = new SecureRandom();
		char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		char[] randomChars = new char[12];
		for(int i = 0; i < 12; i++) {
			randomChars[i] = chars[random.nextInt(62)];
		}
		return new String(randomChars);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() throws Exception {
		// Forces account text to lower case as it is typed or pasted; see LowerCaseInputFilter.
		accountEdit.setFilters(new InputFilter[] {new LowerCaseInputFilter()});
		switchPrompt.setOnClickListener(new SwitchModeListener(this));
		publishButton.setOnClickListener(new SubmitListener(this));
		qqLogin.setOnClickListener(new QqLoginListener(this));
		wxLogin.setOnClickListener(new WxLoginListener(this));
		wbLogin.setOnClickListener(new WbLoginListener(this));
		accountEdit.addTextChangedListener(new AccountWatcher(this));
	}
	
	/**
	 * 切换界面模式
	 */
	public static void switchMode(RegActivity regActivity) {
		regActivity.toggleMode();
	}

	/**
	 * 切换界面模式（注册/登录）
	 */
	private void toggleMode() {
		// All fields are cleared first, so nothing typed in one mode carries over. Only the switch
		// into login mode refills the account and password from the saved values.
		slideContentOut();
		accountEdit.getText().clear();
		nicknameEdit.getText().clear();
		pwdEdit.getText().clear();
		if(registerMode) {
			registerMode = false;
			nicknameLayout.setVisibility(View.GONE);
			publishButton.setText("登录");
			switchPrompt.setText("返回注册");
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			accountEdit.setText(account);
			pwdEdit.setText(password);
		} else {
			registerMode = true;
			nicknameLayout.setVisibility(View.VISIBLE);
			publishButton.setText("注册");
			switchPrompt.setText("已有账号,点此登录");
			pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	/**
	 * 界面切换动画
	 */
	private void slideContentOut() {
		// Moves the content from one full width to the right back to its place over 400 ms.
		// setFillAfter keeps the end position after the animation ends.
		translateAnim = new TranslateAnimation(contentView.getWidth(), 0f, 0f, 0f);
		translateAnim.setDuration(400);
		translateAnim.setFillAfter(true);
		contentView.startAnimation(translateAnim);
	}

	/**
	 * 初始化数据
	 */
	private void initData() throws Exception {
		account = PrefsHelper.getString(this, "account");
		password = PrefsHelper.getString(this, "password");
		accountManager = new AccountManager(handler);
		// releaseLocation stops this tracker in both onStop and onDestroy.
		locationHelper = new RegLocationTracker(this, this, new MapView(this).getMap(), 120 * 1000L, 1);
		// With no saved account the screen stays in register mode and may play the logo animation.
		// Otherwise it switches to login mode with the saved credentials.
		if(ToastUtil.isEmpty(account)) {
			loadAnim = getIntent().getBooleanExtra("isLoadAnim", false);
			startLogoAnimation();
		} else {
			toggleMode();
		}
	}
	
	/**
	 * 开启LOGO动画
	 */
	private void startLogoAnimation() {
		if(loadAnim) {
			// The background is a frame animation, and it only runs once the drawable read back
			// from the view is started.
			logoImage.setBackgroundResource(R.anim.logo_anim);
			logoAnim = (AnimationDrawable) logoImage.getBackground();
			logoAnim.start();
		}
	}
	
	/**
	 * 提交数据
	 */
	public static void submit(RegActivity regActivity) {
		regActivity.submit();
	}

	private void submit() {
		if(registerMode) {
			register();
		} else {
			login2();
		}
	}
	
	/**
	 * 注册
	 */
	private void register() {
		String account = accountEdit.getText().toString().trim();
		String password = pwdEdit.getText().toString().trim();
		String nickname = nicknameEdit.getText().toString().trim();
		// The nickname is checked before the account and password, so with every field empty only
		// the nickname prompt appears.
		if(ToastUtil.isEmpty(nickname)) {
			showMessage("请输入昵称");
		} else if(validateInput(account, password)) {
			showLoading("数据提交...");
			accountManager.register(account, password, nickname, city);
		}
	}
	
	/**
	 * 登录
	 */
	private void login2() {
		String account = accountEdit.getText().toString().trim();
		String password = pwdEdit.getText().toString().trim();
		if(validateInput(account, password)) {
			showLoading("登录中...");
			// If a saved password exists and contains the typed text, the saved one is sent
			// instead. Example: saved "abc123xyz" and typed "abc123" sends "abc123xyz". Typed
			// "zzz999" sends "zzz999".
			String pwd = !ToastUtil.isEmpty(this.password) && this.password.contains(password) ? this.password : password;
			accountManager.login(account, pwd);
		}
	}

	private boolean validateInput(String account, String password) {
		// The account must be email-shaped: word parts, an @, a dotted domain and a final label of
		// at least two letters, so text without @ fails. The password must be 6 to 16 characters
		// from letters, digits, _ @ . and -, so "abc12" fails. Only the first failing rule is
		// shown.
		if(!ToastUtil.matches(account, "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
			showMessage("请输入有效的账号");
		} else if(!ToastUtil.matches(password, "^[A-Za-z0-9_@.-]{6,16}$")) {
			showMessage("请输入有效密码");
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 保存三方登录信息并登录环信
	 */
	public static void loginWithPassword(RegActivity regActivity, String cacheSource, String usid) throws Exception {
		regActivity.loginWithPassword(cacheSource, usid);
	}
	
	/**
	 * 保存三方登录信息并登录环信
	 */
	private void loginWithPassword(String cacheSource, String usid) throws Exception {
		try {
			// The third-party type and image are saved only for a third-party login, and the flag
			// is then cleared.
			if(thirdLogin) {
				PrefsHelper.putInt(this, "thirdLogin", thirdLoginType);
				PrefsHelper.putString(this, "thirdImage", thirdLoginImage);
				thirdLogin = false;
			}
			ApplicationData.instance.startBleService();
			// A usid of 16 characters or fewer goes through IdEncoder.encrypt, and a longer one is
			// used as it is. Example: a 10-character usid is encrypted and a 20-character one is
			// not. The chat account is IdEncoder.encode(cacheSource).
			String password = usid.length() <= 16 ? IdEncoder.encrypt(usid) : usid;
			loginEasemob(IdEncoder.encode(cacheSource), password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the progress dialog shows only closes the dialog, and the activity stays
		// open.
		if(keyCode == KeyEvent.KEYCODE_BACK && loadingDialog != null && loadingDialog.isShowing()) {
			dismissLoading();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 提示框
	 */
	public static void showMessage(RegActivity regActivity, String message) {
		regActivity.showMessage(message);
	}

	private void showMessage(String message) {
		// Any message first closes the progress dialog, so every prompt also ends the loading
		// state.
		dismissLoading();
		ToastUtil.showToast(this, message);
	}
	
	/**
	 * 显示进度框
	 */
	public static void showLoading(RegActivity regActivity, String message) {
		regActivity.showLoading(message);
	}

	private void showLoading(String message) {
		// Only the newest dialog is held. dismissLoading and the back key act on this reference.
		loadingDialog = new LoadingDialog2(this, message);
	}
	
	/**
	 * 隐藏进度框
	 */
	public static void dismissLoading(RegActivity regActivity) {
		regActivity.dismissLoading();
	}
	
	private void dismissLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so later checks see null.
		loadingDialog = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the social service's SSO handler registered for this request
		// code, if there is one.
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * EASEMOB登录
	 */
	private void loginEasemob(final String account, final String password) throws Exception {
		try {
			// LoginCallback gets this activity and the same credentials. Errors thrown while
			// starting the login are printed, not rethrown.
			EMChatManager.getInstance().login(account, password, new LoginCallback(this, account, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存环信默认联系人
	 */
	public static void loadContacts(RegActivity regActivity) {
		regActivity.loadContacts();
	}
	
	private void loadContacts() {
		// Holds two fixed entries keyed by their usernames. The same users are saved both as this
		// map and as a list of its values.
		Map<String, User> contacts = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		contacts.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setInitialLetter("");
		contacts.put("item_groups", groupUser);
		DataCleaner.getInstance().saveContactList(contacts);
		new ContactLoader(this).saveContacts(new ArrayList<User>(contacts.values()));
	}

	@Override
	protected void onStop() {
		// Closes any progress dialog and stops location tracking each time the screen leaves view.
		// Both steps can safely be repeated.
		dismissLoading();
		releaseLocation();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		releaseLocation();
		try {
			accountManager.destroy();
		} finally {
			// The reference is dropped even if destroy throws.
			accountManager = null;
		}
		super.onDestroy();
	}

	private void releaseLocation() {
		// The null check and the reset let onStop and onDestroy both call this.
		if(locationHelper != null) {
			locationHelper.stop();
		}
		locationHelper = null;
	}
	
	/**
	 * 账号输入框过滤器
	 */
	public class LowerCaseInputFilter implements InputFilter {

		public LowerCaseInputFilter() {
			super();
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			//循环遍历字符，如果发现有大写字符就做相应的小写处理，这样可以处理复制粘贴的情况   
			for(int i = start; i < end; i ++) {
				// Returning null keeps the input unchanged. Once one upper-case character is
				// found, the whole inserted range is lower-cased. Example: pasting "AbC" yields
				// "abc", while typing "x" returns null.
				if(Character.isUpperCase(source.charAt(i))) {
					char[] v = new char[end -start];
					TextUtils.getChars(source, start, end, v, 0);
					String s = new String(v).toLowerCase();
					// Spans from styled source text are copied onto the lowered string so they are
					// kept.
					if(source instanceof Spanned) {
						SpannableString sp = new SpannableString(s);
						TextUtils.copySpansFrom((Spanned)source, start, end, null, sp, 0);
						return sp;  
					} else {
						return s;
					}
				}
			}
			return null;
		}
	}
}
