/*
 * Shows two paged lists of location authorizations: entries other users granted to the current
 * user (page 0) and entries the user granted to others (page 1). Both lists are requested through
 * one AuthDataLoader that reports back through an AuthorizeHandler. Replies are read by
 * refreshToMe or refreshByMe, which the helper classes reach through the static bridge methods at
 * the bottom. The two finished flags and the two loaded-once flags are the state shared across the
 * flow. The finished flags decide whether a tab switch sends a new first-page request. The
 * loaded-once flags decide whether an empty or failed reply replaces a list with its empty layout
 * or only changes its footer. The first to-me request is sent at once only when a usable stored
 * location exists.
 */
package com.melravex.bicycle.view.personal.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.tetminal.AuthManageEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;
import com.melravex.bicycle.view.square.AuthSearchActivity;

import java.util.ArrayList;

import unnamed.LocationTracker;
import unnamed.AuthManageAdapter;
import unnamed.ViewPagerAdapter;
import unnamed.AuthDataLoader;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ListFooterHelper;
import unnamed.StatusBarTint;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.PullToRefreshMode;
import unnamed.AuthorizeHandler;
import unnamed.AuthToMeListFooterHelper;
import unnamed.AuthByMeListFooterHelper;
import unnamed.AuthToMeAdapter;
import unnamed.AuthByMeAdapter;
import unnamed.RemoveAuthConfirmListener;
import unnamed.AuthorizeLocationTracker;
import unnamed.AnalyticsTracker;

/**
 * 授权查看Activity
 */
public class AuthorizeActivity extends FragmentActivity {

    // 滑动卡
    private ImageView tabCursor;
    // 滑动卡宽度
    private int tabWidth = 0;
    // viewpager
    private ViewPager viewpager;

    // 授权查看按钮、授权我按钮
    private TextView tabAuthByMe, tabAuthToMe;
    // 返回按钮、搜索按钮
    private TextView backButton;
    private ImageView searchButton;
    // viewpager所有的页面
    private ArrayList<View> pages;
    // 授权我的列表显示
    private ArrayList<AuthManageEntity> authToMeList;
    // 我授权的列表
    private ArrayList<AuthManageEntity> authByMeList;
    // 请求的数据
    private ArrayList<AuthManageEntity> fetchedResults;
    // 授权查看和授权我的页面
    private View pageByMeView, pageToMeView;
    // 授权查看和授权我两个列表
    private ListView listByMe, listToMe;
    /**
     * Pull-to-refresh wrappers whose inner ListViews are listByMe and listToMe; pulling is
     * disabled on both, so they only act as the views swapped with the empty layouts.
     */
    private PullToRefreshListView pullListByMe, pullListToMe;
    // 加载更多
    private ListFooterHelper footerLoaderToMe;
    private ListFooterHelper footerLoaderByMe;
    // 授权我的和授权查看列表适配器
    private AuthManageAdapter adapterToMe;
    private AuthManageAdapter adapterByMe;
    // 加载数据dialog
    private LoadingDialog2 loadingDialog;
    // 数据获取工具类
    private AuthDataLoader dataRepository;
    // 当前页，授权我的页，授权查看页是否加载
    private int currentPage = 0;
    /**
     * Set true once a first-page request for that list has returned a result, empty or not.
     * loadPageIfNeeded only requests a list whose flag is still false, so a failed request (null
     * result) leaves it false and the next switch to that tab retries.
     */
    public boolean authToMeFinished, authByMeFinished;
    /**
     * True after a list has received at least one non-empty page. Until then an empty or failed
     * reply shows the full-page empty layout; afterwards it only changes the footer text.
     */
    private boolean toMeLoadedOnce, byMeLoadedOnce;
    // 无数据时显示的View
    private View emptyLayoutToMe, emptyLayoutByMe;
    // 空显示文本
    private TextView emptyTextAuthToMe, emptyTextAuthByMe;
    // 目标账号、昵称，坐标列表
    public String targetAccount, targetNickname;
    // 当前坐标
    private LatLng currentLocation;
    /**
     * Never filled in this class; onDestroy clears it if it has been set from outside.
     */
    public ArrayList<LatLng> pathPoints;
    // 定位服务
    private LocationTracker locationService;

