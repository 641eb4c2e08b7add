// Stand-in for the QQ SDK's Tencent: QQ is not on this machine, so every share answers the
// listener "cancelled" at once, unless a test's own setAnswer call gives another answer. The
// shares' parameters are recorded.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    private static volatile Object answer;
    private static final List<Bundle> shares = new CopyOnWriteArrayList<>();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests: null answers cancel, a UiError answers that error, anything else completes with it. */
    public static void setAnswer(Object shareAnswer) {
        answer = shareAnswer;
    }

    /** For tests: the parameters of the shares made so far (QQ and Qzone), oldest first. */
    public static List<Bundle> shares() {
        return shares;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
        // The listener hears at once, on the calling thread; with the SDK, the answer comes after
        // QQ's activity returns.
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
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
