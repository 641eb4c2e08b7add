/*
 * Adapts a list of WarningBean to rows that show a formatted time and an alert sentence built from
 * the item's type, device name and parameter. Rows reuse convertView through a ViewHolder tag.
 * Binding errors are reported rather than thrown, so a row whose item fails to bind keeps the text
 * it already had.
 */
package com.melravex.bicycle.view.person.warning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.wraning.WarningBean;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

/**
 * 报警信息列表的适配器
 */
public class WarningAdapter extends BaseListAdapter<WarningBean> {

    public WarningAdapter(Context cxt, ArrayList<WarningBean> items) {
        super(cxt, items);
    }

    @Override
    protected View getViewAt(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row layout is inflated only when no recycled view is offered, and its two TextViews
        // are looked up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ft_warning_child, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.billchil_date);
            holder.content = (TextView) convertView.findViewById(R.id.billchil_cont);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // A bean with a null info field makes bindItem throw; the catch reports it, and a
            // recycled row keeps its previous text.
            bindItem(arrayItems.get(position), holder);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        return convertView;
    }

    private void bindItem(WarningBean item, ViewHolder holder) {
        // The time is in milliseconds and is shown in a form like 03-15 08:30:05.
        holder.date.setText(DateUtils.formatMillis("MM-dd HH:mm:ss",item.time));
        String name = item.info.deviceName;
        // An empty device name falls back to the imei field.
        if (TextUtils.isEmpty(name)) {
            name = item.info.imei;
        }
        if (item.type == 1) {// 布防警报
            holder.content.setText("尊敬的用户，您的爱车["+name+"]有异常移动，请及时检查，保障你爱车的安全！");
        } else if (item.type == 2) {// 电量警报
            // param is inserted as a percentage, so param 15 reads 电量已降至15%; for any other type
            // the content text is left unchanged.
            holder.content.setText("尊敬的用户，您的爱车["+name+"]电量已降至"+item.param+"%，为了不影响使用，请及时充电！");
        }
    }

    @Override
    protected long getItemIdAt(int position) {
        // The position doubles as the id, so ids follow the row index rather than the item.
        return position;
    }

    private class ViewHolder {
        private TextView date;
        private TextView content;
    }
}
