/*
 * Hosts two ranking pages in a ViewPager: the around list at index 0 and the friend list at index
 * 1. Tapping the other tab label updates currentTab, the highlight and the page. refreshCurrentTab
 * then sends a request whose code is picked from currentTab and that tab's period field.
 * RequestManager hands results to MyTopHandler, which reaches the fragments, request manager and
 * loading dialog through the static accessors. The public currentTab, friendPeriod and
 * aroundPeriod fields are state shared by both request families and by startLookMoreActivity.
 */
package com.melravex.bicycle.view.personal.top;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.customView.MyViewPager;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AroundTopFragment;
import unnamed.FriendTopFragment;
import unnamed.LoadingDialog2;
import unnamed.MyTopHandler;
import unnamed.MyTopPagerAdapter;
import unnamed.RequestManager;
import unnamed.StatusBarTint;

@SuppressLint("HandlerLeak")
public class MyTopActivity extends FragmentActivity {

    private TextView backView;
    private TextView friendTopView;
    private TextView aroundTopView;
    private ImageView shareView;
    private MyViewPager viewPager;

    private MyTopPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private FriendTopFragment friendTopFragment;
    private AroundTopFragment aroundTopFragment;

    private RequestManager requestManager;
    private LoadingDialog2 loadingDialog;

    /**
     * Public so other classes can change them. Each period value 0, 1 or 2 selects one request
     * code; any other value makes the request and load methods send nothing.
     */
    public int currentTab = 0;
    public int friendPeriod = 0;
    public int aroundPeriod = 0;

    /**
     * Passed to RequestManager in initRequests, so replies are handled by MyTopHandler.
     */
    private Handler handler = new MyTopHandler(this);

    // Accessors used by the handler class
    public static FriendTopFragment getFriendTopFragment(MyTopActivity activity) {
        return activity.friendTopFragment;
    }

    public static AroundTopFragment getAroundTopFragment(MyTopActivity activity) {
        return activity.aroundTopFragment;
    }

    public static RequestManager getRequestManager(MyTopActivity activity) {
        return activity.requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytop);

