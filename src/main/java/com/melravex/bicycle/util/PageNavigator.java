/*
 * Opens one of three fixed server pages in ProtocolFragment. Each public method picks a URL and
 * passes the caller's title on. openPage then packs both into a bundle and switches fragments.
 */
package com.melravex.bicycle.util;

import android.os.Bundle;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.base.BaseFragmentActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.register.ProtocolFragment;

/**
 * 打开服务器上的说明页面(常见问题, 软件使用协议, 保险条款): 在 ProtocolFragment 中以 "title" 为标题加载 "url"。
 * 当前界面保留在栈中, 关闭说明页后回到原界面。
 */
public class PageNavigator {
    /**
     * Built once when the class loads, from AppConstants.SERVER_URL and a fixed page path.
     */
    private static final String PROBLEM_GUIDE_URL = AppConstants.SERVER_URL + "/app/page/problemGuide.html";
    private static final String APP_INSTRUCTION_URL = AppConstants.SERVER_URL + "/app/page/appInstruction.html";
    private static final String PLC_INSTRUCTION_URL = AppConstants.SERVER_URL + "/app/page/plcInstruction.html";

    /** 常见问题 */
    public static void openProblemGuide(BaseFragmentActivity activity, String title) {
        openPage(activity, title, PROBLEM_GUIDE_URL);
    }

    /** 常见问题 */
    public static void openProblemGuide(BaseFragment fragment, String title) {
        // The fragment overloads cast the host activity, so the fragment must be attached to a
        // BaseFragmentActivity or this throws.
        openPage((BaseFragmentActivity) fragment.getActivity(), title, PROBLEM_GUIDE_URL);
    }

    /** 软件使用协议 */
    public static void openAppInstruction(BaseFragment fragment, String title) {
        openPage((BaseFragmentActivity) fragment.getActivity(), title, APP_INSTRUCTION_URL);
    }

    /** 保险条款 */
    public static void openPlcInstruction(BaseFragment fragment, String title) {
        openPage((BaseFragmentActivity) fragment.getActivity(), title, PLC_INSTRUCTION_URL);
    }

    private static void openPage(BaseFragmentActivity activity, String title, String url) {
        Bundle bundle = new Bundle();
        // ProtocolFragment takes the page's title and address from these two keys, so the names
        // must stay "title" and "url".
        bundle.putString("title", title);
        bundle.putString("url", url);
        // The same slide-in-right and slide-out-left animations are used for all three pages.
        activity.switchFragment(ProtocolFragment.class.getName(), bundle, true, R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
