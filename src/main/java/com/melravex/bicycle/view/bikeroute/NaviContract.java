/*
 * Defines the contract between the route-planning screen and its logic. NaviView is what the
 * screen offers: the map, drawing, search results, dialogs and navigation launch. NaviPresenter
 * lists the route-editing operations, named like the calls the fragment makes on RoutePresenter.
 * RouteParser converts between point lists, AMap route results, markers, search tips and an
 * encoded route string.
 */
package com.melravex.bicycle.view.bikeroute;

import android.graphics.Bitmap;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.map.MarkerEntity;
import com.melravex.bicycle.entity.map.route.LocPoint;

import java.util.ArrayList;
import java.util.List;

public interface NaviContract {

    /**
     * NaviBikeFragment implements this interface.
     */
    interface NaviView {

        /**
         * 主Activity
         */
        MainActivity getMainActivity();

        /**
         * The fragment's tag: the presenter's upload tasks carry it, so their results come back
         * to this screen.
         */
        String getCityName();

        /**
         * 地图控件
         */
        MapView getMapView();

        /**
         * 弹窗提示
         *
         * @param content
         */
        void showToast(String content);

        /**
         * 根据点和距离绘制路线
         *
         * @param lines    点
         * @param distance 距离
         */
        void drawRoute(ArrayList<LatLng> lines, float distance);

        /**
         * 根据距离显示距离
         *
         * @param distance
         */
        void showDistance(float distance);

        /**
         * 显示搜索结果
         *
         * @param tipList     搜索结果
         * @param searchText  搜索词
         */
        void showSearchResults(ArrayList<Tip> tipList, String searchText);

        /**
         * 获取词搜索文本
         */
        String getSearchText();

        /**
         * 移动地图中心到指定位置
         */
        void moveCamera(LatLng latLng);

        /**
         * 增加位置的点
         * @param point  点序号
         * @param latLng 位置
         */
        void addPointMarker(int point, LatLng latLng);

        /**
         * 打开导航
         * @param points 路线点
         */
        void openNavi(ArrayList<MarkerEntity> points);

        /**
         * 保存路线对话框
         */
        void showSaveDialog(Bitmap mapShot);

        /**
         * 保存任务
         */
        void saveTask(String taskName, TaskEntity task) throws Exception;
    }

    /**
     * Route editing, search, saving and navigation start. saveRouteWithName returns a boolean,
     * unlike the others.
     */
    interface NaviPresenter {

        void locate();

        void clearRoute();

        void startNavi();

        void release();

        void search(String searchText);

        void selectTip(Tip tip);

        void setStartPoint(LatLng latLng);

        void setEndPoint(LatLng latLng);

        void addViaPoint(LatLng latLng);

        void saveRoute();

        boolean saveRouteWithName(String name, Bitmap mapshot);

        void saveTask(String taskName, TaskEntity task) throws Exception;
    }

    /**
     * Walking, driving and riding results each become a flat LatLng list. encodeRoute turns a
     * name, the points, a city, a distance and a duration into one String.
     */
    interface RouteParser {

        boolean insertPoint(ArrayList<LocPoint> locPoints, int type, String cityCode);

        boolean appendPoint(ArrayList<LocPoint> locPoints, LatLng latLng);

        ArrayList<LatLng> parseWalkRoute(WalkRouteResult route);

        ArrayList<LatLng> parseDriveRoute(DriveRouteResult route);

        ArrayList<LatLng> parseRideRoute(RideRouteResult route);

        ArrayList<MarkerEntity> toMarkers(ArrayList<LocPoint> locPoints);

        ArrayList<Tip> filterTips(List<Tip> tips);

        String encodeRoute(String name, ArrayList<LocPoint> locPoints, String city, float distance, int duration);
    }
}
