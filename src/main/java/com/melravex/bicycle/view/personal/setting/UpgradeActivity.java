/*
 * Runs an app upgrade: it takes an UpgradeEntity from saved state or the launching intent, starts
 * the shared Downloader with code 50, and reacts to status messages in handleMessage, which is
 * reachable statically for the UpgradeHandler built with this activity. A message with what 50
 * carries its status in arg1; status 2 means the download is complete and opens the downloaded
 * file with the package installer.
 */
package com.melravex.bicycle.view.personal.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.view.BaseActivity;

import java.io.File;

import unnamed.Downloader;
import unnamed.LogUtils;
import unnamed.UpgradeHandler;

/**
 * 系统升级界面
 */
@SuppressLint("HandlerLeak")
public class UpgradeActivity extends BaseActivity {

    /**
     * 系统升级实体对象
     */
    private UpgradeEntity upgradeEntity;

    /**
     * Built at field initialisation with this activity, so it can forward messages to
     * handleMessage.
     */
    private Handler handler = new UpgradeHandler(this);

    /**
     * 下载管理器
     */
    private Downloader downloader;

    /** The version to download, for the handler that the download reports to. */
    public static UpgradeEntity getUpgradeEntity(UpgradeActivity activity) {
        return activity.upgradeEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        initViews();
        initListeners();
        loadUpgradeData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that loadUpgradeData reads, so the entity survives the activity
        // being recreated.
        outState.putSerializable("upgradeEntity", upgradeEntity);
    }

    private void initViews() {

    }

    private void initListeners() {

    }

    /**
     * 加载更新数据
     *
     */
    private void loadUpgradeData(Bundle savedInstanceState) {

        // Saved state is used first, and the intent extra only on a fresh start.
        if (savedInstanceState != null) {
            upgradeEntity = (UpgradeEntity) savedInstanceState.getSerializable("upgradeEntity");
        } else {
            Intent intent = getIntent();
            upgradeEntity = (UpgradeEntity) intent.getSerializableExtra("upgradeEntity");
        }

        downloader = Downloader.getInstance();
        // The download is started on every onCreate, including when the activity is recreated from
        // saved state.
        downloader.startDownload(50);
    }

    /**
     * 处理消息
     */
    public static void handleMessage(UpgradeActivity activity, Message msg){
        activity.handleMessage(msg);
    }
    /**
     * For what 50, arg1 is the status: -1 failure, 0 start, 1 progress with arg2 out of 100, and 2
     * complete; the failure, start and progress statuses are only logged.
     */
    private void handleMessage(Message msg){

        switch (msg.what) {
            case 50:
                switch (msg.arg1) {
                    case -1:
                        LogUtils.log("UpgradeActivity", "下载失败，请重试！");
                        break;

                    case 0:
                        LogUtils.log("UpgradeActivity", "开始下载");
                        break;

                    case 1:
                        LogUtils.log("UpgradeActivity", "开始进度更新：" + msg.arg2 + "/100");
                        break;

                    case 2:
                        // 下载完成，安装
                        String downloadPath = msg.obj.toString();
                        LogUtils.log("UpgradeActivity", "下载完成：" + downloadPath);

                        // ACTION_VIEW with the Android package MIME type hands the downloaded file
                        // to the system installer.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(downloadPath)),
                                "application/vnd.android.package-archive");
                        startActivity(intent);
                        
                        break;
                }
                break;
        }
    }


}
