/*
 * Sends the login request and turns its reply into a single result code for the subclass. login2
 * records the account and password and submits the request through the activity under the name
 * "login". The owning screen passes the reply to handleLoginResult, which on success reads the
 * user fields and signs in to the chat SDK as "yunqi_" plus the user id. The chat callback saves
 * the user and reports 0, or reports -3 or -2, while a refused login reports -1. login2 must run
 * first because saveUserInfo uses the account and password it stores.
 */
package com.melravex.bicycle.view.register;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hd.hdframe.model.TaskEntity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.database.UserInfoDao;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public abstract class LoginHelper {

	private MainActivity activity;

	private int userId;
	private String telephone;
	private String account;
	private String password;

	private String nickname;
	private String headPhoto;

	public LoginHelper(MainActivity activity) {
		this.activity = activity;
	}

	public void handleLoginResult(String json) {
		try {
			ResultUtil.Result r = JsonUtils.fromJsonClass(json, ResultUtil.Result.class);
			if (r.success) {
				json = JsonUtils.getJsonString(json, "result");
				telephone = JsonUtils.getJsonString(json, "telephone");
				userId = JsonUtils.getJsonInt(json, "userId");
				nickname = JsonUtils.getJsonString(json, "nickname");
				headPhoto = JsonUtils.getJsonString(json, "headPhoto");

				// The id goes in as a string because MessageFormat would format an int with
				// grouping, turning 12345 into "yunqi_12,345"; userId 42 gives "yunqi_42". The
				// return leaves the report to the chat callback.
				loginChat(MessageFormat.format("yunqi_{0}", String.valueOf(userId)));// 登录即聊天
				return;
			}

			// An error code with no prompt text falls back to the generic login-fail message.
			String msg = ResultUtil.errorPrompt(r.errorCode);
			if (ToastUtil.isEmpty(msg)) {
				msg = activity.getResources().getString(R.string.login_fail);
			}
			ToastUtil.show(activity, msg);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(activity, activity.getResources().getString(R.string.login_fail));
		}
		// Reached only after a refused login or an exception while parsing.
		onLoginResult(-1, null);
	}

	public void login2(String tag, String telephone, String password, double lat, double lng) {
		account = telephone;
		this.password = password;
		HashMap<String, Object> params = new HashMap<>();
		params.put("account", telephone);
		// The password is encrypted with the key CryptUtil currently holds, so that key must be
		// set before this call.
		params.put("password", CryptUtil.encrypt(password));
		params.put("deviceName", Build.MANUFACTURER);
		params.put("deviceMac", getDeviceMac(activity));
		params.put("gpsLong", lng);
		params.put("gpsLat", lat);
		params.put("deviceSystem", "3");

		TaskEntity t = new TaskEntity(AppConstants.SERVER_URL + "/app/user/login.do", tag, JsonUtils.toJson2(params), "login");
		activity.submitTask(t);
	}

	public static String getDeviceMac(Context context) {
		// Returns twelve zeros when there is no Wi-Fi service, no connection info, an empty
		// address or an exception; otherwise the colons are stripped, so "aa:bb:cc:dd:ee:ff"
		// becomes "aabbccddeeff".
		String res = "000000000000";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null) {
				if (TextUtils.isEmpty(info.getMacAddress())) {
					return "000000000000";
				}

				res = info.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void loginChat(String username) {
		// Any earlier chat session is logged out before signing in as this user.
		if (EMClient.getInstance().isLoggedInBefore()) {
			EMClient.getInstance().logout(true);
		}

		EMClient.getInstance().login(username, "<im-password>", new EMCallBack() {

			// Groups and conversations are loaded, with errors there ignored. The autologin
			// preference that SplashFragment reads is set, and the user is saved before code 0 is
			// reported with the telephone.
			public void onSuccess() {
				try {
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
				} catch (Exception e) {
				}

				// 标识自动登录
				PrefUtil.put(activity, "autologin", true);
				
				saveUserInfo();
				onLoginResult(0, telephone);
			}

			public void onError(final int code, final String message) {
				LogUtil.log(LoginHelper.class.getName(), "errorCode=" + code + ",onError--" + message);
				// Chat error 204 becomes -3, so the screen registers the chat account and retries;
				// every other code becomes -2.
				if (code == 204) {// 服务器上未注册
					onLoginResult(-3, telephone);
				} else {
					onLoginResult(-2, telephone);
				}
			}

			public void onProgress(int progress, String status) {

			}
		});

	}

	/**
	 * Reuses the stored record for this userId or makes a new one, fills it from the login fields,
	 * inserts only new records and hands the object to AccountManager.
	 */
	private void saveUserInfo() {
		try {
			UserInfoDao uDao = new UserInfoDao(activity);
			UserInfo uInfo = null;
			boolean isexist = uDao.existsByUserId(String.valueOf(userId));
			if (isexist) {
				uInfo = uDao.findByUserId(String.valueOf(userId));
				LogUtil.log(LoginHelper.class.getName(), uInfo.toString());
			} else {
				uInfo = new UserInfo();
			}
			uInfo.setUserId(String.valueOf(userId));
			uInfo.setAccount(account);
			uInfo.setPasswd(password);
			uInfo.setHeadPhoto(headPhoto);
			uInfo.setTelephone(telephone);
			uInfo.setNickname(nickname);
			if (!isexist) {
				uDao.insert(uInfo);
			}
			AccountManager.getInstance().setAccountId(userId);
			AccountManager.getInstance().saveUserInfo(uInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes are 0 for signed in, -1 for a refused or unreadable reply, -2 for a failed chat login
	 * and -3 for a missing chat account; tel is the reply's telephone, or null for -1.
	 */
	public abstract void onLoginResult(int errorCode, String tel);
}
