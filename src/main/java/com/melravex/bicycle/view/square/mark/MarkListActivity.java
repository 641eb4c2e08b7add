/*
 * Lists landmarks in two modes chosen by the "type" extra: 0 discovers marks near a location,
 * filtered by city and tag, and 1 shows the user's own marks. A MarkListPresenter built with this
 * activity's handler runs the searches and paging. The handler, adapter, footer loader, location
 * callback and listener classes are all built with this activity and reach its private fields
 * through the static get/set pairs. Discovery needs coordinates: it uses those in ApplicationData
 * when both are non-zero, and otherwise starts a location tracker after a network check. City
 * selection and mark creation return through onActivityResult, and both can trigger
 * resetAndReload.
 */
package com.melravex.bicycle.view.square.mark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.mark.MarkListEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;
import com.melravex.bicycle.view.newThings.SelectCityActivity;

import java.util.ArrayList;

import unnamed.LocationTracker;
import unnamed.MarkAdapter;
import unnamed.MarkListPresenter;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ListFooterHelper;
import unnamed.EmptyView;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.TagPopup;
import unnamed.PullToRefreshMode;
import unnamed.ListHandler;
import unnamed.ListFooterLoader;
import unnamed.MarkListAdapter;
import unnamed.MarkItemClickListener;
import unnamed.LocationCallback;
import unnamed.DeleteMarkListener;
import unnamed.TagSelectListener;

/**
 * 地标列表
 */
@SuppressLint("HandlerLeak")
public class MarkListActivity extends BaseActivity {
    private TextView backText;
    private TextView createText;
    private TextView titleText;
    private View selectBar;
    private TextView selectCityText;
    private TextView selectTagText;
    private PullToRefreshListView refreshList;
    private ListView listView;

    /**
     * Built in bindViews, where markList is still null; initData later hands it a restored list
     * through setMarks.
     */
    private MarkAdapter adapter;

    /**
     * Any value other than 0 gets the "我的地标" title and hides the select bar, but only 0 and 1
     * start a request in loadMarkList or searchMarkList.
     */
    private int dataType = -1;// 0 发现 1 我的，默认-1

    private static final int PAGE_SIZE = 10;
    private ArrayList<MarkListEntity> markList;
    private LocationTracker locationHelper;
    private TagPopup tagPopup;

    private LoadingDialog2 loadingDialog;
    private ListFooterHelper listHelper;
    private EmptyView emptyView;

    /**
     * A zero coordinate is treated as unknown: saving skips it, and discovery then falls back to
     * location tracking.
     */
    private double latitude;
    private double longitude;
    private String cityName;
    /**
     * The default matches the first entry of the tag popup and is sent with every discovery
     * search.
     */
    private String selectedTag = "不限";
    /**
     * Set back to true by resetAndReload; read and written by outside classes through isFirstLoad
     * and setFirstLoad.
     */
    private boolean firstLoad = true;

    private MarkListPresenter markPresenter;
    private Handler handler = new ListHandler(this);

    /**
     * Static accessors for the handler, adapter and listener classes, which are not inner classes
     * of this activity.
     */
    public static PullToRefreshListView getRefreshList(MarkListActivity markListActivity) {
        return markListActivity.refreshList;
    }

    public static ListView getListView(MarkListActivity markListActivity) {
        return markListActivity.listView;
    }

    public static TextView getSelectTagText(MarkListActivity markListActivity) {
        return markListActivity.selectTagText;
    }

    public static void setTagPopup(MarkListActivity markListActivity, TagPopup tagPopup) {
        markListActivity.tagPopup = tagPopup;
    }

    public static TagPopup getTagPopup(MarkListActivity markListActivity) {
        return markListActivity.tagPopup;
    }

    public static MarkAdapter getAdapter(MarkListActivity markListActivity) {
        return markListActivity.adapter;
    }

    public static void setMarkList(MarkListActivity markListActivity, ArrayList markList) {
        markListActivity.markList = markList;
    }

    public static ArrayList getMarkList(MarkListActivity markListActivity) {
        return markListActivity.markList;
    }

    public static void setLocationHelper(MarkListActivity markListActivity, LocationTracker locationHelper) {
        markListActivity.locationHelper = locationHelper;
    }

    public static EmptyView getEmptyView(MarkListActivity markListActivity) {
        return markListActivity.emptyView;
    }

    public static void setFirstLoad(MarkListActivity markListActivity, boolean firstLoad) {
        markListActivity.firstLoad = firstLoad;
    }

    public static boolean isFirstLoad(MarkListActivity markListActivity) {
        return markListActivity.firstLoad;
    }

    public static void setLatitude(MarkListActivity markListActivity, double latitude) {
        markListActivity.latitude = latitude;
    }

    public static void setLongitude(MarkListActivity markListActivity, double longitude) {
        markListActivity.longitude = longitude;
    }

    public static double getLatitude(MarkListActivity markListActivity) {
        return markListActivity.latitude;
    }

