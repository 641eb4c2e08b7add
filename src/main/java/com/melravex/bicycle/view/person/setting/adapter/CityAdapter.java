/*
 * Lists provinces as rows that each expand into a grid of their cities, and reports a tapped city
 * to the abstract onCitySelected that a subclass implements. Tapping a row header flips the show
 * flag on that row's SelectCityEntity and redraws the list. Redrawing an expanded row loads its
 * cities from the city-code SQLite database the first time and caches them on the entity. The
 * expanded state and the city list both live on the entity objects, not on the recycled views, so
 * every bind must reapply them.
 */
package com.melravex.bicycle.view.person.setting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.SelectCityEntity;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.customView.MyGridView;
import com.melravex.bicycle.view.person.setting.CityCodeDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市公用的适配器
 */
@SuppressLint("InflateParams")
public abstract class CityAdapter extends BaseListAdapter<SelectCityEntity> {

    /**
     * Context kept for inflating rows, building each grid's SimpleAdapter and opening the
     * city-code database.
     */
    private Context context11;

    public CityAdapter(Context context, ArrayList<SelectCityEntity> selectCityEntities) {
        super(context, selectCityEntities);
        context11 = context;
    }

    @Override
    protected View getViewAt(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        View container;
        // Holder pattern: a new row inflates the layout once and caches its child lookups in the
        // tag, and a recycled row reuses that holder.
        if (convertView == null) {
            holder = new CityViewHolder();
            container = LayoutInflater.from(context11).inflate(R.layout.select_city_adapter, null);
            holder.layoutContainer = container.findViewById(R.id.ll_select_city_adapter);
            holder.provinceText = container.findViewById(R.id.select_city_adapter_pr); // 省份
            holder.naviIcon = container.findViewById(R.id.select_city_adapter_navi); // 下拉图标
            holder.gridView = container.findViewById(R.id.select_city_adapter_gridview); // 城市
            container.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
            container = convertView;
        }
        // Everything below runs on every bind, because a recycled row may still show another
        // province's text, arrow and grid.
        final SelectCityEntity entity = getItem(position);
        holder.provinceText.setText(entity.getPr()); // 赋值
        if (entity.isShow()) {
            // 展开 gridview
            holder.gridView.setVisibility(View.VISIBLE);
            holder.naviIcon.setBackgroundResource(R.drawable.ic_down_arrow);
            // 填充数据
            bindGrid(holder.gridView, entity);
            // 点击城市
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The grid position indexes the same list that bindGrid handed to the
                // SimpleAdapter, so position n is the city in grid cell n; the listener is
                // reinstalled each bind so it captures the current entity.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<HashMap<String, Object>> listItem = entity.getListMap();
                    if (listItem != null && listItem.size() > 0) {
                        HashMap<String, Object> item = listItem.get(position);
                        onCitySelected(entity.getPr(), item.get("city").toString(), item.get("code").toString());
                    }
                }
            });
        } else {
            // 折叠 gridview
            holder.gridView.setVisibility(View.GONE);
            holder.naviIcon.setBackgroundResource(R.drawable.ic_find_right_arrow);
        }
        // A fresh listener carries this call's position, so a recycled row toggles the province it
        // now shows, not the one it showed before.
        holder.layoutContainer.setOnClickListener(new GroupToggleListener(position));
        return container;
    }

    @Override
    protected long getItemIdAt(int position) {
        return position;
    }

    /**
     * 点击事件
     * @param province 省份
     * @param city 城市
     * @param code 城市编号
     */
    public abstract void onCitySelected(String province, String city, String code);

    /**
     * 控制展开与折叠
     * @param position position
     */
    private void toggleExpanded(int position) {
        // Flags on different entities are independent, so several provinces can be open at once;
        // notifyDataSetChanged makes the list rebind the visible rows, which applies the new
        // visibility and loads cities on first expansion.
        SelectCityEntity entity = getItem(position);
        if (entity.isShow()) {
            entity.setShow(false);
        } else {
            entity.setShow(true);
        }
        notifyDataSetChanged();
    }

    /**
     * 填充数据
     * @param gridView gridView
     * @param entity SelectCityEntity
     */
    private void bindGrid(MyGridView gridView, SelectCityEntity entity) {
        // 获取city数据
        ArrayList<HashMap<String, Object>> items = entity.getListMap();
        // A null list means the province was never loaded; an empty result is still cached as an
        // empty list, so a province with no rows does not query again on the next expansion.
        if (items == null) {
            String sql = "select city,code from map where pr=?";
            items = new ArrayList<>();
            //打开城市code数据库
            SQLiteDatabase db = CityCodeDatabase.openCityCodeDatabase(context11);
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(entity.getPr())});
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                String city = cursor.getString(0);
                String code = cursor.getString(1);
                map.put("city", city);
                map.put("code", code);
                items.add(map);
            }
            // Rows are copied into maps as Strings before the cursor and database are closed, so
            // the cached list does not depend on either.
            cursor.close();
            db.close();
            // 缓存数据，不用每次查询数据库
            entity.setListMap(items);
        }
        // Only the "city" key is shown, in R.id.tvtext; "code" stays in the map for the click
        // handler to read.
        SimpleAdapter adapter = new SimpleAdapter(context11, items, R.layout.select_city_adapter_item,
                new String[]{"city"}, new int[]{R.id.tvtext});
        gridView.setAdapter(adapter);
    }

    /**
     * Holds the row position at bind time so a header tap toggles that position's entity.
     */
    private class GroupToggleListener implements View.OnClickListener {

        private int position;

        public GroupToggleListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            toggleExpanded(position);
        }
    }

    /**
     * Cached child views of one province row, stored as the row view's tag.
     */
    private class CityViewHolder {
        LinearLayout layoutContainer;
        TextView provinceText;
        ImageView naviIcon;
        MyGridView gridView;
    }
}