        initStatusBar();
        initFragments();
        initViews();
        bindListeners();
        initRequests();
    }

    private void initStatusBar() {
        // Status bar tinting is applied only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            StatusBarTint tintManager = new StatusBarTint(this);
            // enable status bar tint
            tintManager.setTintEnabled(true);
            //增加沉浸式 状态栏
            tintManager.setTranslucentStatus(this, true);
            tintManager.setNavigationBarTint(true);
            tintManager.setTintColor(Color.parseColor("#2c9dfd"));
        }
    }

    private void initViews() {
        backView = (TextView) findViewById(R.id.tv_mytop_back);
        friendTopView = (TextView) findViewById(R.id.tv_mytop_friendTop);
        aroundTopView = (TextView) findViewById(R.id.tv_mytop_aroundTop);
        shareView = (ImageView) findViewById(R.id.iv_mytop_share);
        viewPager = (MyViewPager) findViewById(R.id.vp_mytop_fragments);
        viewPager.setScanScroll(false);
        // With two pages, a limit of one keeps the neighbouring page alive, so both fragments stay
        // created while switching tabs.
        viewPager.setOffscreenPageLimit(1);
        // Needs fragments already filled, which onCreate ensures by calling initFragments before
        // initViews.
        pagerAdapter = new MyTopPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        updateTabSelection(0);
    }

    private void bindListeners() {
        // Indices 0 and 1 equal the page positions set up in initFragments, which the click
        // handler compares with the pager's current item; index 2 closes the screen.
        aroundTopView.setOnClickListener(new TabClickListener(0));
        friendTopView.setOnClickListener(new TabClickListener(1));
        backView.setOnClickListener(new TabClickListener(2));
        shareView.setOnClickListener(new TabClickListener(3));
    }

    /**
     * On recreation the FragmentManager already holds the restored fragments, so they are reused
     * instead of adding new copies. This assumes the around fragment is at position 0 and the
     * friend fragment at 1, the same order they are added to the list below.
     */
    private void initFragments() {
        FragmentManager manager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        if (manager.getFragments() != null && !manager.getFragments().isEmpty()) {
            aroundTopFragment = (AroundTopFragment) manager.getFragments().get(0);
            friendTopFragment = (FriendTopFragment) manager.getFragments().get(1);
        } else {
            friendTopFragment = new FriendTopFragment();
            aroundTopFragment = new AroundTopFragment();
        }
        fragments.add(aroundTopFragment);
        fragments.add(friendTopFragment);
    }

    private void initRequests() {
        requestManager = new RequestManager(handler);
        refreshCurrentTab();
    }

    class TabClickListener implements View.OnClickListener {
        private int index;

        private TabClickListener(int index) {
            super();
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                case 1:
                    // Tapping the tab already shown does nothing, so no duplicate request is sent.
                    if (index != viewPager.getCurrentItem()) {
                        // currentTab must be set before refreshCurrentTab, which picks the request
                        // from it.
                        currentTab = index;
                        updateTabSelection(index);
                        viewPager.setCurrentItem(index);
                        refreshCurrentTab();
                    }
                    break;
                case 2:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Public entry that sends the request-family code for the current tab and period; for example,
     * currentTab 1 with friendPeriod 2 sends 109. Unlike refreshCurrentTab, it does not touch the
     * loading dialog.
     */
    public void requestCurrentTab() {
        switch (currentTab) {
            case 0:
                requestAroundTop();
                break;
            case 1:
                requestFriendTop();
                break;
            default:
                break;
        }
    }


    /**
     * Runs showLoadingDialog first, then sends the load-family code; for example, currentTab 0
     * with aroundPeriod 0 sends 103.
     */
    public void refreshCurrentTab() {
        showLoadingDialog();
        switch (currentTab) {
            case 0:
                loadAroundTop();
                break;
            case 1:
                loadFriendTop();
                break;
            default:
                break;
        }
    }

    private void requestAroundTop() {
        switch (aroundPeriod) {
            case 0:
                requestManager.request(110);
                break;
            case 1:
                requestManager.request(111);
                break;
            case 2:
                requestManager.request(112);
                break;
            default:
                break;
        }
    }

    private void requestFriendTop() {
        switch (friendPeriod) {
            case 0:
                requestManager.request(107);
                break;
            case 1:
                requestManager.request(108);
                break;
            case 2:
                requestManager.request(109);
                break;
            default:
                break;
        }
    }

    /**
     * Codes run 103, 104 and 105 for periods 0, 1 and 2; loadFriendTop uses 100 to 102 the same
     * way.
     */
    private void loadAroundTop() {
        switch (aroundPeriod) {
            case 2:
                requestManager.request(105);
                break;
            case 1:
                requestManager.request(104);
                break;
            case 0:
                requestManager.request(103);
                break;
            default:
                break;
        }
    }

    private void loadFriendTop() {
        switch (friendPeriod) {
            case 2:
                requestManager.request(102);
                break;
            case 1:
                requestManager.request(101);
                break;
            case 0:
                requestManager.request(100);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog only when none exists, so repeated refreshes reuse one instance until
     * closeLoadingDialog clears it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog2(this, "加载数据...");
    }

    /**
     * Static bridge so MyTopHandler can close the dialog.
     */
    public static void dismissLoadingDialog(MyTopActivity activity) {
        activity.closeLoadingDialog();
    }

    private void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Nulled even when not showing, so the next showLoadingDialog builds a fresh dialog.
        loadingDialog = null;
    }

    @Override
    protected void onStop() {
        // Closes the dialog when the screen stops, so it is not left attached to a stopped
        // activity.
        closeLoadingDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
        	// Exceptions from release, including a null manager, are swallowed so super.onDestroy
        	// still runs; finally drops the reference.
        	requestManager.release();
        } catch (Exception e) {} finally {
        	requestManager = null;
		}
        
        super.onDestroy();
    }

    /**
     * For index 0 or 1, marks exactly one tab label selected; any other index leaves both as they
     * are.
     */
    private void updateTabSelection(int index) {
        switch (index) {
            case 1:
                aroundTopView.setSelected(false);
                friendTopView.setSelected(true);
                break;
            case 0:
                friendTopView.setSelected(false);
                aroundTopView.setSelected(true);
            default:
                break;
        }
    }

    /**
     * Opens the full list for the current tab. It passes currentTab as "way" and maps that tab's
     * period to "data": 0 gives totalPk, 1 gives monthPk and 2 gives weekPk. For example, the
     * friend tab with friendPeriod 1 sends way 1 and monthPk, which LookMoreActivity labels as
     * friends and month ranking. A period outside 0 to 2 adds no "data" extra.
     */
    public void startLookMoreActivity() {
        Intent intent = new Intent(MyTopActivity.this, LookMoreActivity.class);
        intent.putExtra("way", currentTab);
        switch (currentTab) {
            case 0:
                if (aroundPeriod == 0) {
                    intent.putExtra("data", "totalPk");
                } else if (aroundPeriod == 1) {
                    intent.putExtra("data", "monthPk");
                } else if (aroundPeriod == 2) {
                    intent.putExtra("data", "weekPk");
                }
                break;
            case 1:
                if (friendPeriod == 0) {
                    intent.putExtra("data", "totalPk");
                } else if (friendPeriod == 1) {
                    intent.putExtra("data", "monthPk");
                } else if (friendPeriod == 2) {
                    intent.putExtra("data", "weekPk");
                }
                break;
            default:
                break;
        }

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Page start and end are reported in onResume and onPause, so each visible span is tracked
        // as one analytics page.
        AnalyticsTracker.onPageStart(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPageEnd(this);
        super.onPause();
    }
}
