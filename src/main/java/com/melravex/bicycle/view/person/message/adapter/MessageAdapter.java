/*
 * Shows messages as rows of HTML-rendered content and a formatted timestamp, reusing recycled rows
 * through a holder kept in the view tag.
 */
package com.melravex.bicycle.view.person.message.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.message.Message;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class MessageAdapter extends BaseListAdapter<Message> {
	
	
	private class MessageViewHolder {
		private TextView contentView;
		private TextView dateView;
	}

	public MessageAdapter(Context context,ArrayList<Message> items) {
		super(context, items);
	}

	@Override
	protected View getViewAt(int pos, View convertView, ViewGroup parent) {
		View view = null;
		MessageViewHolder holder = null;
		if (convertView == null) {
			holder = new MessageViewHolder();
			// Inflating against the parent without attaching applies the item layout's own layout
			// parameters while the list still adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.item_message, parent,false);
			holder.contentView = (TextView) view.findViewById(R.id.mes_item_content);
			holder.dateView = (TextView) view.findViewById(R.id.mes_item_date);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (MessageViewHolder) view.getTag();
		}
		Message message = getItem(pos);
		// The content is parsed as HTML, so markup in a message is rendered as formatting rather
		// than shown as literal tags.
		holder.contentView.setText(Html.fromHtml(message.getContent()));
		// The creation time in millis goes through formatMillis with the DATE_SECOND_FORMAT
		// pattern.
		holder.dateView.setText(DateUtils.formatMillis(DateUtils.DATE_SECOND_FORMAT, message.getCreateTime()));
		return view;
	}

	@Override
	protected long getItemIdAt(int pos) {
		// The position doubles as the item id.
		return (long) pos;
	}

}
