/*
 * Drives the in-app update flow for MainActivity. A version request goes out through the activity,
 * handleResponse turns the JSON reply into an UpgradeEntity and shows a confirm dialog, and
 * confirming starts a DownloadTask. Progress and failures share notification id 1111, and a
 * finished package is installed only if its signatures match the installed app. downloading blocks
 * a second download, checking is true while the dialog is open, and latestVersion must be set
 * before any notification is built.
 */
package com.melravex.bicycle.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeManager {
    public static final String VERSION_TAG = "version";
    private boolean downloading;
    private UpgradeEntity latestVersion;
    private DownloadTask downloadTask;
    private MainActivity activity;
    private NotificationCompat.Builder notificationBuilder;
    private long lastNotifyTime = 0;
    private boolean checking;
    private String authToken;

    public UpgradeManager(MainActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // The "result" field is first read as a string, and only a non-empty one is parsed
                // as an UpgradeEntity, so an empty result shows nothing. A null parse still
                // reaches showUpgradeDialog, which then shows the up-to-date toast.
                String error = JsonUtils.getJsonString(json, "result");
                if (!ToastUtil.isEmpty(error)) {
                    latestVersion = JsonUtils.getJsonObject(json, "result", UpgradeEntity.class);
                    showUpgradeDialog(latestVersion);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * 获取程序最新版本
     */
    public void requestLatestVersion(boolean silentCheck) {
        // The current version name is part of the path: "1.2.0" gives SERVER_URL +
        // "/app/system/findLatestVersion/1.2.0.do".
        String url = AppConstants.SERVER_URL + "/app/system/findLatestVersion/" + getVersionName(activity) + ".do";
        TaskEntity entity = new TaskEntity(url, authToken, "", VERSION_TAG);
        entity.setHttpType(1);
        // A silent check sends the request without a progress dialog; otherwise a dialog with the
        // checking text is shown while it runs.
        if (silentCheck) {
            activity.load(entity);
        } else {
            activity.loadWithDialog(entity, "版本检测...");
        }
        PrefUtil.putLong(activity, "check_Version", System.currentTimeMillis());
    }

    /**
     * 检查是否应该进行此行检测
     */
    public void checkVersionIfDue() {
        long lastCheckTime = PrefUtil.getLong(activity, "check_Version");
        // Runs a silent check whenever the current time is later than the time stored by
        // requestLatestVersion.
        boolean dueCheck = System.currentTimeMillis() - lastCheckTime > 0;
        if (dueCheck) {
            requestLatestVersion(true);
        }
    }

    /**
     * 获取应用版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
        }
        // When the package info can't be read, an empty name is returned, which leaves an empty
        // version segment in the request URL.
        return "";
    }

    private void showUpgradeDialog(final UpgradeEntity upgrade) {
        if (upgrade != null) {
            setChecking(true);
            final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
            if (upgrade.getIsForceUpgrade() == 1) {
                // With isEnd 1 the warning asks for an immediate update; otherwise it names the
                // deadline formatted from getForceUpgradeTime.
                String forceUpgradeWarn = upgrade.getIsEnd() == 1 ? "\n\n注意:系统更新，请立即更新版本，否则APP将无法使用!" :
                        "\n\n注意:系统更新，请在" + DateUtils.formatMillis(DateUtils.DATE_FORMAT, upgrade.getForceUpgradeTime()) + "之前更新版本，否则APP将无法使用!";
                dialog.show("强制升级 ", upgrade.getDescription() + forceUpgradeWarn, "确定");
            } else {
                dialog.show("版本更新 " + upgrade.getVersionName(), "" + upgrade.getDescription(), "确定");
            }
            dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setChecking(false);
                    dialog.dismiss();
                    // A confirm while a download is running only shows a toast, so this dialog
                    // starts at most one task at a time.
                    if (downloading) {
                        ToastUtil.show(activity, "已在下载中");
                    } else {
                        startDownload(upgrade);
                    }
                }
            });
            // Only a forced update with isEnd 1 replaces the cancel action, and that action closes
            // the activity. Other dialogs keep the dialog's own cancel handling.
            if (upgrade.getIsForceUpgrade() == 1 && upgrade.getIsEnd() == 1) {
                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setChecking(false);
                        dialog.dismiss();
                        activity.finish();
                    }
                });
            }
        } else {
            ToastUtil.show(activity, "已是最新版本");
        }
    }

    private void startDownload(UpgradeEntity upgrade) {
        downloading = true;
        downloadTask = new DownloadTask(activity) {
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                reportProgress(values);
            }

            protected void handleResult(String result) {
                // "error" and "fail" are DownloadTask's two failure results; any other string is
                // taken as the saved file path.
                if (result.equals("error") || "fail".equals(result)) {
                    showFailureNotification("下载失败");
                } else {
                    installApk(result);
                }
                // The task is cleared in every outcome, so the next confirm can start a fresh
                // download.
                downloading = false;
                cancelDownload();
                downloadTask = null;
            }

            protected void reportProgress(String... values) {
                updateProgress(Integer.valueOf(values[0]), values[1]);
            }
        };
        downloadTask.execute(upgrade);
    }

    private void buildNotification() {
        // Rebuilt for every notification. latestVersion must already be set, and the title reads
        // like "appname_2.1.0".
        String title = activity.getString(R.string.app_name)
                + "_" + latestVersion.getVersionName();
        notificationBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_download))
                .setWhen(System.currentTimeMillis())
                .setTicker(activity.getString(R.string.app_name) + "下载")
                .setContentTitle(title);
    }

    private void updateProgress(int progress, String message) {
        long current = System.currentTimeMillis();
        // Updates closer than 500 ms to the last one are dropped: calls at 0, 300 and 600 ms post
        // only the first and the last.
        if (current - lastNotifyTime < 500) {
            return;
        }
        lastNotifyTime = current;
        buildNotification();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setProgress(100,
                progress, false)
                .setAutoCancel(false)
                .setContentText(message);
        Notification notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps the progress notification from being removed by clear-all. It shares
        // id 1111 with the failure notice, which replaces it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        manager.notify(1111, notification);
    }

    private void installApk(String path) {
        // A package whose signatures differ from the installed app's is treated as a failed
        // download and is not opened.
        if (!hasSameSignature(path)) {
            showFailureNotification("下载失败");
            return;
        }
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is removed before the system installer opens the package's
        // file URI.
        manager.cancel(1111);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        activity.startActivity(intent);
    }

    private boolean hasSameSignature(String path) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing archive info, an archive with no signatures, or missing installed signatures
            // all count as a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            // Set comparison ignores order and duplicates, so the two match only when they carry
            // exactly the same distinct signatures.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return false;
        }
    }

    private void showFailureNotification(String message) {
        buildNotification();
        Intent resultIntent = new Intent(activity, MainActivity.class);
        // Tapping the notice reopens MainActivity. Request code 100 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across failures.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 100,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(1111, notificationBuilder.build());
    }

    public void release() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // Once the activity is dropped, no call that touches it may follow.
        activity = null;
    }

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }
}
