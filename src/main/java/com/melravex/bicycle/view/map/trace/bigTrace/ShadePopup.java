/*
 * Map-layer popup that appears as soon as it is constructed, placed from the anchor's position in
 * its window. Choosing 2D or satellite closes it and passes index 0 or 1 to onMapTypeSelected, and
 * each close also reaches onDismissed. The window is built and its clicks bound before it is
 * shown.
 */
package com.melravex.bicycle.view.map.trace.bigTrace;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melravex.bicycle.R;

/**
 * 地图图层切换弹窗
 */
@SuppressLint("InflateParams")
public abstract class ShadePopup {

    private PopupWindow popup;

    public ShadePopup(View anchor) {
        View popView = LayoutInflater.from(anchor.getContext()).inflate(
                R.layout.item_map_shade, null);
        createPopup(popView);
        bindItems(popView);
        showAt(anchor);
    }

    private void showAt(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // xOffset is the screen width minus the anchor's left edge, and yOffset is the anchor's
        // top minus half its height: on a 1080 px screen, an anchor at (980, 400) that is 100 px
        // tall gives 100 and 350, both applied with Gravity.TOP.
        int xOffset = anchor.getResources().getDisplayMetrics().widthPixels - location[0];
        int yOffset = location[1] - anchor.getHeight() / 2;
        popup.showAtLocation(anchor, Gravity.TOP, xOffset, yOffset);
    }

    private void createPopup(View popView) {
        popup = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void bindItems(View popView) {

        popView.findViewById(R.id.iv_maplayer_2d).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first means onDismissed runs before onMapTypeSelected.
                        dismiss();
                        onMapTypeSelected(0);
                    }
                });

        popView.findViewById(R.id.iv_maplayer_sate).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        onMapTypeSelected(1);
                    }
                });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        try {
            // A repeat call finds popup null; the exception is swallowed and the field stays null.
            popup.dismiss();
        } catch (Exception e) {
        } finally {
            popup = null;
        }
    }

    /**
     * 图层类型选中
     */
    abstract void onMapTypeSelected(int typeIndex);

    /**
     * 弹窗消失
     */
    abstract void onDismissed();
}
