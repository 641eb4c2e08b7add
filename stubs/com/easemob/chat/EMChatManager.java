// Stand-in for the older Easemob SDK's EMChatManager: sign-in goes to the same local sign-in as
// the Hyphenate EMClient stand-in (any non-empty user name succeeds), and so does sign-out.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Unlike the real SDK, which reaches the chat server and reports back later on another thread,
 * these callbacks run before each call returns, on the caller's thread.
 */
public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, final EMCallBack callback) {
        EMClient.getInstance().login(username, password, new com.hyphenate.EMCallBack() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                callback.onProgress(progress, status);
            }
        });
    }

    public void logout(final EMCallBack callback) {
        EMClient.getInstance().logout(true, new com.hyphenate.EMCallBack() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                callback.onProgress(progress, status);
            }
        });
    }
}
