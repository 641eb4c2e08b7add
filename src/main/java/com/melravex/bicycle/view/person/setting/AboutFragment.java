/*
 * Shows the app's version and lets the user close the screen or check for an upgrade. onLoad binds
 * the views, writes the version text and takes the shared UpgradeManager from the hosting
 * MainActivity. Tapping update points the manager at this fragment's handler and asks for the
 * latest version. The answer comes back through onTaskEvent, which either shows an "already
 * latest" toast or hands the whole response to the manager.
 */
package com.melravex.bicycle.view.person.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.upgrade.UpgradeManager;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;

/**
 * 关于控制界面
 */

public class AboutFragment extends com.hd.hdframe.base.BaseFragment {
    /**
     * Assigned in initViews() from onLoad(). It stays null until the fragment's view exists.
     */
    private TextView backView;
    private TextView updateView;
    private TextView versionView;
    /**
     * Owned by MainActivity and fetched in initViews. Both the update click and onTaskEvent use
     * it, so onLoad must run before either.
     */
    private UpgradeManager updateManager;

    @Override
    public void onTaskEvent(String param, TaskEntity object) {
        // Goes on only when ResultUtil judges the response a success; the failure text is handed
        // to it for that case. The cast assumes the host activity is MainActivity.
        if (ResultUtil.isSuccess((MainActivity) this.getActivity(), object.getResult(),
                "请求失败")) {
            try {
                String content = JsonUtils.getJsonString(object.getResult(), "result");

                // An empty "result" field means there is no newer version, so only a toast is
                // shown. Otherwise the full response, not the extracted field, goes to the
                // manager.
                if (ToastUtil.isEmpty(content)) {
                    ToastUtil.showToast(getActivity(), "当前已经是最新版本~");
                } else {
                    updateManager.handleResponse(object.getResult());
                }
            } catch (Exception e) {
                // Parsing or handling errors go to CrashReporter and are not rethrown, so the user
                // sees nothing in that case.
                CrashReporter.reportException(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false; the container attaches the returned view itself.
        View frame = inflater.inflate(R.layout.ft_about, container, false);
        return frame;
    }

    private void initViews(View view) {
        backView = (TextView) view.findViewById(R.id.tv_about_back);
        updateView = (TextView) view.findViewById(R.id.tv_about_update);
        versionView = (TextView) view.findViewById(R.id.tv_about_appEdition);

        String versionName = UpgradeManager.getVersionName(getActivity());

        versionView.setText("版本:" + versionName);
        updateManager = ((MainActivity) getActivity()).getVersionManager();
    }

    @Override
    public void onLoad() {
        // 初始化控件
        View view = getView();
        // Called from onLoad rather than onCreateView because getView() must already return the
        // inflated layout.
        initViews(view);

        // 初始化监听器
        initListeners();
    }

    private void initListeners() {
        // 返回按钮监听
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this fragment with the slide-out-to-right animation.
                removeFragment(AboutFragment.this, null, R.anim.slide_out_to_right);
            }
        });

        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is set before the request so that the version check result comes
                // back to this fragment's onTaskEvent.
                updateManager.setAuthToken(getHandler());
                updateManager.requestLatestVersion(false);
            }
        });
    }
}
