/*
 * Lists search tips, numbers each row from 1, and colours the first occurrence of the current
 * keyword in each tip name with one shared span. setTipsWithKeyword stores the keyword before
 * refreshing the items, so rows are bound with the keyword that produced them.
 */
package com.melravex.bicycle.view.map.route.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class TipListAdapter extends BaseListAdapter<Tip> {

	
	private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
			Color.rgb(0, 160, 232));
	private String keyword;

	public TipListAdapter(Context context) {
		super(context, null);
	}

	public void setTipsWithKeyword(ArrayList<Tip> tips, String keyword) {
		this.keyword = keyword;
		refreshItems(tips);
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		final TipViewHolder holder;
		// Rows are recycled: the text views are found once, kept in a holder, and stored as the
		// view's tag.
		if (convertView == null) {
			holder = new TipViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tip, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_tip_name);
			holder.positionText = (TextView) convertView.findViewById(R.id.tv_tip_position);
			holder.districtText = (TextView) convertView.findViewById(R.id.tv_tip_district);
			convertView.setTag(holder);
		} else {
			holder = (TipViewHolder) convertView.getTag();
		}
		Tip tip = getItem(position);
		holder.districtText.setText(tip.getDistrict());
		// The displayed number is position + 1, so the first row shows 1.
		holder.positionText.setText(String.valueOf(position+1));
		if (tip.getName().contains(keyword)) {
			SpannableStringBuilder sp = new SpannableStringBuilder(tip.getName()
					.toString());
			// Only the first match is highlighted. For the name "Park Road Park" and the keyword
			// "Park", start is 0 and end is 4.
			int start = tip.getName().indexOf(keyword);
			int end = start + keyword.length();
			sp.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.nameText.setText(sp);
		} else {
			holder.nameText.setText(tip.getName());
		}
		return convertView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	private class TipViewHolder {
		private TextView nameText;
		private TextView positionText;
		private TextView districtText;
	}

}
