/*
 * Builds a WeChat PayReq from the prepay values the server returned plus fixed merchant fields,
 * signs it, and sends it through the given IWXAPI. sendWxPay is another entry point to the same
 * pay.
 */
package com.melravex.bicycle.wxapi;

import com.melravex.bicycle.util.HashUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信支付：用服务器预支付返回的 nonce_str、prepay_id 组成支付请求并调起微信。
 * WeChat's answer comes back through WXPayEntryActivity, which broadcasts it.
 */
public class WxPayHelper {

	/** 商户号 */
	private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
	/** 商户API密钥，用于请求签名 */
	private static final String API_KEY = "YOUR_WX_API_KEY";

	public static void pay(IWXAPI wxApi, String nonceStr, String prepayId) {
		PayReq req = new PayReq();
		req.appId = WXEntryActivity.WX_APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		// WeChat takes the timestamp in seconds, hence the division of milliseconds by 1000.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Signing must come last, as sign reads every field set above.
		req.sign = sign(req);
		wxApi.sendReq(req);
	}

	public static void sendWxPay(IWXAPI wxApi, String nonceStr, String prepayId) {
		pay(wxApi, nonceStr, prepayId);
	}

	// 签名：参数按名称排序拼接，加上密钥后取MD5的大写
	private static String sign(PayReq req) {
		// The six fields appear in name order, e.g.
		// appid=...&noncestr=...&package=Sign=WXPay&partnerid=...&prepayid=...&timestamp=..., and
		// the key is then appended.
		String params = "appid=" + req.appId
				+ "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp;
		return HashUtil.md5(params + "&key=" + API_KEY).toUpperCase();
	}
}
