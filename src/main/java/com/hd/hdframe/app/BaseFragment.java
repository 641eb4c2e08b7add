package com.hd.hdframe.app;

import com.melravex.bicycle.util.CrashReporter;

/**
 * The base of the sharing screens: com.hd.hdframe.base.BaseFragment, whose one-time onLoad runs
 * initView and then the screen's own start-up hook, which each screen names in its own way.
 */
public class BaseFragment extends com.hd.hdframe.base.BaseFragment {
    @Override
    public void onLoad() {
        // A failing initView is reported, not thrown, so the three start-up hooks below still run.
        try {
            initView();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        // All three run in this order; a screen overrides the one it names.
        init();
        initData();
        initialize();
    }

    protected void initView() throws Exception {
    }

    public void init() {
    }

    public void initData() {
    }

    public void initialize() {
    }
}
