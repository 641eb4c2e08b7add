/*
 * Builds an Alipay order string from the order fields and passes it to the Alipay SDK's PayTask.
 * The returned result string is then turned into a small integer code and sent to a Handler.
 */
package com.melravex.bicycle.view.person.bill.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.melravex.bicycle.util.AppConstants;

import java.util.Locale;

/**
 * 支付宝支付：用服务器预支付返回的订单信息拼出订单串并调起支付宝，再把支付结果交给界面的 Handler。
 * pay blocks until Alipay answers, so callers run it off the main thread.
 */
public class AlipayUtils {

	/** 设备预充值的支付宝异步通知地址（支付宝服务器调用，应用自己不调用） */
	public static final String PRE_NOTIFY_V1_URL = AppConstants.SERVER_URL + "/app/alipay/preNotify/v1";

	/**
	 * 调起支付宝支付，返回支付宝的结果串
	 */
	public static String pay(Activity activity, String orderNo, String productName, String productDetail,
			float amount, String notifyUrl) {
		// Each value is wrapped in double quotes. Locale.US makes total_fee always use a dot and
		// two decimals, so 12.5f becomes 12.50 and never 12,50.
		String orderInfo = "out_trade_no=\"" + orderNo + "\""
				+ "&subject=\"" + productName + "\""
				+ "&body=\"" + productDetail + "\""
				+ "&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\""
				+ "&notify_url=\"" + notifyUrl + "\"";
		// The second argument lets the SDK show its own loading view while it waits.
		return new PayTask(activity).pay(orderInfo, true);
	}

	/**
	 * 把支付宝结果串转成界面的结果码发给 handler：0 支付成功，1 订单状态未定，-2 用户取消，-1 支付失败
	 */
	public static void handlePayResult(Activity activity, Handler handler, String payResult) {
		String status = readField(payResult, "resultStatus");
		int resultCode;
		// Status strings other than these three, including a missing field, map to -1.
		if ("9000".equals(status)) {
			resultCode = 0;
		} else if ("8000".equals(status)) {
			resultCode = 1;
		} else if ("6001".equals(status)) {
			resultCode = -2;
		} else {
			resultCode = -1;
		}
		handler.sendEmptyMessage(resultCode);
	}

	// The value of key={value} in the result string, or null
	private static String readField(String payResult, String key) {
		if (payResult == null) {
			return null;
		}
		// The result is split on semicolons; for resultStatus={9000};memo={} the part
		// resultStatus={9000} matches, the offset of key length 12 plus 2 skips resultStatus={,
		// and dropping the last character removes the brace, which leaves 9000.
		for (String part : payResult.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}
}
