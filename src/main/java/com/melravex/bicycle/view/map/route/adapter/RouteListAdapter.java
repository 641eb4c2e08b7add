package com.melravex.bicycle.view.map.route.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melravex.bicycle.entity.map.route.RouteListBean;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.map.route.RouteView;

import java.util.List;

/**
 * Every row is a RouteView that gets the whole route list and the position it was created for; a
 * new row is built on every call, since a RouteView cannot be rebound to another position.
 */
public class RouteListAdapter extends BaseListAdapter<RouteListBean.Result> {

	private List<RouteListBean.Result> routes;
	private Context context;
	private OnItemClickListener itemClickListener;
	private OnDeleteClickListener deleteClickListener;

	public RouteListAdapter(Context context, List<RouteListBean.Result> routes) {
		super(context, routes);
		this.context = context;
		this.routes = routes;
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		final RouteViewHolder holder;
		// A RouteView keeps the position and route it was built with, so it is not reused.
		convertView = null;
		if (convertView == null) {
			holder = new RouteViewHolder();
			// The position is fixed when the view is created; the holder fields are never filled.
			RouteView routeView = new RouteView(context, position,routes);
			routeView.setItemClickListener(new RouteView.ItemClickListener() {
				
				@Override
				public void onItemClick(int position) {
					// Both forwarding listeners dereference the adapter listeners when clicked, so
					// the setters must be called before any row is tapped.
					itemClickListener.onItemClick(position);
				}
			});
			routeView.setDelItemClickListener(new RouteView.DeleteClickListener() {
				
				@Override
				public void onDeleteClick(int position) {
					deleteClickListener.onDeleteClick(position);
				}
			});
			convertView = routeView;
			convertView.setTag(holder);
		} else {
			holder = (RouteViewHolder) convertView.getTag();
		}
		return convertView;
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setDeleteClickListener(OnDeleteClickListener listener) {
		this.deleteClickListener = listener;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	private class RouteViewHolder {
		private LinearLayout container;
		private NoScrollListView listView;
	}
	
	public interface OnItemClickListener{
		void onItemClick(int position);
	}
	public interface OnDeleteClickListener{
		void onDeleteClick(int position);
	}

}
