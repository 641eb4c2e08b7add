/*
 * Shows a device list in a popup under an anchor view as soon as the object is constructed. The
 * row the user taps is passed to the subclass's onItemSelected after the popup closes. Nothing is
 * cached between instances; dismissPopup drops the window, after which isPopupShowing reports
 * false.
 */
package com.melravex.bicycle.view.person.devicemgr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.view.person.devicepull.DevicePullAdapter;

import java.util.ArrayList;

/**
 *弹出窗口。
 *
 */
public abstract class DropDownPopup
{
    /**窗口 */
    private PopupWindow popupWindow;
    
    /**
     * <默认构造函数> 创建窗体
     * 
     * @param context 上下文，activity
     * @param popupView 展示位置的view
     * @param deviceInfo 数据封装
     * @param curIndex 当前显示车名下标
     */
    public DropDownPopup(Context context, View popupView, ArrayList<DeviceInfo> deviceInfo, int curIndex)
    {
        //获取屏幕信息
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        
        ListView lv = new ListView(context);
        
        lv.setBackgroundColor(Color.argb(70, 10, 126, 183));
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        lv.setPadding(10, 10, 10, 10);
        lv.setDividerHeight(4);
        
        DevicePullAdapter adapter = new DevicePullAdapter(context, deviceInfo, curIndex);
        lv.setAdapter(adapter);
        
        // 创建窗口
        int width = (int) ((double)screenW / 1.6);
        popupWindow = new PopupWindow(lv, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        
        popupWindow.setOutsideTouchable(true);
        
        // A background drawable set together with outside touchability lets the popup close on
        // touches outside it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        // The x offset centres the popup under the anchor: an anchor 300 px wide with a 675 px
        // popup gives (300−675)/2 = −187. An anchor not yet laid out has width 0.
        popupWindow.showAsDropDown(popupView,
                (popupView.getWidth() - width) / 2, 0);
        
        //监听事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The popup is closed before the callback, so the subclass sees it already gone.
                popupWindow.dismiss();
                
                onItemSelected(position);
            }
        });
    }
    
    /**选择完成时调用这个函数来通知选择结果 */
    public abstract void onItemSelected(int index);
    
    /**
     * <是否弹出窗口在显示>
     * 
     * @return boolean true:显示|false;不显示
     */
    public boolean isPopupShowing()
    {
        return (popupWindow != null && popupWindow.isShowing());
    }
    
    /**
     * <关闭弹出窗口>
     */
    public void dismissPopup()
    {
        try
        {
            // Exceptions from dismiss, such as a second call after the field was cleared, are
            // ignored; the field is cleared either way.
            popupWindow.dismiss();
        }
        catch (Exception e)
        {
        }
        finally
        {
            popupWindow = null;
        }
    }
}
