/*
 * Owns one child row of the offline map list: it inflates the row, displays an OfflineMapCity's
 * status as text and icon, and acts on taps of the status icon. The adapter sets the selected
 * flag, which decides whether a download goes by province name or by city name. bind stores the
 * city that the click handler and several status methods read, so a tap before the first bind does
 * nothing. A tap pauses, deletes or starts a download through OfflineMapManager depending on the
 * stored state, then updates the row at once.
 */
package com.melravex.bicycle.view.person.setting.offlinemap;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.melravex.bicycle.R;

/**
 * 离线下载的cityItem
 */
public class OfflineMapCityItemView implements View.OnClickListener {

    /**
     * 为true时按省份下载，否则按城市下载
     */
    private boolean selected = false;
    /**
     * Used to inflate the row layout and to show error toasts.
     */
    private Context context;
    /**
     * OfflineMapCity
     */
    private OfflineMapCity city;
    /**
     * 子Item--根布局
     */
    private View rootView;
    /**
     * 城市名称
     */
    private TextView nameText;
    /**
     * 城市大小
     */
    private TextView sizeText;
    /**
     * 下载状态
     */
    private ImageView statusImage;
    private View divider;
    private OfflineMapManager mapManager;

    public OfflineMapCityItemView(Context context, OfflineMapManager mapManager) {
        this.context = context;
        // initViews needs only the context, so it must run after context is set; mapManager is
        // first used on a click.
        initViews();
        this.mapManager = mapManager;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Null until the first bind with a non-null city.
     */
    public String getCityName() {
        return city != null ? city.getCity() : null;
    }

    /**
     * 获取根布局
     * @return 根布局
     */
    public View getView() {
        return rootView;
    }

    private void initViews() {
        // 子Item
        rootView = RelativeLayout.inflate(context, R.layout.item_offlinemap_child, null);
        nameText = rootView.findViewById(R.id.name);
        sizeText = rootView.findViewById(R.id.name_size);
        statusImage = rootView.findViewById(R.id.download_status_image);
        divider = rootView.findViewById(R.id.divLine);

        // 点击事件
        statusImage.setOnClickListener(this);
    }

    /**
     * 控件绑定数据
     * @param city 城市
     */
    public void bind(OfflineMapCity city) {
        // A null city is ignored, leaving the previous binding on screen.
        if (city != null) {
            this.city = city;

            nameText.setText(city.getCity());
            updateStatus(city);
            // 状态4：下载完成
            rootView.setSelected(city.getState() == 4);
        }
    }

    /**
     * 隐藏/显示 下划线
     * @param visibility visibility
     */
    public void setDividerVisible(boolean visibility) {
        // Passing true hides the divider and false shows it; the adapter passes its isLastChild
        // result.
        divider.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }

    private void updateStatus(OfflineMapCity mapCity) {
        // 下载完成度
        int completeCode = mapCity.getcompleteCode();
        // 城市下载状态
        int status = mapCity.getState();
        // State 5 and unlisted values leave the size text and icon untouched.
        switch (status) {
            case -1:
                // 下载出错
                showErrorStatus();
                break;
            case 0:
                // 下载中
                showProgressStatus(completeCode);
                break;
            case 1:
                // 解压中
                showUnzippingStatus(completeCode);
                break;
            case 2:
                // 等待中
                showWaitingStatus(completeCode);
                break;
            case 3:
                // 暂停
                showPausedStatus(completeCode);
                break;
            case 4:
                // 下载完成
                showDownloadedStatus();
                break;
            case 5:
                break;
            case 6:
                // 显示城市大小
                showSizeStatus(city.getSize());
                break;
            case 7:
                // 已下载，有更新
                showDownloadedUpdate();
                break;
            case 101:
            case 102:
            case 103:
                // 下载异常
                showErrorStatus();
                break;
            default:
        }
    }

    /**
     * 显示城市大小
     * @param size 大小
     */
    private void showSizeStatus(long size) {
        // The megabyte figure is truncated to two decimals, e.g. 1,000,000 bytes gives 0.9536…,
        // times 100 gives 95, shown as "0.95 M".
        double m = (double) size / 1024 / 1024;
        sizeText.setText(String.valueOf((int) (m * 100) / 100.00) + " M");
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_offline_download);
    }

    /**
     * 显示已下载，但可以更新
     */
    private void showDownloadedUpdate() {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_offline_download);
        sizeText.setText("已下载-有更新");
    }

    /**
     * 显示等待中
     * @param completeCode 完成code
     */
    private void showWaitingStatus(int completeCode) {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_offline_pause);
        sizeText.setText("等待中");
    }

    /**
     * 显示错误状态
     */
    private void showErrorStatus() {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_offline_download);
        sizeText.setText("下载出现异常");
    }

    private void showPausedStatus(int completeCode) {
        // Prefers the stored city's progress, falling back to the argument only before any bind.
        int code = city != null ? city.getcompleteCode() : completeCode;
        sizeText.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_offline_download);
        sizeText.setText("暂停中:" + code + "%");
    }

    /**
     * 显示已下载的状态
     */
    private void showDownloadedStatus() {
        sizeText.setText("");
        // bind resets the name on every call, so the suffix does not pile up across rebinds.
        nameText.setText(getCityName() + "（已下载）");
        statusImage.setImageResource(R.drawable.ic_offline_delete);
    }

    /**
     * 显示解压中状态
     * @param completeCode 城市下载完成度
     */
    private void showUnzippingStatus(int completeCode) {
        sizeText.setText("正在解压: " + completeCode + "%");
        statusImage.setImageResource(R.drawable.ic_offline_delete);
    }

    /**
     * 显示下载中状态
     * @param completeCode code
     */
    private void showProgressStatus(int completeCode) {
        // Progress is read from the stored city, so nothing is shown before a bind.
        if (city == null) {
            return;
        }
        sizeText.setText(city.getcompleteCode() + "%");
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_offline_pause);
    }

    /**
     * Synchronized on this item; the manager is paused and then restarted in one step.
     */
    private synchronized void pauseAndRestart() {
        mapManager.pause();
        mapManager.restart();
    }

    /**
     * For the whole-province row getCity holds the province name, set by provinceToCity, so
     * downloadByProvinceName gets a province. On an AMapException the message is toasted and false
     * tells the caller to show the error state.
     */
    private synchronized boolean startDownload() {
        try {
            if (selected) {
                mapManager.downloadByProvinceName(city.getCity());
            } else {
                mapManager.downloadByCityName(city.getCity());
            }
            return true;
        } catch (AMapException ex) {
            ex.printStackTrace();
            Toast.makeText(context, ex.getErrorMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Example: a city in state 3 at 40% falls to default, starts downloading and shows the waiting
     * text; state 0 is paused and shows its progress, state 1 is ignored, and states 2 and 4
     * remove the city by name.
     */
    @Override
    public void onClick(View v) {
        int completeCode;
        if (city != null) {
            // 城市下载状态
            int status = city.getState();
            // 下载完成度
            completeCode = city.getcompleteCode();
            switch (status) {
                case 0:
                    // 暂停
                    pauseAndRestart();
                    showPausedStatus(completeCode);
                    break;
                case 1:
                    // 解压中，不处理
                    break;
                case 2:
                case 4:
                    // 删除
                    mapManager.remove(getCityName());
                    break;
                default:
                    // 开始下载
                    if (startDownload()) {
                        showWaitingStatus(completeCode);
                    } else {
                        showErrorStatus();
                    }
                    break;
            }
        }
    }
}
