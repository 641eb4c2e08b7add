/*
 * Runs the slow dex install on a worker thread while the main thread shows the layout; once the
 * install returns or throws an Exception, the screen is finished and the process ended.
 */
package com.melravex.bicycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.melravex.bicycle.model.BicycleApplication;

/**
 * 运行于 ":mini" 进程的dex加载界面 (5.0以下系统)。BicycleApplication 在主进程中启动本界面并等待:
 * 本界面在后台线程中完成 MultiDex 的安装(dex解压和优化), 然后保存dex的SHA1, 主进程据此结束等待,
 * 随后本界面关闭, mini进程退出。
 */
public class LoadResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_load_res);
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.d("loadDex", ":mini.loadingdex install");
                    // If install throws, saveDexSha1 is skipped, so a failed attempt records no
                    // hash; the failure is only logged below.
                    MultiDex.install(getApplication());
                    ((BicycleApplication) getApplication()).saveDexSha1(getApplicationContext());
                    Log.d("loadDex", ":mini.loadingdex finish");
                } catch (Exception e) {
                    Log.e("loadDex", "dex load failed", e);
                }
                // Posting back to the UI thread lets finish run there; killProcess then ends this
                // whole process, not only the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        Process.killProcess(Process.myPid());
                    }
                });
            }
        }.start();
    }
}
