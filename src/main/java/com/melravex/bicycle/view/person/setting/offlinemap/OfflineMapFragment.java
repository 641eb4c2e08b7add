/*
 * Shows the offline map download screen: an expandable list of provinces and their cities, a
 * search box, and buttons to cancel downloads and go back. onLoad binds the views and then sets
 * listeners, and the last step of that creates the OfflineMapPresenter and asks it to load data.
 * The fragment implements OfflineMapView, and the presenter calls back through it to fill or
 * refresh the list, show and hide the loading display, and toggle the clear button. The list
 * adapter is built on the first showProvinces call and reused afterward.
 */
package com.melravex.bicycle.view.person.setting.offlinemap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.span.SimpleTextWatcher;

import java.util.List;

public class OfflineMapFragment extends BaseFragment implements
        OfflineMapView {

    private OfflineMapPresenter presenter;
    private ExpandableListView provinceListView;
    private View cancelAllButton;
    private View backButton;
    private EditText searchEdit;
    private View clearInputButton;

    private OfflineMapAdapter adapter;

    /**
     * Reports the host activity as the context, the same object getHostActivity returns.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_offline_map, container, false);
    }

    @Override
    public void onLoad() {
        bindViews();
        setListeners();
    }

    private void bindViews() {
        provinceListView = (ExpandableListView) getView().findViewById(
                R.id.province_download_list);
        cancelAllButton = getView().findViewById(R.id.downloaded_cancelAll);
        backButton = getView().findViewById(R.id.iv_offlineMap_back);
        searchEdit = (EditText) getView().findViewById(R.id.et_offlineMap_input);
        clearInputButton = getView().findViewById(R.id.iv_offlineMap_clearInput);
    }


    private void setListeners() {
        // 第一项和第二项分别是全国概要图和其他地区，不让点击
        provinceListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups 0 and 1 neither collapse nor expand
                // on tap; from group 2 on, false lets the list toggle the group as usual.
                return groupPosition <= 1;
            }
        });
        cancelAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                presenter.cancelDownloads();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfflineMapFragment.this.removeFragment(OfflineMapFragment.this, null,
                        R.anim.slide_out_right);
            }
        });
        // The trimmed text is searched on every edit, so clearing the box with clearInputButton
        // also runs a search with empty input, which restores the full list.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.search(editable.toString().trim());
            }
        });
        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.getText().clear();
            }
        });

        // Created only after every view is bound, because loadData shows the loading display at
        // once and later fills provinceListView through this fragment.
        presenter = new OfflineMapPresenter(this);
        presenter.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is only created in onLoad, so this assumes onLoad ran before the fragment is
        // destroyed.
        presenter.destroy();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public ExpandableListView getProvinceListView() {
        return provinceListView;
    }

    @Override
    public void showProvinces(List<OfflineMapProvince> provinces, boolean expand) {
        // The first call builds the adapter and registers it as collapse and expand listener;
        // later calls, such as from search, only swap in the new province list so the list keeps
        // its adapter.
        if (adapter == null) {
            adapter = new OfflineMapAdapter(provinces, presenter.getOfflineMapManager(),getActivity());
            provinceListView.setAdapter(adapter);
            provinceListView.setOnGroupCollapseListener(adapter);
            provinceListView.setOnGroupExpandListener(adapter);
            provinceListView.setGroupIndicator(null);
        } else {
            adapter.setProvinces(provinces);
        }
        // Group 0 is expanded on every call, group 1 only when asked, since a search result holds
        // a single group and has no group 1.
        provinceListView.expandGroup(0);
        if (expand) {
            provinceListView.expandGroup(1);
        }
    }

    @Override
    public void refreshCityView(OfflineMapCity city, View convertView) {
        // Relies on showProvinces having already created the adapter.
        adapter.bindCity(city, convertView);
    }


    @Override
    public void showToast(String message) {
        // The message goes to the loading display of the inherited activity, which dismissLoading
        // below hides again.
        activity.showLoading(message);
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoading();
    }

    @Override
    public void setClearButtonVisibility(int visibility) {
        clearInputButton.setVisibility(visibility);
    }

}
