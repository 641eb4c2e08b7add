/*
 * Shows a city's navigation lines in a list. The lines come from a FindLineRequest, which reports
 * back on the handler. On create, the city taken from ApplicationData is used to request lines at
 * once; if it is empty, a location tracker is started instead. The public static accessors let the
 * handler, footer helper, item listener and location tracker, each built with this activity, read
 * and change its private list, flags and views and start further requests. Tapping the title picks
 * another city and requests again from lastId 0. The create button opens NaviLineActivity, and a
 * returned entity whose getSffb() is 0 is placed at the top of the list.
 */
package com.melravex.bicycle.view.personal.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.navi.FindLineEntity;
import com.melravex.bicycle.entity.navi.NaviEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.newThings.SelectCityActivity;

import java.util.ArrayList;

import unnamed.LocationTracker;
import unnamed.FindLineAdapter;
import unnamed.FindLineRequest;
import unnamed.UserInfoUtils;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ListFooterHelper;
import unnamed.EmptyView;
import unnamed.LoadingDialog2;
import unnamed.PullToRefreshMode;
import unnamed.FindLineHandler;
import unnamed.FindLineFooterHelper;
import unnamed.FindLineItemClickListener;
import unnamed.FindLineLocationTracker;

/**
 * 查看导航路线
 */
public class FindNaviLineActivity extends BaseActivity {

    /**
     * Pull mode is set to DISABLED in initViews; listView is the list inside it that the adapter
     * is attached to.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private FindLineAdapter adapter;
    private FindLineRequest lineRequest;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged; it is cleared and nulled in onDestroy.
     */
    private ArrayList<FindLineEntity> lineEntities;
    private EmptyView noDataView;
    /**
     * firstPage starts true. It is set true again, together with cityChanged, whenever a new city
     * is picked, and the helpers read and write both flags through the static accessors below.
     */
    private boolean firstPage, cityChanged;
    private static final int PAGE_SIZE = 10;

    private TextView backButton, createButton, titleView;
    private LocationTracker locationHelper;
    /**
     * Sent with every request; if it is empty when the views are built, location is started
     * instead of a request.
     */
    private String city;

    private ListFooterHelper scrollHelper;
    /**
     * Exists from showProgress until hideProgress dismisses and nulls it, so a later showProgress
     * builds a fresh dialog.
     */
    private LoadingDialog2 progressDialog;

    // Results of the line request are delivered to this handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new FindLineHandler(this);

    /**
     * Sets firstPage so that the first result received is treated as the first page.
     */
    public FindNaviLineActivity() {
        firstPage = true;
    }

    /**
     * The static methods from here to requestLinesOf take the activity as a parameter, so the
     * helper classes can reach its private fields and methods.
     */
    public static PullToRefreshListView getRefreshListView(FindNaviLineActivity activity) {
        return activity.refreshListView;
    }

    public static ListView getListView(FindNaviLineActivity activity) {
        return activity.listView;
    }

    public static EmptyView getNoDataView(FindNaviLineActivity activity) {
        return activity.noDataView;
    }

    public static FindLineRequest getLineRequest(FindNaviLineActivity activity) {
        return activity.lineRequest;
    }

    public static FindLineAdapter getAdapter(FindNaviLineActivity activity) {
        return activity.adapter;
    }

    public static ArrayList<FindLineEntity> getLineEntities(FindNaviLineActivity activity) {
        return activity.lineEntities;
    }

    public static void setFirstPage(FindNaviLineActivity activity, boolean firstPage) {
        activity.firstPage = firstPage;
    }

    public static boolean isFirstPage(FindNaviLineActivity activity) {
        return activity.firstPage;
    }

    public static void setCityChanged(FindNaviLineActivity activity, boolean cityChanged) {
        activity.cityChanged = cityChanged;
    }

    public static boolean isCityChanged(FindNaviLineActivity activity) {
        return activity.cityChanged;
    }

    public static ListFooterHelper getScrollHelper(FindNaviLineActivity activity) {
        return activity.scrollHelper;
    }

    public static void setCity(FindNaviLineActivity activity, String city) {
        activity.city = city;
    }

    public static Handler getHandler(FindNaviLineActivity activity) {
        return activity.handler;
    }

    public static void hideProgressOf(FindNaviLineActivity activity) {
        activity.hideProgress();
    }

    public static void showListOf(FindNaviLineActivity activity) {
        activity.showList();
    }

    public static void showEmptyOf(FindNaviLineActivity activity) {
        activity.showEmpty();
    }

    /**
     * Forwards lastId unchanged to requestLines, which is how the helpers ask for further lines.
     */
    public static void requestLinesOf(FindNaviLineActivity activity, int lastId) {
        activity.requestLines(lastId);
    }

