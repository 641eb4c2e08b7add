/*
 * Lists plain strings, one TextView per row, recycling rows through a holder stored in the view
 * tag.
 */
package com.melravex.bicycle.view.person.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class MessagePopAdapter extends BaseListAdapter<String> {

	/**
	 * Holds the same context and list objects that were passed to super. getViewAt reads rows from
	 * this list, so later changes to the caller's list show up here.
	 */
	private Context context;
	private ArrayList<String> items;

	private class MessagePopViewHolder {
		private TextView textView;
	}

	public MessagePopAdapter(Context context, ArrayList<String> items) {
		super(context, items);
		this.context = context;
		this.items = items;
	}

	@Override
	protected View getViewAt(int pos, View convertView, ViewGroup parent) {
		View view = null;
		MessagePopViewHolder holder = null;
		if (convertView == null) {
			holder = new MessagePopViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_message_pop, parent, false);
			holder.textView = (TextView) view
					.findViewById(R.id.item_mes_pop_tv);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MessagePopViewHolder) view.getTag();
		}
		// Each row's text comes straight from the list entry at pos.
		holder.textView.setText(items.get(pos).toString());
		return view;
	}

	@Override
	protected long getItemIdAt(int pos) {
		return (long) pos;
	}

}
