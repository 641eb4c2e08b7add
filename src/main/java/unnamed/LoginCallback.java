/*
 * Reports how a chat sign-in ended to the login screen's handler as a message code. Each outcome
 * is logged first, and progress reports are ignored.
 */
package unnamed;

import com.easemob.EMCallBack;
import com.melravex.bicycle.view.login.RegActivity;

/**
 * The chat sign-in of the older login screen: tells the screen's handler how it ended.
 */
public class LoginCallback implements EMCallBack {
    private final RegActivity activity;
    private final String chatUser;

    public LoginCallback(RegActivity activity, String chatUser, String chatPassword) {
        this.activity = activity;
        this.chatUser = chatUser;
    }

    @Override
    public void onSuccess() {
        LogUtils.log("chat login", chatUser);
        // Only the message code reaches the screen. No user or error data comes with it.
        RegActivity.getHandler(activity).sendEmptyMessage(RegHandler.CHAT_LOGIN);
    }

    @Override
    public void onError(int code, String error) {
        // The code and text are joined with a space, so code 204 with "user not found" logs "204
        // user not found".
        LogUtils.log("chat login failed", code + " " + error);
        RegActivity.getHandler(activity).sendEmptyMessage(RegHandler.CHAT_LOGIN_FAILED);
    }

    @Override
    public void onProgress(int progress, String status) {
    }
}
