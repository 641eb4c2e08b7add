/*
 * Binds a list of local image paths to grid cells. Each cell shows a centre-cropped thumbnail
 * loaded by Glide and a mark telling whether that path is in the selected list. The adapter keeps
 * the caller's selected list by reference, so changes to that list appear on the next bind.
 * updateData swaps both lists and refreshes through the base class.
 */
package com.melravex.bicycle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseListAdapter<String>{
	private Context context;
	private ArrayList<String> selectedPaths;
	public PhotoGridAdapter(Context context, ArrayList<String> items, ArrayList<String> selectedPaths) {
		super(context, items);
		this.context = context;
		this.selectedPaths = selectedPaths;
	}

	public void updateData(ArrayList<String> items,
			ArrayList<String> selectedPaths) {
		// Assigned before refreshItems, so any rebind the refresh triggers already reads the new
		// selection.
		this.selectedPaths = selectedPaths;

		super.refreshItems(items);
	}
	
	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_photo_grid_img, parent, false);
			holder = new GridViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.grid_image);
			holder.selectedMark = (ImageView) convertView
					.findViewById(R.id.grid_img);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		String path = getItem(position);
		
		// A null selection list shows every cell as unselected. contains compares with equals, so
		// a cell counts as selected only on an exact path string match, and each bind scans the
		// list.
		if (selectedPaths != null && selectedPaths.contains(path)) {
			holder.selectedMark.setImageResource(R.drawable.pic_select_sel);
		} else {
			holder.selectedMark.setImageResource(R.drawable.pic_select_no);
		}
		// Forced visible on every bind, so a recycled cell always shows a mark.
		holder.selectedMark.setVisibility(View.VISIBLE);
		
		Glide.with(getContext()).load("file://" + path).centerCrop().into(holder.imageView);
		
		
		return convertView;
	}
	
	@Override
	protected long getItemIdAt(int position) {
		return position;
	}


	private class GridViewHolder {
		private ImageView imageView;
		private ImageView selectedMark;
	}

}
