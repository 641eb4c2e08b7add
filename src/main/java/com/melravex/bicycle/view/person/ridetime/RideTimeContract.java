package com.melravex.bicycle.view.person.ridetime;

import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;

import java.util.List;

/**
 * 骑车时间页面契约接口
 * 职责：定义视图、表现层、数据计算三个角色的行为接口
 */
public interface RideTimeContract {

    /**
     * 视图接口：定义UI更新行为
     */
    interface RideTimeView {
        /** 获取主Activity */
        MainActivity getMainActivity();
        /** 获取页面名称 */
        String getPageName();
        /** 显示Toast提示 */
        void showToast(String message);
        /** 设置速度表动画进度 */
        void setMotionProgress(float speed, float maxSpeed);
        /** 更新速度文本显示 */
        void showSpeed(String speedText);
        /** 更新里程和时间显示 */
        void showMileageAndTime(String mileage, String time);
        /** 绘制骑行轨迹 */
        void drawTrack(List<LatLng> path);
        /** 更新当前位置标记 */
        void showCurrentLocation(LatLng position, int iconRes);
        /** 显示起点标记 */
        void showStartPoint(LatLng position);
        /** 获取Fragment基类 */
        BaseFragment asBaseFragment();
    }

    /**
     * 表现层接口：处理业务逻辑
     */
    interface RideTimePresenter {
        /** 恢复：获取唤醒锁、恢复轮询 */
        void resume();
        /** 暂停：释放唤醒锁、移除handler消息 */
        void pause();
        /** 销毁：取消监听、停止定位 */
        void destroy();
        /** 处理数据响应 */
        void handleResponse(String url, String entity);
    }

    /**
     * 数据计算接口：定义数据处理行为
     */
    interface RideDataCalculator {
        /** 解析位置数据列表 */
        List<DevLoc> parseLocations(String json);
        /** 转换为LatLng列表 */
        List<LatLng> toLatLngs(List<DevLoc> locations);
        /** 获取设备状态：-1无当前设备、1走蓝牙追踪、2走定位追踪 */
        int getDeviceState(DeviceController mgr);
        /** 判断是否有新的位置数据 */
        boolean isNewLocation(List<DevLoc> locations, DevLoc lastLoc);
        /** 解析速度（从BLE设备返回的hex字符串） */
        float parseSpeed(String speedHex);
        /** 计算平均速度 */
        float computeAverageSpeed(double totalSpeed, int count);
        /** 计算骑行距离（千米） */
        float computeDistance(float avgSpeed, int seconds);
    }
}