    // 选中的项
    private int selectedIndex;
    // 刷新时是否清空列表
    public boolean clearOnRefresh;
    // 每页请求的数据量
    private final static int PAGE_SIZE = 30;
    // handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new AuthorizeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        initStatusBar();
        initViews();
        // Must run after initViews: the PageChangeListener built here copies tabWidth into its own
        // field at construction, and tabWidth is only set by initCursor inside initViews.
        bindClickListeners();
    }

    private void initStatusBar() {
        // Tinting is applied only from API level 19 upward; older devices keep the default bars.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarTint tBarTint = new StatusBarTint(this);
            tBarTint.setStatusBarTintEnabled(true);
            tBarTint.setTranslucentStatus(this, true);
            tBarTint.setNavigationBarTintEnabled(true);
            tBarTint.setTintColor(Color.parseColor("#2c9dfd"));
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 返回按钮
        backButton = (TextView) findViewById(R.id.ll_authorize_back);
        // 授权查看, 授权我, 滑动卡, viewpager
        tabAuthByMe = (TextView) findViewById(R.id.me_toauthorize);
        tabAuthToMe = (TextView) findViewById(R.id.authorize_tome);
        tabCursor = (ImageView) findViewById(R.id.authorize_viewcursor);
        viewpager = (ViewPager) findViewById(R.id.authorize_viewpager);
        initPages();

        // 搜索按钮
        searchButton = (ImageView) findViewById(R.id.authorize_search_toauth);
        initCursor();

        // 获取数据的工具类
        dataRepository = new AuthDataLoader(handler);
        // 选中授权我的标签
        updateTabSelection(0);
        // The loading dialog is opened before either branch below, so the no-network path of
        // startLocating has to dismiss it.
        showLoading();
        double lat = ApplicationData.instance.getLatitude();
        double lng = ApplicationData.instance.getLongitude();
        // A stored fix is used only when both coordinates are positive. Otherwise, including 0.0
        // when nothing is stored, no list request is sent here and startLocating is tried instead.
        if (lat > 0.0 && lng > 0.0) {
            currentLocation = new LatLng(lat, lng);
            adapterToMe.setLocation(currentLocation);
            requestToMePage(0);
        } else {
            startLocating();
        }
    }

    private void showLoading() {
        // A dialog still showing is closed first so repeated calls do not stack dialogs; the new
        // one is kept in loadingDialog for the next dismissLoading.
        dismissLoading();
        loadingDialog = new LoadingDialog2(this, getResources().getString(R.string.onLoading));
    }

    private void dismissLoading() {
        // Only a dialog that is showing is dismissed and cleared; one that is not showing stays
        // referenced in loadingDialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 初始化viewpager页面
     */
    private void initPages() {
        pages = new ArrayList<>();
        // 获取viewpager页面
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // Both pages inflate the same layout, so every lookup below runs on its own page root to
        // keep the two lists' views apart.
        pageToMeView = layoutInflater.inflate(R.layout.personal_year_rank, null);
        pageByMeView = layoutInflater.inflate(R.layout.personal_year_rank, null);

        // 初始化授权我的列表
        pullListToMe = (PullToRefreshListView) pageToMeView.findViewById(R.id.pull_refresh_listview);
        listToMe = pullListToMe.getRefreshableView();
        emptyLayoutToMe = pageToMeView.findViewById(R.id.no_data_layout);
        emptyTextAuthToMe = (TextView) pageToMeView.findViewById(R.id.no_data_layout_text);
        listToMe.setDivider(getResources().getDrawable(R.color.divider));
        listToMe.setDividerHeight(1);
        // refreshToMe switches this footer between load-more, no-more-data and load-error text.
        footerLoaderToMe = new AuthToMeListFooterHelper(this, this, listToMe);

        // 初始化授权查看列表
        pullListByMe = (PullToRefreshListView) pageByMeView
                .findViewById(R.id.pull_refresh_listview);
        listByMe = pullListByMe.getRefreshableView();
        emptyLayoutByMe = pageByMeView.findViewById(R.id.no_data_layout);
        emptyTextAuthByMe = (TextView) pageByMeView
                .findViewById(R.id.no_data_layout_text);
        listByMe.setDivider(getResources().getDrawable(R.color.divider));
        listByMe.setDividerHeight(1);
        footerLoaderByMe = new AuthByMeListFooterHelper(this, this, listByMe);

        // 授权我的列表
        authToMeList = new ArrayList<>();
        // Each adapter is given the list created just above. refreshToMe appends to authToMeList
        // and calls notifyDataSetChanged, while refreshByMe passes authByMeList again through
        // setData.
        adapterToMe = new AuthToMeAdapter(this, this, authToMeList);
        listToMe.setAdapter(adapterToMe);
        // 授权查看列表
        authByMeList = new ArrayList<>();
        adapterByMe = new AuthByMeAdapter(this, this, authByMeList);
        listByMe.setAdapter(adapterByMe);

        // 各列表的监听器
        initListeners();
        // 创建viewpager的页面
        pages.add(pageToMeView);
        pages.add(pageByMeView);
        viewpager.setAdapter(new ViewPagerAdapter(this, pages));
    }

    /**
     * 授权我和授权查看列表的监听器
     */
    private void initListeners() {
        // Type 1 opens the other user's position from the to-me list; type 2 opens a person's
        // details from the by-me list.
        listToMe.setOnItemClickListener(new ItemClickListener(1));
        listByMe.setOnItemClickListener(new ItemClickListener(2));

        // 取消下拉刷新
        pullListToMe
                .setMode(PullToRefreshMode.RefreshModeType.DISABLED);

        // 关闭下拉刷新
        pullListByMe
                .setMode(PullToRefreshMode.RefreshModeType.DISABLED);
    }

    /**
     * 各个按钮的监听器
     */
    private void bindClickListeners() {
        // 返回按钮
        backButton.setOnClickListener(new ButtonClickListener(0));
        // 授权查看、授权我按钮
        tabAuthByMe.setOnClickListener(new ButtonClickListener(1));
        // The by-me tab selects page 1 and the to-me tab selects page 0, matching the order in
        // which the pages were added.
        tabAuthToMe.setOnClickListener(new ButtonClickListener(2));
        // 搜索按钮
        searchButton.setOnClickListener(new ButtonClickListener(3));
        // 页面切换监听器
        viewpager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 界面跳转按钮的监听器
     */
    class ButtonClickListener implements View.OnClickListener {
        /**
         * 0 is back, 1 the by-me tab, 2 the to-me tab, 3 the search button.
         */
        private int type;

        public ButtonClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View arg0) {
            switch (type) {
                // 返回按钮
                case 0:
                    finish();
                    break;
                // 授权查看按钮
                case 1:
                    viewpager.setCurrentItem(1);
                    break;
                // 授权我按钮
                case 2:
                    viewpager.setCurrentItem(0);
                    break;
                // 搜索授权车辆按钮
                case 3:
                    // Search goes through handleTabAction(0), which checks for a bound terminal
                    // before opening the search screen.
                    handleTabAction(0);
                    break;
            }
        }
    }

    /**
     * 授权我的和授权查看列表的监听器
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        private int type;

        public ItemClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // A click at the last visible position is ignored, so that row never opens anything.
            if (position == parent.getLastVisiblePosition())
                return;
            switch (type) {
                case 1:
                    // 授权我的，查看对方位置
                    targetAccount = authToMeList.get(position).getZh();
                    targetNickname = authToMeList.get(position).getNc();
                    handleTabAction(1);
                    break;
                case 2:
                    // 授权查看，打开个人详情
                    AuthManageEntity person = adapterByMe
                            .getItem(position);
                    if (person != null) {
                        Intent intent = new Intent(
                                AuthorizeActivity.this,
                                PersonDetailActivity.class);
                        intent.putExtra("account", person.getZh());
                        intent.putExtra("nickname", person.getNc());
                        intent.putExtra("iconUri", person.getTx());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * viewpager切换页面
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Copied once when the listener is constructed. Because bindClickListeners runs after
         * initCursor, it equals half the screen width, e.g. 540 on a 1080-pixel display.
         */
        int one = tabWidth ;

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int postion) {
            // Stays null unless the page really changes (to 0 from 1, or to 1 from 0), so
            // selecting the current page again updates nothing below.
            Animation animation = null;
            switch (postion) {
                case 0:
                    if (currentPage == 1) {
                        // Slides the cursor from the right half back to the left edge, e.g. from
                        // 540 to 0.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        // Both ends equal tabWidth, so the cursor is placed on the right half
                        // without a visible slide, e.g. from 540 to 540.
                        animation = new TranslateAnimation(tabWidth, one, 0, 0);
                    }
                    break;
            }
            if (animation != null) {
                // currentPage is only updated here, so the direction checks above always compare
                // with the last page that was animated to.
                currentPage = postion;
                // Fill-after keeps the cursor drawn at the end offset, because a
                // TranslateAnimation does not move the view's layout position.
                animation.setFillAfter(true);
                animation.setDuration(80);
                tabCursor.startAnimation(animation);
                updateTabSelection(postion);
                loadPageIfNeeded(postion);
            }
        }
    }

    /**
     * 初始化滑动卡，宽度为屏幕宽度的一半
     */
    private void initCursor() {
        // The cursor bitmap is stretched to half the screen width and keeps its own height, so it
        // spans exactly one of the two tabs.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ranking_line_orange);
        int height = bitmap.getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // Integer division rounds down: a 1081-pixel width gives 540.
        tabWidth = metrics.widthPixels / 2;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, tabWidth, height, true);
        bitmap.recycle();
        tabCursor.setImageBitmap(scaledBitmap);
        Matrix matrix = new Matrix();
        matrix.postTranslate(0.0F, 0.0F);
        tabCursor.setImageMatrix(matrix);
    }

    /**
     * 根据当前页面，进行请求并显示
     */
    private void loadPageIfNeeded(int postion) {
        switch (postion) {
            case 0:
                // Only the first page is requested, and only while this list has no result yet;
                // after a failed request the flag is still false, so this retries.
                if (!authToMeFinished) {
                    showLoading();
                    requestToMePage(0);
                }
                break;
            case 1:
                if (!authByMeFinished) {
                    showLoading();
                    requestByMePage(0);
                }
                break;
        }
    }

    /**
     * 更新选中的按钮
     */
    private void updateTabSelection(int postion) {
        switch (postion) {
            case 0:
                tabAuthToMe.setSelected(true);
                tabAuthByMe.setSelected(false);
                break;
            case 1:
                tabAuthToMe.setSelected(false);
                tabAuthByMe.setSelected(true);
                break;
        }
    }

    /**
     * 根据授权车辆按钮,授权我的按钮,车辆定位按钮的操作
     */
    private void handleTabAction(int type) {
        switch (type) {
            case 0:
                // 授权给其他用户
                String terminal = ApplicationData.instance.getTerminalNumber();
                // A terminal number that is empty or shorter than five characters counts as not
                // bound, and only a toast is shown.
                if (ToastUtil.isEmpty(terminal) || terminal.length() < 5) {
                    ToastUtil.show(this, "您还没绑定终端，不能授权");
                } else {
                    // Page type 102 is stored in ApplicationData before the search screen opens;
                    // request code 1 is matched in onActivityResult.
                    ApplicationData.instance.setPageType(102);
                    Intent startIntent = new Intent(AuthorizeActivity.this,
                            AuthSearchActivity.class);
                    startActivityForResult(startIntent, 1);
                }
                break;
            case 1:
                Intent authIntent = new Intent(this,
                        SelectPositionActivity.class);
                // 4：查看授权车辆位置图
                authIntent.putExtra("lookMap", 4);
                // Taken from the last to-me row clicked; both are null if none has been clicked
                // yet.
                authIntent.putExtra("account", targetAccount);
                authIntent.putExtra("nickname", targetNickname);
                startActivity(authIntent);
                break;
        }
    }

    /**
     * 启动定位服务
     */
    private void startLocating() {
        // Without network, the failure text is shown only if the to-me list never loaded. With
        // network, a MapView created here and not added to any layout supplies the AMap passed to
        // the tracker.
        if (!NetworkUtil.isAvailable(this)) {
            if (!toMeLoadedOnce) {
                dismissLoading();
                showEmptyState(1);
                emptyTextAuthToMe.setText("请求失败");
            }
        } else {
            MapView map = new MapView(this);
            AMap aMap = map.getMap();
            locationService = new AuthorizeLocationTracker(this, this, aMap, 5000, 1);
        }
    }

    /**
     * 授权车辆后跳回到授权查看界面并刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 授权车辆后直接跳回到授权查看界面并刷新
        if (requestCode == 1 && data != null
                && data.getBooleanExtra("change", false)) {
            // byMeLoadedOnce is reset so the new reply is treated as a first page. clearOnRefresh
            // makes refreshByMe replace the old rows instead of appending to them.
            viewpager.setCurrentItem(1);
            clearOnRefresh = true;
            byMeLoadedOnce = false;
            requestByMePage(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the loader, empties the lists and stops the tracker. Every reference is nulled,
        // so the static getters return null after this point.
        if (dataRepository != null) {
            dataRepository.release();
            dataRepository = null;
        }

        if (authToMeList != null) {
            authToMeList.clear();
            authToMeList = null;
        }

        if (authByMeList != null) {
            authByMeList.clear();
            authByMeList = null;
        }

        if (pathPoints != null) {
            pathPoints.clear();
            pathPoints = null;
        }

        if (locationService != null) {
            locationService.stop();
            locationService = null;
        }
        handler = null;
        super.onDestroy();
    }

    /**
     * 加载页面，授权我的列表的第一页
     */
    private void requestToMePage(int pageIndex) {
        // List type 1 is the to-me list and 2 the by-me list; pageIndex is passed through
        // unchanged.
        dataRepository.request(1, pageIndex);
    }

    /**
     * 授权我的列表刷新
     */
    private void refreshToMe() {
        // Reads what the loader last stored: null means the request failed, and an empty list
        // means no rows.
        fetchedResults = dataRepository
                .getResult();
        if (fetchedResults != null) {
            if (fetchedResults.isEmpty()) {
                if (!toMeLoadedOnce) {
                    showEmptyState(1);
                    emptyTextAuthToMe.setText("没有授权我的数据");
                } else {
                    footerLoaderToMe.showEnd(getResources()
                            .getString(R.string.noMoreData));
                }
                // Also set for an empty reply, so switching tabs does not request a list that came
                // back empty again.
                authToMeFinished = true;
                fetchedResults = null;
            } else {
                showPage(1);
                authToMeList.addAll(fetchedResults);
                adapterToMe.notifyDataSetChanged();
                // A full page of PAGE_SIZE (30) rows offers load-more; fewer rows, e.g. 12, means
                // the end was reached.
                if (fetchedResults != null
                        && fetchedResults.size() >= PAGE_SIZE) {
                    footerLoaderToMe.showState(false, getResources()
                            .getString(R.string.loadMore));
                } else {
                    footerLoaderToMe.showEnd(getResources()
                            .getString(R.string.noMoreData));
                }
                // Only the fetched list is emptied; authToMeList already holds its entries through
                // addAll.
                fetchedResults.clear();
                fetchedResults = null;
                authToMeFinished = true;
                toMeLoadedOnce = true;
            }
        } else {
            // In the failure path the finished flag stays false, so a later tab switch requests
            // page 0 again.
            if (!toMeLoadedOnce) {
                showEmptyState(1);
                emptyTextAuthToMe.setText("数据请求失败");
            } else {
                footerLoaderToMe.showState(false,
                        getResources().getString(R.string.loadError));
            }
        }
    }

    /**
     * 加载页面，授权查看列表的第一页
     */
    private void requestByMePage(int pageIndex) {
        dataRepository.request(2,
                pageIndex);
    }

    /**
     * 授权查看列表更新
     */
    private void refreshByMe() {
        fetchedResults = dataRepository
                .getResult();
        if (fetchedResults != null) {
            if (fetchedResults.isEmpty()) {
                if (!byMeLoadedOnce) {
                    showEmptyState(2);
                    emptyTextAuthByMe.setText("没有我授权的数据");
                } else {
                    footerLoaderByMe.showEnd(getResources().getString(
                            R.string.noMoreData));
                }
                fetchedResults = null;
                authByMeFinished = true;
            } else {
                // Set by onActivityResult after a new authorization, so the refreshed first page
                // replaces the rows instead of following them.
                if (clearOnRefresh) {
                    authByMeList.clear();
                }
                showPage(2);
                authByMeList.addAll(fetchedResults);
                // The adapter gets authByMeList again through setData rather than being notified
                // directly.
                adapterByMe.setData(authByMeList);

                if (fetchedResults != null
                        && fetchedResults.size() >= PAGE_SIZE) {
                    footerLoaderByMe.showState(false, getResources()
                            .getString(R.string.loadMore));
                } else {
                    footerLoaderByMe.showEnd(getResources().getString(
                            R.string.noMoreData));
                }
                fetchedResults.clear();
                fetchedResults = null;
                authByMeFinished = true;
                byMeLoadedOnce = true;
            }
        } else {
            if (!byMeLoadedOnce) {
                showEmptyState(2);
                emptyTextAuthByMe.setText("数据请求失败");
            } else {
                footerLoaderByMe.showState(false,
                        getResources().getString(R.string.loadError));
            }
        }
    }

    /**
     * 授权查看和授权我的列表是否显示
     */
    private void showPage(int page) {
        // The numbering here is 1 for the to-me list and 2 for the by-me list, unlike the
        // ViewPager's 0 and 1.
        switch (page) {
            case 1:
                pullListToMe.setVisibility(View.VISIBLE);
                emptyLayoutToMe.setVisibility(View.GONE);
                break;
            case 2:
                pullListByMe.setVisibility(View.VISIBLE);
                emptyLayoutByMe.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 授权查看和授权我的无数据时的显示
     */
    private void showEmptyState(int page) {
        // Hides the list and shows that page's empty layout; callers set the empty text
        // afterwards.
        switch (page) {
            case 1:
                pullListToMe.setVisibility(View.GONE);
                emptyLayoutToMe.setVisibility(View.VISIBLE);
                break;
            case 2:
                pullListByMe.setVisibility(View.GONE);
                emptyLayoutByMe.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 移除授权
     */
    private void showRemoveLocationDialog(final String account,
                                          final String nickname) {
        // The nickname is wrapped in a font color tag to highlight it in orange inside the
        // message.
        String colorName = "<font color='#ff5400'>" + nickname + "</font>";
        String content = "确定解除 \t" + colorName + "\t查看您的即时位置？";
        final ConfirmDialog dialog;
        dialog = new ConfirmDialog(this);
        dialog.show("解除授权", content, "确定");
        // The confirm button is wired to RemoveAuthConfirmListener with the account to remove and
        // this dialog.
        dialog.getConfirmButton().setOnClickListener(new RemoveAuthConfirmListener(this, account, dialog));
    }

    /**
     * The static methods below give the helper classes in unnamed access to private state and
     * methods.
     */
    public void setByMeFinished(boolean finished) {
        // Lets outside code decide whether the by-me list is requested again on the next switch to
        // page 1.
        this.authByMeFinished = finished;
    }
    public static void refreshToMe(AuthorizeActivity authorizeActivity) {
        authorizeActivity.refreshToMe();
    }

    public static void refreshByMe(AuthorizeActivity authorizeActivity) {
        authorizeActivity.refreshByMe();
    }

    public static void requestToMePage(AuthorizeActivity authorizeActivity, int pageIndex) {
        authorizeActivity.requestToMePage(pageIndex);
    }

    public static void requestByMePage(AuthorizeActivity authorizeActivity, int pageIndex) {
        authorizeActivity.requestByMePage(pageIndex);
    }

    /**
     * Replaces the reference without dismissing the dialog it held before.
     */
    public static void setLoadingDialog(AuthorizeActivity authorizeActivity, LoadingDialog2 dialog) {
        authorizeActivity.loadingDialog = dialog;
    }

    public static void dismissLoading(AuthorizeActivity authorizeActivity) {
        authorizeActivity.dismissLoading();
    }

    public static void showRemoveLocationDialog(AuthorizeActivity authorizeActivity, String account, String nickname) {
        authorizeActivity.showRemoveLocationDialog(account, nickname);
    }

    /**
     * Returns the field itself, not a copy, and returns null after onDestroy.
     */
    public static ArrayList getAuthToMeList(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.authToMeList;
    }

    public static ArrayList getAuthByMeList(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.authByMeList;
    }

    public static AuthDataLoader getDataRepository(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.dataRepository;
    }

    public static ListFooterHelper getFooterToMe(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.footerLoaderToMe;
    }

    public static ListFooterHelper getFooterByMe(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.footerLoaderByMe;
    }

    /**
     * Null after onDestroy.
     */
    public static Handler getHandler(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.handler;
    }

    /**
     * selectedIndex is only read and written through these two bridges; nothing else in this class
     * uses it.
     */
    public static int getSelectedIndex(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.selectedIndex;
    }

    public static void setSelectedIndex(AuthorizeActivity authorizeActivity,int i) {
        authorizeActivity.selectedIndex = i;
    }

    /**
     * Does not pass the location on to adapterToMe; only initViews calls setLocation.
     */
    public static void setCurrentLocation(AuthorizeActivity authorizeActivity, LatLng latLng) {
        authorizeActivity.currentLocation = latLng;
    }

    public static AuthManageAdapter getAdapterByMe(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.adapterByMe;
    }

    public static AuthManageAdapter getAdapterToMe(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.adapterToMe;
    }

    public static LatLng getCurrentLocation(AuthorizeActivity authorizeActivity) {
        return authorizeActivity.currentLocation;
    }

    public static void setByMeLoadedOnce(AuthorizeActivity authorizeActivity, boolean bool) {
        authorizeActivity.byMeLoadedOnce = bool;
    }
}
