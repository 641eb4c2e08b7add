/*
 * Sends the JPush registration ID to the app server in a retry loop. process re-initializes JPush
 * when it is not connected, reads the ID and sends it with a GET to
 * /app/user/updatePushKey/<id>.do. When the server reports success, the static isRegistered flag
 * is set and the pending task is cancelled, which ends the loop. Otherwise the loop sleeps 10 s
 * and tries again while the task is still pending. It relies on BicycleApplication.getAppContext
 * already being set.
 */
package com.melravex.bicycle.model;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

/**
 * 推送服务注册管理类
 */
public class PushRegistrar {

    /**
     * Static, so every instance shares it. It becomes true after the first successful reply and is
     * never reset here.
     */
    public static boolean isRegistered = false;
    public LoopWorker registerTask = new LoopWorker() {
        public void process(Object msg) {
            do {
            try {
                LogUtil.debug("PushRegIdTask", "PushRegIdTask");
                if (!JPushInterface.getConnectionState(BicycleApplication.getAppContext())) {
                    JPushInterface.init(BicycleApplication.getAppContext());
                }

                LogUtil.debug("PushRegIdTaskIsConnectionState", JPushInterface.getConnectionState(BicycleApplication.getAppContext()));
                String pushKey = JPushInterface.getRegistrationID(BicycleApplication.getAppContext());
                // An empty ID causes no server call, so the loop simply retries after the sleep.
                if (!TextUtils.isEmpty(pushKey)) {
                    String url = AppConstants.SERVER_URL + "/app/user/updatePushKey/" + pushKey + ".do";
                    String data = HttpUtil.get(new TaskEntity(url, null));
                    if (!TextUtils.isEmpty(data)) {
                        ResultUtil.Result result = JsonUtils.fromJsonClass(data, ResultUtil.Result.class);
                        if (result != null && result.success) {
                            LogUtil.debug("PushRegIdTask", pushKey + "");
                            LogUtil.debug("PushRegIdTask", result.success);
                            isRegistered = true;
                            // Cancelling makes isPending false, which ends both the sleep check
                            // and the do-while.
                            registerTask.cancelPending();
                        }
                    }
                }
            } catch (Exception e) {
            }
            // 未注册成功时每10秒重试一次
            if (registerTask.isPending()) {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
            }
            } while (registerTask.isPending());
        }
    };

    /**
     * 停止推送注册任务
     */
    public void start() {
        // Only calls registerTask.stop(); process is not called from here.
        registerTask.stop();
    }
}
