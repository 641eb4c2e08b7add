/*
 * Base grid adapter that builds each cell from ft_live_grid_item with a cached view holder;
 * subclasses must implement onAddClick.
 */
package com.melravex.bicycle.view.imagegrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

/**
 * GridView适配器
 */
public abstract class AddItemAdapter extends BaseListAdapter<Object>{

    private Context context2;
    private ArrayList<Object> items;

    public AddItemAdapter(Context context, ArrayList<Object> items) {
        super(context, items);
        this.context2 = context;
        this.items = items;
    }

    @Override
    protected View getViewAt(int position, View contentView, ViewGroup viewGroup) {
        // Only inflates a new cell or reuses a recycled one with its holder; item data is not
        // bound here and onAddClick is not called.
        AddItemViewHolder viewHolder;
        if (contentView == null) {
            viewHolder = new AddItemViewHolder();
            contentView = LayoutInflater.from(context2).inflate(R.layout.ft_live_grid_item, viewGroup, false);
            viewHolder.imageView = (ImageView) contentView.findViewById(R.id.live_item_add);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (AddItemViewHolder) contentView.getTag();
        }

        return contentView;
    }

    @Override
    protected long getItemIdAt(int position) {
        // Uses the position as the id, so ids change whenever items move.
        return position;
    }

    private class AddItemViewHolder {
        private ImageView imageView;
    }

    public abstract void onAddClick(int position);
}