    public static double getLongitude(MarkListActivity markListActivity) {
        return markListActivity.longitude;
    }

    public static void setCityName(MarkListActivity markListActivity, String cityName) {
        markListActivity.cityName = cityName;
    }

    public static void setSelectedTag(MarkListActivity markListActivity, String selectedTag) {
        markListActivity.selectedTag = selectedTag;
    }

    public static String getSelectedTag(MarkListActivity markListActivity) {
        return markListActivity.selectedTag;
    }

    public static MarkListPresenter getMarkPresenter(MarkListActivity markListActivity) {
        return markListActivity.markPresenter;
    }

    public static ListFooterHelper getListHelper(MarkListActivity markListActivity) {
        return markListActivity.listHelper;
    }

    private void showLoading(String promptText) {
        // Creates the dialog only when none is held; a call made while one exists keeps the first
        // prompt text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this, promptText);
        }
    }

    public static void hideLoadingFor(MarkListActivity markListActivity) {
        markListActivity.hideLoading();
    }

    private void hideLoading() {
        // Dismisses and drops the reference, so the next showLoading builds a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marklist);

        bindViews();
        bindListeners();

        initData(savedInstanceState);
    }

    private void bindViews() {
        backText = (TextView) findViewById(R.id.tv_aroundMark_back);
        createText = (TextView) findViewById(R.id.tv_aroundMark_create);
        titleText = (TextView) findViewById(R.id.tv_aroundMark_title);
        selectBar = findViewById(R.id.ll_aroundMark_select);
        selectCityText = (TextView) findViewById(R.id.tv_aroundMark_selectCity);
        selectTagText = (TextView) findViewById(R.id.tv_aroundMark_selectTag);
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        // Pull-to-refresh is turned off; the inner ListView is used directly, and listHelper is
        // attached to it.
        refreshList.setMode(PullToRefreshMode.Mode.DISABLED);
        listView = refreshList.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.color.bg_color));
        listView.setDividerHeight(20);
        listHelper = new ListFooterLoader(this, this, listView);

        adapter = new MarkListAdapter(this, this, markList);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        // Action codes: 0 back, 1 create a mark (request 101), 2 pick a city (request 100), 3 open
        // the tag popup.
        backText.setOnClickListener(new ToolbarClickListener(0));
        createText.setOnClickListener(new ToolbarClickListener(1));
        selectCityText.setOnClickListener(new ToolbarClickListener(2));
        selectTagText.setOnClickListener(new ToolbarClickListener(3));

        listView.setOnItemClickListener(new MarkItemClickListener(this));
    }

    class ToolbarClickListener implements View.OnClickListener {
        private int action;

        public ToolbarClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 0:
                    finish();
                    break;
                case 1:
                    Intent intent = new Intent(MarkListActivity.this, BuildMarkActivity.class);
                    startActivityForResult(intent, 101);
                    break;
                case 2:
                    Intent intent1 = new Intent(MarkListActivity.this, SelectCityActivity.class);
                    startActivityForResult(intent1, 100);
                    break;
                case 3:
                    // The tag text stays marked selected while the popup is up.
                    getSelectTagText(MarkListActivity.this).setSelected(true);
                    showTagPopup(getSelectTagText(MarkListActivity.this));
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // dataType is always saved. The list and coordinates are saved only when present, and the
        // coordinates only when both are non-zero, so otherwise a restore reads 0.
        outState.putInt("dataType", dataType);
        if (markList != null) {
            outState.putSerializable("markList", markList);
        }
        if (latitude != 0 && longitude != 0) {
            outState.putDouble("lat", latitude);
            outState.putDouble("lng", longitude);
        }
        super.onSaveInstanceState(outState);
    }

    public static void showListContentFor(MarkListActivity markListActivity) {
        markListActivity.showListContent();
    }

    private void showListContent() {
        // Shows the list and hides the empty view if one was ever created.
        refreshList.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public static void showErrorViewFor(MarkListActivity markListActivity) {
        markListActivity.showErrorView();
    }

    private void showErrorView() {
        // Hides the list, keeps pull mode off and creates the empty view on first use.
        refreshList.setVisibility(View.GONE);
        refreshList.setMode(PullToRefreshMode.Mode.DISABLED);
        if (emptyView == null) {
            emptyView = new EmptyView(this);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private boolean checkNetwork() {
        // showErrorView runs first so emptyView exists before setMessage is called on it.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorView();
            emptyView.setMessage("网络不可用，请设置网络！");
            return false;
        } else {
            return true;
        }
    }

    private void initData(Bundle savedInstanceState) {
        // The loading dialog appears before any branch. It is hidden here only on the no-network
        // return; otherwise it waits for hideLoadingFor.
        showLoading("正在加载…");
        if (savedInstanceState != null) {
            dataType = savedInstanceState.getInt("dataType");
            latitude = savedInstanceState.getDouble("lat");
            longitude = savedInstanceState.getDouble("lng");
            markList = (ArrayList) savedInstanceState.getSerializable("markList");
        } else {
            Intent intent = getIntent();
            dataType = intent.getIntExtra("type", -1);
        }
        if (markPresenter == null) {
            markPresenter = new MarkListPresenter(handler);
        }

        // The adapter learns the mode before any data arrives.
        adapter.setType(dataType);
        if (dataType == 0) {// 发现地标
            titleText.setText("发现地标");
            // In discovery mode the stored application location overrides any coordinates restored
            // from the saved state.
            latitude = ApplicationData.instance.getLatitude();
            longitude = ApplicationData.instance.getLongitude();
            cityName = ApplicationData.instance.getAddress();
            if (!ToastUtil.isBlank(cityName)) {
                selectCityText.setText(cityName);
            }
            // Known coordinates start the search at once. Without them, the network is checked and
            // a tracker is created to obtain a location first.
            if (latitude != 0 && longitude != 0) {
                markPresenter.setLocation(latitude, longitude);
                searchMarkList();
            } else {
                if (!checkNetwork()) {
                    hideLoading();
                    return;
                }
                locationHelper = new LocationCallback(this, this, new MapView(this).getMap(), 30 * 1000L,
                        1);
            }
        } else {// 我的地标
            titleText.setText("我的地标");
            selectBar.setVisibility(View.GONE);
        }

        // A restored list is handed to both the presenter and the adapter, so nothing is reloaded.
        // Only mode 1 loads from scratch here, because discovery started its search above or waits
        // for the tracker.
        if (markList != null) {
            markPresenter.setMarks(markList);
            adapter.setMarks(markList);
        } else if (markList == null && dataType == 1) {
            loadMarkList();
        }
    }

    public static void loadMarkListFor(MarkListActivity markListActivity) {
        markListActivity.loadMarkList();
    }

    private void loadMarkList() {
        // The page request code depends on the mode: 100 for discovery, 101 for the user's own
        // marks. Other modes request nothing.
        switch (dataType) {
            case 0:
                markPresenter.loadNextPage(100);
                break;
            case 1:
                markPresenter.loadNextPage(101);
                break;
        }
    }

    public static void searchMarkListFor(MarkListActivity markListActivity) {
        markListActivity.searchMarkList();
    }

    private void searchMarkList() {
        // Discovery filters by city and tag; findMyMarks takes no filters.
        switch (dataType) {
            case 0:
                markPresenter.findMarks(cityName, selectedTag);
                break;
            case 1:
                markPresenter.findMyMarks();
                break;
        }
    }

    private void resetAndReload() {
        // Clears the existing list object in place rather than replacing it, then starts a fresh
        // search flagged as a first load.
        firstLoad = true;
        if (markList != null) {
            markList.clear();
        }
        searchMarkList();
    }

    public static void showDeleteMarkDialogFor(MarkListActivity markListActivity, int markIndex) {
        markListActivity.showDeleteMarkDialog(markIndex);
    }

    private void showDeleteMarkDialog(final int markIndex) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show("删除地标", "是否确认删除此地标？", "确定");

        // The listener gets the row index and the dialog so it can delete that mark and close the
        // dialog.
        dialog.getConfirmButton().setOnClickListener(new DeleteMarkListener(this, markIndex, dialog));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the superclass is called only in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String city = data.getStringExtra("city");
                    // The label always shows the returned city. A reload happens only when the
                    // city is non-blank and differs from the current one, so picking the same city
                    // again does nothing.
                    selectCityText.setText(city);
                    if (!ToastUtil.isBlank(city)) {
                        if (!city.equals(cityName)) {
                            cityName = city;
                            resetAndReload();
                        }
                    }
                    break;
                case 101:// 建立地标成功
                    // A newly built mark triggers a full reload so it appears in the list.
                    resetAndReload();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showTagPopup(View view) {
        // An open popup is dismissed before a new one is built, so only one popup is tracked at a
        // time.
        if (tagPopup != null && tagPopup.isShowing()) {
            tagPopup.dismiss();
            tagPopup = null;
        }
        buildTagPopup(view);
        tagPopup.setOnSelectListener(new TagSelectListener(this));
    }

    private void buildTagPopup(View view) {
        ArrayList<String> tags = new ArrayList<String>();
        // The tag list is fixed, and "取消" is offered as one of the entries; TagSelectListener
        // decides what each choice does.
        tags.add("不限");
        tags.add("美食");
        tags.add("美景");
        tags.add("取消");
        tagPopup = new TagPopup(this, tags, view);
    }

    @Override
    protected void onDestroy() {
        try {
            // locationHelper is null unless tracking was started, so stop() can throw. The
            // separate try blocks keep such a failure from skipping the presenter cleanup.
            locationHelper.stop();
            locationHelper = null;
        } catch (Exception e) {

        }
        try {
            // The presenter is stopped, then released, then dropped; any failure is ignored so
            // super.onDestroy still runs.
            markPresenter.stop();
            markPresenter.release();
            markPresenter = null;
        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
