// Stand-in for the QQ SDK's Tencent: QQ is not on this machine, so every share answers the
// listener "cancelled" at once, unless a test's own setAnswer call gives another answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static volatile Object answer;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests: null answers cancel, a UiError answers that error, anything else completes with it. */
    public static void setAnswer(Object shareAnswer) {
        answer = shareAnswer;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    /** Shares are answered when made, so an activity result carries nothing for QQ. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(IUiListener listener) {
        Object current = answer;
        if (current == null) {
            listener.onCancel();
        } else if (current instanceof UiError) {
            listener.onError((UiError) current);
        } else {
            listener.onComplete(current);
        }
    }
}
