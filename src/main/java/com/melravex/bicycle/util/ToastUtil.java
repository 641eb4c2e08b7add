/*
 * Gathers helpers called from many screens: blank-string checks, regex finds and reply prefixes,
 * short and long toasts, a network check and confirmation dialogs. It also cancels a task's call,
 * fills a nickname and avatar view for a chat user, checks the phone model, and copies a friend
 * list into the local chat user table on a background thread. bindUserView asks the EaseUI profile
 * provider first and falls back to IMUserDao only when the provider returns no user. The one-line
 * methods at the end forward to these under the names callers use.
 */
package com.melravex.bicycle.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.hdframe.model.TaskEntity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.melravex.bicycle.database.IMUserDao;
import com.melravex.bicycle.entity.chat.IMUser;
import com.melravex.bicycle.entity.person.friend.FriendListBean;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToastUtil {


    /**
     * Treats exactly four values as blank: null, "", a single space and the text "null". Two
     * spaces or a tab count as filled.
     */
    public static boolean isBlank(String str) {
        return str == null || "".equals(str) || " ".equals(str) || "null".equals(str);
    }

    public static boolean matches(String raw, String pattern) {
        // The pattern is compiled on every call, and find looks for a match anywhere, so
        // matches("ab12", "\\d+") is true. A bad pattern throws PatternSyntaxException.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(raw);
        return m.find();
    }

    public static boolean isReply(String content) {
        // Together the two checks mean the content starts with the marker text, and a null content
        // throws.
        return content.contains("回复") && content.indexOf("回复") == 0;
    }

    public static String extractPrefix(String content) {
        try {
            // The cut keeps everything up to and including the first full-width colon. With no
            // colon, indexOf gives -1, so the result is an empty string; only a null content
            // reaches the catch.
            String contentB = content.substring(0, content.indexOf("：") + 1);
            return contentB;
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return null;
        }


    }


    private static void showToast(Context context, String text, int time) {
        // time is passed through as the Toast duration, LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(context, text, time).show();
    }

    public static void showLongToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // The method returns true only when the service is non-null, there is an active
            // network, isConnected holds and the state is CONNECTED. Anything missing gives false.
            if (ni != null && ni.isConnected()) {
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    public static void showConfirmDialog(final Activity activity, final String target, final String content, final String command, final Runnable cmd) {

        if (activity == null) {
            return;
        }

        final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        // The dialog is shown first and the confirm handler attached after, replacing any click
        // listener already on that view.
        dialog.showDialog(target, content, command);

        dialog.getConfirmView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissing before running cmd means the dialog is gone even if cmd
                        // throws, and a null cmd just closes it.
                        dialog.dismissDialog();

                        if (cmd != null) {
                            cmd.run();
                        }

                    }
                }
        );

    }


    public static void showDialogWithCallback(final Activity activity, final String target, final String content, final String command,final ConfirmListener listener ) {

        if (activity == null) {
            return;
        }

        // No click listener is set here; what a click does is left to the ConfirmDialog2 built
        // with the listener.
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity,true,listener);
        dialog.showDialog(target, content, command);

    }



    public static void cancelTaskCall(final TaskEntity task) {
        try {
            // A null task or a null call does nothing, and any exception from cancel is dropped.
            if (task != null && task.getCall() != null) {
                task.getCall().cancel();
            }
        } catch (Exception e) {
        }
    }


    public static void bindUserView(final Context activity, final String userId, final TextView userNickname, final ImageView userAvatar) {

        // Without a context or a nickname view there is nothing to fill, while a null avatar view
        // only skips the image.
        if (activity == null || userNickname == null) {
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        try {
            final EaseUI.EaseUserProfileProvider easeUserProfileProvider = EaseUI.getInstance().getUserProfileProvider();
            // With no profile provider, the views are left unchanged.
            if (easeUserProfileProvider != null) {

                final EaseUser easeUser = easeUserProfileProvider.getUser(userId);

                LogUtil.logMessage("Tools", "EaseUser:" + easeUser);

                if (easeUser != null) {
                    userNickname.setText(easeUser.getNickname());

                    if (userAvatar != null) {
                        ImageLoader.loadImage(activity, easeUser.getAvatar(), new RoundedBitmapTransform(activity, 4), userAvatar);
                    }

                } else {

                    final IMUserDao userDao = new IMUserDao(activity);
                    // The local table keys users by the digits after the first six characters, so
                    // "abcdef42" gives 42. A shorter id or a non-numeric tail throws, and the
                    // catch below logs it.
                    final int userIdInt = Integer.valueOf(userId.substring(6));

                    boolean exists = userDao.existsByUserId(userIdInt);

                    if (exists) {

                        final IMUser imUser = userDao.findByUserId(userIdInt);

                        LogUtil.logMessage("Tools", "IMUser:" + imUser);

                        userNickname.setText(imUser.getNickname());

                        if (userAvatar != null) {
                            // Here the stored head photo is a path joined to
                            // AppConstants.TFS_UPLOAD_URL, while the EaseUI avatar above is used
                            // as is.
                            ImageLoader.loadImage(
                                    activity,
                                    AppConstants.TFS_UPLOAD_URL + imUser.getHeadPhoto(),
                                    new RoundedBitmapTransform(activity, 4),
                                    userAvatar);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // LogUtil writes only when enabled, so otherwise printStackTrace leaves the only
            // trace.
            LogUtil.logMessage("Tools", "Exception:" + e);
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }


    public static boolean isSpecialModel(String model) {
        if(TextUtils.isEmpty(model)){
            return false;
        }
        // Upper-casing makes the match case-insensitive, so "pacm00" is true. Null and empty give
        // false before the switch.
        switch (model.toUpperCase()){

            case "PACM00" :
                return true;


            case "CLT-AL01" :
                return true;

            default:



        }
        return false;
    }





    public static void saveFriendsToIm(final List<FriendListBean.Result> result) {
        try {
            // The method returns as soon as the thread starts, so callers cannot tell when the
            // rows are written. The list is read on that thread and must not change meanwhile.
            new Thread() {
                @Override
                public void run() {

                    IMUserDao userDao = new IMUserDao(BicycleApplication.getAppContext());
                    for (FriendListBean.Result friend : result) {
                        IMUser imUser = new IMUser();
                        imUser.setUserId(friend.userId);
                        imUser.setCityCode(friend.cityCode);
                        imUser.setHeadPhoto(friend.headPhoto);
                        imUser.setNickname(friend.nickname);

                        try {
                            // Insert is tried first, and any exception from it falls back to
                            // update for the same user.
                            userDao.insert(imUser);
                        } catch (Exception e) {
                            userDao.update(imUser);
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }


                }
            }.start();
        } catch (Exception e) {
            // This catch sees only failures in creating or starting the thread. Errors inside run,
            // such as a null list, are not caught here.
            LogUtil.logErrorMessage("Tools", "插入Im信息失败:" + e.getMessage());
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }


    }

    // The names the callers use for the methods above. Plain messages are short toasts; success
    // checks take an errorCode, which the server leaves empty on success.
    public static boolean isEmpty(String str) { return isBlank(str); }
    /**
     * Because isBlank also accepts " " and "null", an errorCode of "null" counts as success, while
     * "0" does not.
     */
    public static boolean isSuccess(String errorCode) { return isBlank(errorCode); }
    public static boolean isSuccessCode(String errorCode) { return isBlank(errorCode); }
    public static void show(Context context, String text) { showShortToast(context, text); }
    public static void showToast(Context context, String text) { showShortToast(context, text); }
    public static void showShort(Context context, String text) { showShortToast(context, text); }
    public static void showError(Context context, String text) { showShortToast(context, text); }
    public static void showMessage(Context context, String text) { showShortToast(context, text); }
    public static void showWarning(Context context, String text) { showShortToast(context, text); }
    public static void showHint(Context context, String text) { showShortToast(context, text); }
    public static void showTip(Context context, String text) { showShortToast(context, text); }
    public static void toast(Context context, String text) { showShortToast(context, text); }
    public static void showLong(Context context, String text) { showLongToast(context, text); }
    public static boolean isNetworkAvailable(Context context) { return isNetworkConnected(context); }
    public static boolean needsMediaPlayer(String model) { return isSpecialModel(model); }
    /**
     * Turns LogUtil output on or off for the whole app.
     */
    public static void setEnabled(boolean enabled) { LogUtil.setEnabled(enabled); }
    public static void cancelTask(TaskEntity task) { cancelTaskCall(task); }
    // PolicyImageHelper calls this on the previous task before making a new one.
    public static void isEmpty(TaskEntity task) { cancelTaskCall(task); }
    /**
     * A bare null as the last argument matches both showDialog overloads and does not compile, so
     * cast it to Runnable or ConfirmListener.
     */
    public static void showDialog(Activity activity, String target, String content, String command, Runnable cmd) { showConfirmDialog(activity, target, content, command, cmd); }
    public static void showDialog(Activity activity, String target, String content, String command, ConfirmListener listener) { showDialogWithCallback(activity, target, content, command, listener); }
}
