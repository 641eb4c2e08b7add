/*
 * Shows the string array passed under "bikeType" as a tappable list. A tap closes the page and
 * returns the row's position, while the back view closes it and returns null. onLoad looks up the
 * views, then attaches listeners, then fills the adapter, in that order because the later steps
 * use the views found first.
 */
package com.melravex.bicycle.view.insurance3;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 选择车辆类型页面
 */
public class BikeTypeFragment extends BaseFragment {

    private View backButton;
    private ListView bikeTypeList; // 车辆类型列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_select_biketype, container, false);
    }

    @Override
    public void onLoad() {
        // Exceptions from setup, such as absent arguments, are caught and ignored, so the page
        // stays open with whatever was set up before the failure.
        try {
            initViews();
            bindListeners();
            loadBikeTypes();
        } catch (Exception e) {
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = getView().findViewById(R.id.tv_bikeType_back);
        bikeTypeList = (ListView) getView().findViewById(R.id.lv_bikeType_types);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage(BikeTypeFragment.this, null, R.anim.slide_out_right);
            }
        });

        bikeTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is the zero-based index into the "bikeType" array, e.g. tapping the
                // third entry returns 2.
                finishPage(BikeTypeFragment.this, position, R.anim.slide_out_right);
            }
        });
    }

    /**
     * 展示车辆类型
     */
    private void loadBikeTypes() {
        // The caller must put a String[] under "bikeType"; a null array makes Arrays.asList throw,
        // and onLoad catches that, leaving the list without an adapter.
        String[] bikeTypes = getArguments().getStringArray("bikeType");
        BikeTypeAdapter listAdapter = new BikeTypeAdapter(getActivity(), Arrays.asList(bikeTypes));
        bikeTypeList.setAdapter(listAdapter);
    }

    /**
     * Renders each type name in a TextView built in code rather than inflated from a layout.
     */
    private class BikeTypeAdapter extends BaseListAdapter<String> {

        public BikeTypeAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        protected View getViewAt(int position, View convertView, ViewGroup parent) {
            TextView itemView = null;
            // New rows are built only when the list has none to recycle; recycled rows always come
            // from createItemView, so the TextView cast below holds.
            if (convertView == null) {
                itemView = createItemView();
                convertView = itemView;

            } else {
                itemView = (TextView) convertView;
            }
            itemView.setText((String) getItem(position));

            return convertView;
        }

        private TextView createItemView() {
            TextView itemView = new TextView(context);
            itemView.setTextSize(15); // 字体大小为15
            itemView.setTextColor(0xffffffff); // 字体为白色
            itemView.setPadding(20, 30, 20, 30); // 内边距
            itemView.setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
            itemView.setBackground(BikeTypeFragment.this.getResources().getDrawable(R.drawable.policy_dev_sel)); // 选中效果
            return itemView;
        }

        /**
         * The item id equals the position, the same value onItemClick hands back as the page
         * result.
         */
        @Override
        protected long getItemIdAt(int position) {
            return position;
        }

    }
}
