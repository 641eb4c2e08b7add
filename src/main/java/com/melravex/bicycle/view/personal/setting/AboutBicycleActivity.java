/*
 * Fills in the version label when created and wires the back and update buttons. Update runs a
 * network check on a worker thread and posts the reply back to the main thread through handler.
 * showVersion then shows a failure toast, an up-to-date toast or an upgrade dialog. Confirming
 * that dialog hands the parsed UpgradeEntity to the app's BicycleService.
 */
package com.melravex.bicycle.view.personal.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.service.BicycleService;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;

import org.json.JSONObject;

/**
 * 关于本应用 (the older version's about screen): shows the app's version and checks the server
 * for a newer one; a newer version is downloaded by BicycleService, whose failed download
 * brings the user back here.
 */
public class AboutBicycleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created with the activity on the main thread, so it is bound to the main looper and
     * runnables posted from the worker thread run on the UI thread.
     */
    private final Handler handler = new Handler();
    private TextView backView;
    private TextView updateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_about);
        backView = (TextView) findViewById(R.id.tv_about_back);
        updateView = (TextView) findViewById(R.id.tv_about_update);
        ((TextView) findViewById(R.id.tv_about_appEdition)).setText("版本:" + versionName());
        backView.setOnClickListener(this);
        updateView.setOnClickListener(this);
    }

    /**
     * Used both for the label and for the request path, so both read the same value.
     */
    private String versionName() {
        String version = ApplicationData.instance.getVersionName();
        return version == null ? "" : version;
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == updateView) {
            checkVersion();
        }
    }

    /** Asks the server for the newest version, as the current program's about screen does. */
    private void checkVersion() {
        // The current version goes into the path, e.g. version 2.1.0 gives SERVER_URL +
        // "/app/system/findLatestVersion/2.1.0.do".
        final String url = AppConstants.SERVER_URL + "/app/system/findLatestVersion/" + versionName() + ".do";
        // The request runs off the main thread; nothing stops a second check from starting while
        // one is still pending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    reply = HttpUtil.get(new TaskEntity(url));
                } catch (Exception e) {
                    // Any failure is logged and leaves reply null, which showVersion reports as a
                    // failed request.
                    ErrorLogger.log(e);
                }
                final String body = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVersion(body);
                    }
                });
            }
        }).start();
    }

    private void showVersion(String body) {
        // The reply may arrive after the user has left the screen; no toast or dialog is shown
        // then.
        if (isFinishing()) {
            return;
        }
        try {
            // A null body or a reply without success true counts as failure; a body that is not
            // JSON throws here and ends in the catch below with the same toast.
            if (body == null || !new JSONObject(body).optBoolean("success")) {
                ToastUtil.showToast(this, "请求失败");
            } else if (ToastUtil.isEmpty(JsonUtils.getJsonString(body, "result"))) {
                ToastUtil.showToast(this, "当前已经是最新版本~");
            } else {
                showUpgradeDialog(JsonUtils.getJsonObject(body, "result", UpgradeEntity.class));
            }
        } catch (Exception e) {
            ToastUtil.showToast(this, "请求失败");
        }
    }

    private void showUpgradeDialog(final UpgradeEntity upgrade) {
        new ConfirmDialog2(this, true, new ConfirmListener() {
            @Override
            public void onConfirm() {
                BicycleService service = ApplicationData.instance.getBicycleService();
                // Without a running service, confirming does nothing.
                if (service != null) {
                    service.startUpgrade(upgrade);
                }
            }

            @Override
            public void onCancel() {
            }
        }).show("版本更新 " + upgrade.getVersionName(), upgrade.getDescription(), "确定");
    }
}
