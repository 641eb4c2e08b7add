// Stand-in for Umeng's UMSocialService: third-party sign-in (QQ, WeChat, Weibo) is not available
// on this machine, so a sign-in answers "cancelled" at once, unless a test's own setAnswer call
// gives the platform's user; its config holds no sign-in handlers.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private static volatile String[] answer;

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    /** For tests: the platform's user id, name and picture URL the next sign-ins give; null cancels. */
    public static void setAnswer(String uid, String name, String image) {
        answer = uid == null ? null : new String[] {uid, name, image};
    }

    /** Signs in with the platform's account; the listener hears the user or the cancel. */
    public void login(Activity activity, String platform, AuthListener listener) {
        String[] user = answer;
        if (user == null) {
            listener.onCancel(platform);
        } else {
            listener.onComplete(platform, user[0], user[1], user[2]);
        }
    }

    /** How a sign-in ends. */
    public interface AuthListener {
        void onComplete(String platform, String uid, String name, String image);

        void onCancel(String platform);
    }
}
