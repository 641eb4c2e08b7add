/*
 * Shows each string as a row with a left and a right text, split at the first colon, reusing
 * inflated rows through NoticeViewHolder; item ids are the positions.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class NoticeTextAdapter extends BaseListAdapter<String> {

	public NoticeTextAdapter(Context context, ArrayList<String> items) {
		super(context, items);
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		View resultView = convertView;
		if (convertView == null) {
			holder = new NoticeViewHolder();
			resultView = LayoutInflater.from(context).inflate(R.layout.item_noti_text, parent, false);
			holder.leftText = (TextView) resultView.findViewById(R.id.tv_notice_tv1);
			holder.rightText = (TextView) resultView.findViewById(R.id.tv_notice_tv2);
			resultView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) resultView.getTag();
		}
		// Items must be non-null, since split is called on them directly.
		String textA = getItem(position);
		// Each item has the form "left:right". Text without a colon leaves the right part
		// empty, and any further colons stay in the right part.
		String[] detailText = textA.split(":", 2);
		holder.leftText.setText(detailText[0]);
		// Setting the empty string, rather than skipping the call, clears any right text a
		// recycled row still holds.
		holder.rightText.setText(detailText.length > 1 ? detailText[1] : "");
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	private class NoticeViewHolder {
		private TextView leftText;
		private TextView rightText;
	}
}
