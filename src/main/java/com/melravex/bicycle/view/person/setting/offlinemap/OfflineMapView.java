/*
 * Defines the callbacks OfflineMapPresenter uses to drive the offline map screen: access to the
 * host activity and list, showing province groups, refreshing one city row, the loading display,
 * and the clear button's visibility.
 */
package com.melravex.bicycle.view.person.setting.offlinemap;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.List;

public interface OfflineMapView {

    //获取所在的Activity
    Activity getHostActivity();

    //  省份列表
    ExpandableListView getProvinceListView();

    //  展示所有可用的省份
    void showProvinces(List<OfflineMapProvince> provinces, boolean expandAll);

    //更新指定的城市view
    void refreshCityView(OfflineMapCity city, View convertView);

    // 提示信息
    void showToast(String message);

    //隐藏加载框
    void dismissLoading();

    //设置清除文字按钮是否显示
    void setClearButtonVisibility(int visibility);

}
