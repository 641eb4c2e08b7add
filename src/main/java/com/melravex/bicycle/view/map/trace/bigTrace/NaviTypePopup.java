/*
 * Shows a two-choice navigation-type popup below its anchor as soon as it is constructed. Tapping
 * a choice closes it and passes 0 or 1 to onTypeSelected, and every way of closing ends in
 * onDismissed, which subclasses supply along with the choice callback.
 */
package com.melravex.bicycle.view.map.trace.bigTrace;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melravex.bicycle.R;

/**
 * 导航类型切换弹窗
 */
@SuppressLint("InflateParams")
public abstract class NaviTypePopup {

    private PopupWindow popup;

    public NaviTypePopup(View anchor) {
        View popView = LayoutInflater.from(anchor.getContext()).inflate(
                R.layout.item_map_navi_type, null);
        showPopup(popView, anchor);
        bindClicks(popView);
    }

    private void showPopup(View popView, View anchor) {
        // Focusable and outside-touchable, so touching outside it or pressing back closes it and
        // fires the dismiss listener.
        popup = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The x offset of -3 × anchor width shifts it left: a 40 px wide anchor puts it 120 px
        // left of the anchor, directly below.
        popup.showAsDropDown(anchor, -3 * anchor.getWidth(), 0);
    }

    private void bindClicks(View popView) {

        popView.findViewById(R.id.iv_maplayer_nondriveway).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first means onDismissed runs before onTypeSelected.
                        dismiss();
                        onTypeSelected(0);
                    }
                });

        popView.findViewById(R.id.iv_maplayer_jam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onTypeSelected(1);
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
            // popup is null after a first dismiss, so a second call throws inside the try and is
            // ignored; finally keeps isShowing false.
            popup.dismiss();
        } catch (Exception e) {
        } finally {
            popup = null;
        }
    }

    /**
     * 导航类型选择
     */
    abstract void onTypeSelected(int type);

    /**
     * 弹窗消失
     */
    abstract void onDismissed();
}
