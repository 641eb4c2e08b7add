/*
 * Lists nearby bike shops page by page, around one position taken from the activity's location
 * helper. Each page request asks for 10 shops; the reply is appended to the list the adapter
 * shows, and tapping a row opens the shop's detail fragment. The load-more footer drives paging
 * and retries: it asks for the location again if none was obtained, otherwise it requests the next
 * page. pageIndex advances only after a non-empty page, so a failed request retries the same page.
 */
package com.melravex.bicycle.view.claim;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.bikeShop.FindBikeShopListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.bikeshop.BikeShopDetailFragment;
import com.melravex.bicycle.view.adapter.StoreAdapter;
import com.melravex.bicycle.view.custom.LoadMoreFooter;

import java.util.ArrayList;

/**
 * 附近车店列表
 */
public class StoreListFragment extends BaseFragment {

    private MainActivity activity;
    private View backButton;
    private ListView listView;
    /**
     * The adapter holds this same list, so replies are appended here and the adapter is then
     * notified.
     */
    private ArrayList<FindBikeShopListBean> stores = new ArrayList<>();
    private StoreAdapter adapter;
    private LoadMoreFooter loadMoreHelper;

    /**
     * Starts at 0 and is the next page to request.
     */
    private int pageIndex;
    private double latitude;
    private double longitude;
    /**
     * Once true, the stored coordinates are reused for every later page.
     */
    private boolean hasLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_store_list, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            initViews();
            bindListeners();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        backButton = getView().findViewById(R.id.iv_storeList_back);
        listView = (ListView) getView().findViewById(R.id.lv_shoreList_bikeShops);
        // A transparent selector removes the row press highlight.
        listView.setSelector(new ColorDrawable(0));

        adapter = new StoreAdapter(getActivity(), stores);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment(StoreListFragment.this, null, R.anim.slide_out_right);
            }
        });

        // The footer's load-more action handles both the next page and a retry after a location or
        // network failure.
        loadMoreHelper = new LoadMoreFooter(getActivity(), listView) {
            @Override
            public void onLoadMore() {
                loadMoreHelper.setLoadingState(true, StoreListFragment.this.getResources().getString(R.string.loadingData));
                if (!hasLocation) {
                    requestLocation();
                } else {
                    loadStores();
                }
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row after the stores is the load-more footer, which has no store.
                if (position >= stores.size()) return;
                Bundle bundle = new Bundle();
                bundle.putInt("id", stores.get(position).storeId);
                activity.showFragment(BikeShopDetailFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // This runs after loadMoreHelper is created because requestLocation updates the footer.
        requestLocation();
    }

    private void requestLocation() {
        // Only the helper's current position is read; if it has none, the footer asks the user to
        // tap and try again.
        Position location = activity.locationHelper.getPosition();
        if (location != null) {
            // Location stops once a position is taken, since every page uses this one fix.
            activity.locationHelper.stopLocation();
            latitude = location.getLat();
            longitude = location.getLng();
            hasLocation = true;

            loadMoreHelper.setLoadingState(true, getResources().getString(R.string.loadingData));
            loadStores();
        } else {
            loadMoreHelper.setLoadingState(false, "定位失败，点击重新定位获取数据");
        }
    }

    private void loadStores() {
        // For example, latitude 30.5, longitude 114.3 and pageIndex 0 give
        // ".../queryStoresNear/30.5/114.3/0/10.do".
        String url = AppConstants.SERVER_URL + "/app/store/queryStoresNear/" + latitude + "/" + longitude + "/" + pageIndex + "/10.do";
        TaskEntity task = new TaskEntity(url, getTaskOwner(), null, "bikeShops");
        task.setHttpType(1);
        executeTask(task);
    }

    @Override
    public void onTaskEvent(String flag, TaskEntity response) {
        try {
            String jsonStr = response.getResult();
            if (ResultUtil.isSuccess(activity, jsonStr, null)) {
                ArrayList<FindBikeShopListBean> result = JsonUtils.getJsonList(jsonStr, "result", FindBikeShopListBean.class);
                // A null or empty page ends paging, and the footer shows the no-more-data hint.
                if (result == null || result.isEmpty()) {
                    loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
                } else {
                    stores.addAll(result);
                    adapter.notifyDataSetChanged();
                    loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
                    // The index moves on only after the page is appended, so the next load asks
                    // for the following page.
                    pageIndex++;
                }
            } else {
                // On failure the index stays the same, so tapping the footer asks for the same
                // page again.
                loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadError_again));
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
}
