/*
 * Checks server JSON replies and picks the text the user sees. isSuccess parses a reply into
 * Result and returns true on success. It lets LoginManager take auth errors silently and otherwise
 * shows a toast. errorPrompt maps a few fixed error codes to messages.
 */
package com.melravex.bicycle.entity;

import android.text.TextUtils;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;

public class ResultUtil {

	/**
	 * 校验接口返回结果数据
	 *
	 * @param errHintPrefix 默认错误提示, 服务器有错误文本时以其代替
	 */
	public static boolean isSuccess(MainActivity mainActivity, String result, String errHintPrefix) {
		try {
			if (!TextUtils.isEmpty(result)) {
				Result res = JsonUtils.fromJsonClass(result, Result.class);
				LogUtil.log("ResultUtils", "错误提示码：" + res.errorCode);
				if (res.success) {
					return true;
				}
				if (LoginManager.handleAuthError(mainActivity, res.errorCode)) {
					return false;
				}
				if (!TextUtils.isEmpty(errHintPrefix)) {
					if (!TextUtils.isEmpty(res.message)) {
						String error = res.message;
						errHintPrefix = error;
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		if (!TextUtils.isEmpty(errHintPrefix)) {
			ToastUtil.show(mainActivity, errHintPrefix);
		}
		return false;
	}

	/**
	 * 根据错误码返回提示文本
	 */
	public static String errorPrompt(String s) {

		String errorMessege = null;
		if ("020003".equals(s)) {
			errorMessege = "账号不存在";
		} else if ("010007".equals(s)) {
			errorMessege = "账号密码错误";
		} else if ("010008".equals(s)) {
			errorMessege = "账号密码错误";
		} else if ("020009".equals(s)) {
			errorMessege = "账号异常，请联系客服";
		}
		return errorMessege;
	}
	
	public class Result // 返回结果类
	{
		public boolean success; // 是否成功
		public String errorCode; // 错误提示码
		public String message; // 错误提示文本
		@Override
		public String toString() {
			return "Result [success=" + success + ", errorCode=" + errorCode + ", message=" + message + "]";
		}
		
	}

}
