// Stand-in for the Alipay SDK's PayTask: takes the order string the app built and answers with a
// result string "resultStatus={code};memo={};result={}". The code is "6001" (cancelled by the
// user, so nothing is paid) unless a test's own setAnswer call says otherwise. A paid answer
// ("9000") is first told to the order's notify_url, as Alipay tells the merchant's server: a form
// POST of out_trade_no, trade_status=TRADE_SUCCESS and total_fee.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String answerStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the result status every payment gets back. */
    public static void setAnswer(String resultStatus) {
        answerStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String status = answerStatus;
        if ("9000".equals(status)) {
            notifyMerchant(fields(orderInfo));
        }
        // Alipay opens its cashier screen and fills result on success; here no screen opens and
        // result stays empty.
        return "resultStatus={" + status + "};memo={};result={}";
    }

    /** The order string's key="value" pairs, joined by "&". */
    private static Map<String, String> fields(String orderInfo) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                fields.put(pair.substring(0, eq), value);
            }
        }
        return fields;
    }

    private static void notifyMerchant(Map<String, String> order) {
        String notifyUrl = order.get("notify_url");
        if (notifyUrl == null || notifyUrl.isEmpty()) {
            return;
        }
        try {
            // Alipay signs its notification with sign and sign_type; this form carries no
            // signature.
            String form = "out_trade_no=" + encode(order.get("out_trade_no"))
                    + "&trade_status=TRADE_SUCCESS"
                    + "&total_fee=" + encode(order.get("total_fee"));
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream()) {
                if (in != null) {
                    while (in.read() >= 0) {
                        // the merchant's answer is not needed
                    }
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            // The merchant's server is unreachable; Alipay would try again later.
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
