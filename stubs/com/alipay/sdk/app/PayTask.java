// Stand-in for the Alipay SDK's PayTask: takes the order string the app built and answers with a
// result string "resultStatus={code};memo={};result={}". The code is "6001" (cancelled by the
// user, so nothing is paid) unless a test's own setAnswer call says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String answerStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the result status every payment gets back. */
    public static void setAnswer(String resultStatus) {
        answerStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + answerStatus + "};memo={};result={}";
    }
}
