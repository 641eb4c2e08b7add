/*
 * Shows uploaded bike photos under review, each row a position-based label and the image fetched
 * from the upload server by its stored path.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.BikePicEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class ReviewPicAdapter extends BaseListAdapter<BikePicEntity> {

	/**
	 * Ten labels, used by position when the list has at most ten items.
	 */
	private String[] labels = new String[] {"车主和门店图", "整体侧面图", "整体正面图"
			, "车架图左侧", "车架图右侧", "整体五通码", "前叉左侧", "前叉右侧", "后轮右侧", "后轮左侧"};
	/**
	 * Eleven labels for lists of more than ten items; the sixth label appears twice, so positions
	 * 5 and 6 share a name.
	 */
	private String[] longLabels = new String[] {"车主和门店图", "整体侧面图", "整体正面图"
			, "车架图左侧", "车架图右侧", "整体五通码", "整体五通码", "前叉左侧", "前叉右侧", "后轮右侧", "后轮左侧"};

	public ReviewPicAdapter(Context context, ArrayList<BikePicEntity> items) {
		super(context, items);
	}

	public void setData(ArrayList<BikePicEntity> items) { refreshArrayItems(items); }

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		ReviewViewHolder holder;
		if (convertView == null) {
			holder = new ReviewViewHolder();
			resultView = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);
			holder.nameView = (TextView) resultView.findViewById(R.id.tv_review_name);
			holder.picView = (ImageView) resultView.findViewById(R.id.iv_review_pic);
			resultView.setTag(holder);
		} else {
			holder = (ReviewViewHolder) convertView.getTag();
		}
		try {
			BikePicEntity entity = getItem(position);
			// A position past the chosen array throws, and the empty catch returns the row with
			// neither label nor image updated, since the label is looked up before the image load.
			if (getCount() > 10) {
				holder.nameView.setText(longLabels[position]);
			} else {
				holder.nameView.setText(labels[position]);
			}
			// The upload server constant is prefixed to the stored relative image path.
			ImageLoader.loadImage(context, AppConstants.TFS_UPLOAD_URL + entity.getImgUrl(), holder.picView);
		} catch (Exception e) {}
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	private class ReviewViewHolder {
		private TextView nameView;
		private ImageView picView;
	}
}
