// Stand-in for the WeChat SDK's WXAPIFactory: hands out a local WeChat handle that reports WeChat
// as not installed, records every request sent, and answers each one "cancelled by the user"
// (errCode -2) through the app's wxapi entry activity, unless a test's own setAnswer call says
// otherwise. A paid answer (errCode 0) to a payment is first told to the backend at the
// bicycle.server address (AppConstants.SERVER_URL), as WeChat's pay server tells the merchant's:
// a form POST of prepay_id and result_code=SUCCESS to the backend stand-in's /app/wx/notify.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melravex.bicycle.util.AppConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    private static final int ERR_USER_CANCEL = -2;
    private static final int TYPE_PAY = 5;
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    private static final List<BaseReq> sentRequests = new CopyOnWriteArrayList<>();
    private static volatile boolean installed = false;
    private static volatile int answerErrCode = ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here; the SDK checks WeChat's signing certificate
        // when checkSignature is true.
        return new LocalWXAPI(context);
    }

    /** For tests: whether WeChat counts as installed, and the errCode every request gets back. */
    public static void setAnswer(boolean wxAppInstalled, int errCode) {
        installed = wxAppInstalled;
        answerErrCode = errCode;
    }

    /** For tests: the requests sent so far, oldest first. */
    public static List<BaseReq> sentRequests() {
        return sentRequests;
    }

    private static class LocalWXAPI implements IWXAPI {

        private final Context context;

        LocalWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        /** Records the request; the answer comes back the way WeChat sends it, by starting the
         *  app's wxapi.WXPayEntryActivity (payments) or wxapi.WXEntryActivity (the rest). */
        @Override
        public boolean sendReq(BaseReq req) {
            sentRequests.add(req);
            if (req instanceof PayReq && answerErrCode == 0) {
                notifyMerchant(((PayReq) req).prepayId);
            }
            String entry = req.getType() == TYPE_PAY ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR_CODE, answerErrCode);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        private static void notifyMerchant(String prepayId) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.SERVER_URL + "/app/wx/notify").openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(("prepay_id=" + URLEncoder.encode(String.valueOf(prepayId), "UTF-8")
                        + "&result_code=SUCCESS").getBytes(StandardCharsets.UTF_8));
                connection.getResponseCode();
            } catch (IOException e) {
                // The merchant's server is unreachable; WeChat would try again later.
            }
        }

        /** Hands an answer carried by the intent to the handler; false if it carries none. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only answers this stub started are recognized; the SDK reads intents sent by WeChat
            // itself.
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            // Always a plain BaseResp here; the SDK hands a subclass for the request kind, such as
            // PayResp.
            BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