    /**
     * Does nothing while a dialog already exists, so tips only takes effect on a newly built
     * dialog.
     */
    private void showProgress(String tips) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this, tips);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view is built lazily on the first call; until then, showList has nothing to hide.
     */
    private void showEmpty() {
        listView.setVisibility(View.GONE);
        if (noDataView == null) {
            noDataView = new EmptyView(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_navi_line);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.activity_my_road_book_back);
        createButton = (TextView) findViewById(R.id.activity_my_road_book_create);
        titleView = (TextView) findViewById(R.id.activity_my_road_book_title);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        // Pull-to-refresh gestures are turned off, so new requests come only from requestLines
        // calls.
        refreshListView.setMode(PullToRefreshMode.RefreshModeType.DISABLED);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.color.bg_color));

        lineEntities = new ArrayList<>();
        // The footer helper receives the activity twice (as activity and as context) plus the list
        // view it watches.
        scrollHelper = new FindLineFooterHelper(this, this, listView);
        adapter = new FindLineAdapter(this, lineEntities);
        listView.setAdapter(adapter);

        showProgress(getResources().getString(R.string.onLoading));
        city = ApplicationData.instance.getAddress();
        titleView.setText(city);
        titleView.setCompoundDrawables(null, null, null, UserInfoUtils.getDrawable(this, R.drawable.home_icon_downarrow));

        // ToastUtil.isEmpty decides between requesting now with the stored address and waiting for
        // a location fix.
        if (!ToastUtil.isEmpty(city)) {
            requestLines(0);
        } else {
            startLocation(); //定位
        }
    }

    /**
     * Builds the request once and reuses it, bound to the handler so every result returns there.
     * The two 0D values are passed unchanged on every call.
     */
    private void requestLines(int lastId) {
        if (lineRequest == null) {
            lineRequest = new FindLineRequest(handler);
        }
        lineRequest.request(city, 0D, 0D, lastId);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new ActionClickListener(0));
        createButton.setOnClickListener(new ActionClickListener(1));
        titleView.setOnClickListener(new ActionClickListener(2));

        listView.setOnItemClickListener(new FindLineItemClickListener(this));
    }

    private void startLocation() {
        // 1000 * 60 * 30 evaluates to 1,800,000; the map comes from a new MapView that is not
        // placed in the layout.
        locationHelper = new FindLineLocationTracker(this, this, new MapView(this).getMap(), 1000 * 60 * 30, 1);
    }

    /**
     * actionType 0 closes the screen, 1 opens line creation with request code 1, and 2 opens city
     * selection with request code 2. These codes match the branches in onActivityResult.
     */
    class ActionClickListener implements View.OnClickListener {

        private int actionType;

        public ActionClickListener(int actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onClick(View v) {
            switch (actionType) {
                case 0:
                    //返回
                    finish();
                    break;
                case 1:
                    //创建路书
                    Intent intent1 = new Intent(FindNaviLineActivity.this, NaviLineActivity.class);
                    // The boolean extra "create" is set to true for NaviLineActivity.
                    intent1.putExtra("create", true);
                    startActivityForResult(intent1, 1);
                    break;
                case 2:
                    //选择城市
                    Intent intent = new Intent(FindNaviLineActivity.this, SelectCityActivity.class);
                    startActivityForResult(intent, 2);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of line creation; a null intent or a missing "entity" extra leaves the list
        // untouched.
        if (requestCode == 1) {
            if (data != null) {
                NaviEntity entity = (NaviEntity) data.getSerializableExtra("entity");
                if (entity != null) {
                    // Only entities whose getSffb() is 0 are added. Id, jl, ksdd, tp and wz are
                    // copied, while sj is set to the current time in milliseconds, not taken from
                    // the entity.
                    if (entity.getSffb() == 0) {

                        FindLineEntity lineEntity = new FindLineEntity();
                        lineEntity.setId(entity.getId());
                        lineEntity.setJl(entity.getJl());
                        lineEntity.setKsdd(entity.getKsdd());
                        lineEntity.setSj(System.currentTimeMillis());
                        lineEntity.setTp(entity.getTp());
                        lineEntity.setWz(entity.getWz());

                        // Inserting at index 0 shows the new line first; the adapter must be
                        // notified because it holds the same list.
                        lineEntities.add(0, lineEntity);
                        adapter.notifyDataSetChanged();
                    }

                }
            }

        } else if (requestCode == 2) {

            //选择了城市
            if (data == null) {
                // A null intent returns here, before super.onActivityResult is reached.
                return;
            }
            String s = data.getStringExtra("city");
            // An empty city is ignored. Otherwise, cityChanged and firstPage are set before
            // requesting from lastId 0, so the helpers can treat the next result as a fresh list
            // for the new city.
            if (!ToastUtil.isEmpty(s)) {
                city = s;
                titleView.setText(s);
                cityChanged = true;
                firstPage = true;
                requestLines(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // The request in flight is kept across pause so that its result still arrives; it is
        // cancelled and released in onDestroy.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The request is cancelled before it is destroyed, then the tracker is stopped and the
        // list is cleared and dropped, all before super.onDestroy.
        if (lineRequest != null) {
            lineRequest.cancel();
            lineRequest.destroy();
            lineRequest = null;
        }
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
        if (lineEntities != null) {
            lineEntities.clear();
            lineEntities = null;
        }
        super.onDestroy();
    }
}
