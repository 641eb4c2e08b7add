package com.melravex.bicycle.view.person.message;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.message.SpecialMessage;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;

import java.text.MessageFormat;

/**
 * Process-wide singleton that fetches one special message and shows it in a dialog, then marks it
 * read once the dialog is closed.
 */
public class SpecialMessageManager {

    private static SpecialMessageManager instance;
    private MainActivity activity;

    public static final String TAG = "SpecialMessageManager";
    public static final int MSG_SHOW = 1;
    public static final int MSG_MARK_READ = 2;
    public static final String QUERY_URL = AppConstants.SERVER_URL + "/app/system/querySpecialMessage.do";
    public static final String MARK_READ_URL = AppConstants.SERVER_URL + "/app/system/updateSpecialRead/{0}.do";

    /**
     * Touched on the UI thread by the handler and dialog callbacks; it stops a second fetch or
     * dialog while one is showing.
     */
    private boolean dialogShowing = false;
    /**
     * Id of the last fetched message. It is written by the fetch thread and read by markAsRead; a
     * value of 0 or less skips marking.
     */
    private int msgId;

    /**
     * Handler with no explicit Looper, bound to the thread that constructs the manager. The
     * network thread posts here so the dialog is shown on that thread. MSG_MARK_READ gets no
     * handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {
                if (msg.obj != null && msg.obj instanceof SpecialMessage) {
                    SpecialMessage specialMessage = (SpecialMessage) msg.obj;
                    showSpecialMessage(specialMessage);
                }
            }
        }
    };

    private SpecialMessageManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the kept activity with its argument, so a recreated activity is used.
     */
    public static SpecialMessageManager getInstance(MainActivity activity) {
        if (instance == null) {
            instance = new SpecialMessageManager(activity);
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * 获取特殊消息
     */
    public void fetchSpecialMessage() {
        // No fetch while a dialog is open, so one message is never shown twice.
        if (dialogShowing) {
            return;
        }
        if (activity == null) {
            return;
        }
        // The HTTP call runs off the calling thread; only a parsed, non-null message reaches the
        // handler.
        new Thread() {
            @Override
            public void run() {
                TaskEntity task = new TaskEntity();
                task.setUrl(QUERY_URL);
                try {
                    String result = HttpUtil.request(task);
                    LogUtil.debug(TAG + "--" + QUERY_URL, "," + "result=" + result);
                    if (!TextUtils.isEmpty(result)) {
                        if (ResultUtil.isSuccess(activity, result, null)) {
                            String val = JsonUtils.getJsonString(result, "result");
                            SpecialMessage specialMessage = JsonUtils.fromJsonClass(val, SpecialMessage.class);
                            if (specialMessage != null) {
                                msgId = specialMessage.getMsgId();
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SHOW;
                                msg.obj = specialMessage;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 将特殊消息标记为已读
     */
    private void markAsRead() {
        if (activity == null) {
            return;
        }
        // Nothing is marked until a message with a positive id has been fetched.
        if (msgId <= 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                TaskEntity task = new TaskEntity();
                // {0} is replaced with msgId as a string, so no grouping separators are added; for
                // example 12345 gives ".../updateSpecialRead/12345.do".
                task.setUrl(MessageFormat.format(MARK_READ_URL, msgId + ""));
                try {
                    String result = HttpUtil.request(task);
                    LogUtil.debug(TAG + "--" + MessageFormat.format(MARK_READ_URL, msgId + ""), "code=" + task.getErrorContent() + "," + "result=" + task.getResult());
                    if (!TextUtils.isEmpty(result)) {
                        if (ResultUtil.isSuccess(activity, result, null)) {
                            handler.sendEmptyMessage(MSG_MARK_READ);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The second check guards against two MSG_SHOW posts queued before the first dialog opens.
     */
    private void showSpecialMessage(SpecialMessage specialMessage) {
        if (dialogShowing) {
            return;
        }
        if (specialMessage != null) {
            ToastUtil.showDialog(activity, "温馨提示", specialMessage.getContent() + "\n" + DateUtils.formatMillis(DateUtils.DATE_FORMAT,
                    specialMessage.getCreateTime()), "确定", new ConfirmListener() {

                @Override
                public void onConfirm() {
                    // Confirm and cancel both mark the message as read and reopen the gate for
                    // fetching.
                    dialogShowing = false;
                    markAsRead();
                }

                @Override
                public void onCancel() {
                    dialogShowing = false;
                    markAsRead();
                }
            });
            // Set after showDialog returns; this works because the callbacks run later on the same
            // thread.
            dialogShowing = true;
        }
    }

}
