/*
 * Loads the offline map province and city lists from OfflineMapManager on a background thread,
 * regroups them, and hands them to the OfflineMapView to display. buildProvinceList must run
 * before indexCities, which fills three maps from a city name, or its pinyin plus name, to list
 * positions and city objects; refreshCityRow, findCity and search all read those maps. The
 * presenter is the manager's download listener, so progress and removal callbacks come back here
 * and become row refreshes posted to the UI thread. destroy releases the manager.
 */
package com.melravex.bicycle.view.person.setting.offlinemap;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineMapPresenter implements
        OfflineMapManager.OfflineMapDownloadListener {

    private OfflineMapManager offlineMapManager;
    /**
     * Together with cityChildIndex, maps a city name to its group and child position in provinces;
     * both are rebuilt by buildProvinceList.
     */
    private HashMap<String

            , Integer> cityGroupIndex;
    private HashMap<String

            , Integer> cityChildIndex;
    /**
     * Groups 0 and 1 are the synthetic overview and other-region groups; real provinces start at
     * index 2.
     */
    private List<OfflineMapProvince> provinces;
    /**
     * Keyed by PinyinUtil.getPinyin of the city name followed by the name itself, so search can
     * match either part.
     */
    private HashMap<String

            , OfflineMapCity> cityMap;
    private OfflineMapView view;

    protected OfflineMapPresenter(OfflineMapView view) {
        this.view = view;
        offlineMapManager = new OfflineMapManager(view.getHostActivity(), this);
    }

    protected void loadData() {
        // 显示加载提示
        view.showToast(view.getHostActivity().getResources().getString(R.string.loadingData));

        // The manager is read off the UI thread; only notifyProvincesReady touches the view,
        // through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    buildProvinceList();
                    indexCities();
                    notifyProvincesReady();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    private void notifyProvincesReady() {
        view.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (provinces != null) {
                    view.showProvinces(provinces, true);
                }
                view.dismissLoading();
            }
        });
    }

    private void buildProvinceList() {
        provinces = new ArrayList<OfflineMapProvince>();
        cityGroupIndex = new HashMap<String

                , Integer>();
        cityChildIndex = new HashMap<String

                , Integer>();
        cityMap = new HashMap<String

                , OfflineMapCity>();
        // Two placeholder slots keep indices 0 and 1 free for the groups assembled after the loop.
        provinces.add(null);
        provinces.add(null);

        List<OfflineMapProvince> offlineMapProvinceList = offlineMapManager.getOfflineMapProvinceList();
        ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> outCityList = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < offlineMapProvinceList.size(); i++) {
            OfflineMapProvince offlineMapProvince = offlineMapProvinceList.get(i);
            // Provinces with more than one city are kept as they are; a single-city entry goes
            // into group 0 if its name contains the national overview marker, otherwise into group
            // 1. For example [A with 3 cities, overview, B with 1 city] becomes [group with the
            // overview city, group with B's city, A].
            if (offlineMapProvince.getCityList().size() != 1) {
                provinces.add(offlineMapProvince);
            } else {
                if (offlineMapProvince.getProvinceName().contains("全国概要图")) {
                    cityList.addAll(offlineMapProvince.getCityList());
                } else {
                    outCityList.addAll(offlineMapProvince.getCityList());
                }
            }
        }
        OfflineMapProvince cityProvince = new OfflineMapProvince();
        cityProvince.setCityList(cityList);
        provinces.set(0, cityProvince);
        OfflineMapProvince outProvince = new OfflineMapProvince();
        outProvince.setCityList(outCityList);
        provinces.set(1, outProvince);
    }

    private void indexCities() {
        for (int gIndex = 0; gIndex < provinces.size(); gIndex++) {
            OfflineMapProvince p = provinces.get(gIndex);
            List<OfflineMapCity> cityList = p.getCityList();
            for (int chIndex = 0; chIndex < cityList.size(); chIndex++) {
                String cityName = cityList.get(chIndex).getCity();
                // A city name seen twice keeps only its last position, since put overwrites.
                cityGroupIndex.put(cityName, gIndex);
                cityChildIndex.put(cityName, chIndex);
                cityMap.put(PinyinUtil.getPinyin(cityName) + cityName

                        , cityList.get(chIndex));
            }
        }
    }

    protected void cancelDownloads() {
        if (offlineMapManager == null) {
            return;
        }
        offlineMapManager.stop();
        List<OfflineMapCity> downloadingCities = offlineMapManager.getDownloadingCityList();
        for (OfflineMapCity city : downloadingCities) {
            // Every downloading city is removed except those in state 4.
            if (city.getState() != 4) {
                offlineMapManager.remove(city.getCity());
            }
        }
    }

    protected void destroy() {
        if (offlineMapManager != null) {
            offlineMapManager.destroy();
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Each progress report refreshes just the one visible row for that city.
        refreshCityRow(downName);
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {

    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        OfflineMapCity city = findCity(name);
        // On success the city object held in provinces is set to state 6 before its row is
        // redrawn, so the row reads the new state.
        if (success) {
            city.setState(6);
        }
        refreshCityRow(name);
    }

    // 根据城市名字刷新view
    protected void refreshCityRow(String cityName) {
        // A name missing from the index makes the Integer unboxing throw, and the catch below
        // leaves the list as it is.
        try {
            int gPosition = cityGroupIndex.get(cityName);
            int chPosition = cityChildIndex.get(cityName);
            // Row estimate if each earlier group showed as one row; expanded groups add more rows,
            // so the scan below covers every visible child instead.
            int position = gPosition + chPosition + 2;
            // Only rows currently attached to the list are scanned.
            for (int i = 0; i < view.getProvinceListView().getChildCount(); i++) {
                View v = view.getProvinceListView().getChildAt(i);
                TextView title = (TextView) v.findViewById(R.id.name);
                // The first row whose trimmed name text starts with the city name is taken as that
                // city's row.
                if (title != null && title.getText().toString().trim().startsWith(cityName)) {
                    OfflineMapCity city = provinces.get(gPosition).getCityList().get(chPosition);
                    updateCityRow(city, v);
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    private void updateCityRow(final OfflineMapCity city, final View childView) {
        // Posted with runOnUiThread so the view changes on the UI thread whichever thread called
        // refreshCityRow.
        view.getHostActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.refreshCityView(city, childView);
            }
        });
    }

    private OfflineMapCity findCity(String cityName) {
        int gPosition = cityGroupIndex.get(cityName);
        int chPosition = cityChildIndex.get(cityName);
        // Returns the same object held in provinces, so changes made to it show up when its row is
        // redrawn.
        return provinces.get(gPosition).getCityList().get(chPosition);
    }

    public OfflineMapManager getOfflineMapManager() {
        return offlineMapManager;
    }

    // 如果 搜索框为空，则显示全国地图
    // 如果不为空，则进行查询
    // 如果为空，则隐藏“清除文字”按钮
    // 如果不为空，则显示“清除文字”按钮
    @SuppressLint("DefaultLocale")
    public void search(String inputStr) {
        if (ToastUtil.isEmpty(inputStr)) {
            view.showProvinces(provinces, true);
            view.setClearButtonVisibility(View.GONE);
        } else {
            view.setClearButtonVisibility(View.VISIBLE);
            // Uppercased before matching; input "bj" is matched as "BJ" anywhere in a cityMap key.
            inputStr = inputStr.toUpperCase();
            ArrayList<OfflineMapCity> searchResult = searchCities(inputStr);

            // The results are wrapped in one synthetic province so the same adapter can show them
            // as a single group.
            List<OfflineMapProvince> fakeProvinces = new ArrayList<OfflineMapProvince>();
            OfflineMapProvince fakeProvince = new OfflineMapProvince();
            fakeProvince.setCityList(searchResult);
            fakeProvince.setProvinceName("搜索");
            fakeProvinces.add(fakeProvince);
            view.showProvinces(fakeProvinces, false);
        }
    }

    // 搜索内容
    private ArrayList<OfflineMapCity> searchCities(String pinyinPrefix) {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        // Keys come from a HashMap, so results have no set order; an empty list comes back when
        // nothing matches.
        for (String name : cityMap.keySet()) {
            if (name.contains(pinyinPrefix)) {
                cities.add(cityMap.get(name));
            }
        }
        return cities;
    }



}
