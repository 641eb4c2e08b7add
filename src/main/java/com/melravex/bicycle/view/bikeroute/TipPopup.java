/*
 * Shows search suggestions in a drop-down list under an anchor view, as wide as the anchor and of
 * a given height. showTips fills the adapter with the tips and keyword and opens the popup; a tap
 * dismisses it and passes the chosen Tip to the subclass through onTipClick.
 */
package com.melravex.bicycle.view.bikeroute;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.services.help.Tip;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.map.route.adapter.TipListAdapter;

import java.util.ArrayList;

public abstract class TipPopup {
    private PopupWindow popup;
    private TipListAdapter adapter;
    private View anchor;

    public TipPopup(View anchor, int height) {
        this.anchor = anchor;
        setupPopup(height);
    }

    private void setupPopup(int height) {
        ListView tipView = new ListView(anchor.getContext());
        // The width is read from the anchor at construction time, so the anchor should already be
        // laid out, or it reads 0.
        tipView.setLayoutParams(new ViewGroup.LayoutParams(anchor.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tipView.setVerticalScrollBarEnabled(false);
        tipView.setDivider(null);
        tipView.setDividerHeight(0);
        tipView.setBackgroundResource(R.color.blue);//lv背景
        adapter = new TipListAdapter(anchor.getContext());
        tipView.setAdapter(adapter);
        // Created focusable, so it takes input focus while shown.
        popup = new PopupWindow(tipView, anchor.getWidth(), height, true);//popupdialog界面
        popup.setOutsideTouchable(true);//点击popup外面,使其消失
        // A background is set so that outside touches dismiss the popup on platform versions that
        // need one for this.
        popup.setBackgroundDrawable(new BitmapDrawable());
        tipView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // The adapter item at the tapped position is handed to the subclass after the
                // popup closes.
                onTipClick((Tip) adapter.getItem(position));//listview 点击事件
            }
        });
    }

    public void showTips(ArrayList<Tip> tips, String keyword) {
        adapter.setTipsWithKeyword(tips, keyword);
        popup.showAsDropDown(anchor, 0, 0);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();//是否显示
    }

    public void dismiss() {
        // Any exception from dismissing is ignored.
        try{
            popup.dismiss();//取消显示
        }catch(Exception e){

        }

    }

    public abstract void onTipClick(Tip tip);
}
