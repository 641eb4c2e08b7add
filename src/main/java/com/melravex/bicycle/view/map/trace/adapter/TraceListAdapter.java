/*
 * Adapter that fills each ride-record row with its formatted date, its name, a select icon and an
 * edit icon. Selection and edit state come from two position lists owned by the caller; both are
 * read again each time a row is bound and never changed here. Selected positions are Integers and
 * edited positions are Strings. A click on either icon is passed to the abstract onSelect or
 * onEdit with the row's position, so a subclass decides what happens. A non-empty keyword is
 * treated as a regular expression, and its matches in the title are coloured.
 */
package com.melravex.bicycle.view.map.trace.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.map.trace.TraceList;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.BaseListAdapter;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TraceListAdapter extends BaseListAdapter<TraceList> {
	/**
	 * Used to inflate rows and to load drawables and colours.
	 */
	private Context context7;
	private List<TraceList> traces;
	private ArrayList<Integer> selectedPositions;
	private ArrayList<String> editedPositions;
	/**
	 * A non-empty value is compiled as a regex, so special characters keep their regex meaning,
	 * e.g. "." matches every character.
	 */
	public String keyword = "";
	public boolean highlightEnabled = false;

	public abstract void onSelect(int position);

	public abstract void onEdit(int position);

	/**
	 * 骑行记录列表适配器
	 * 
	 * @param context 显示列表界面的Context
	 * @param datas 展示的数据列表
	 * @param selectedPositions 已经选择的记录下标列表
	 * @param traces_positions 已经编辑过的记录下标列表
	 */
	public TraceListAdapter(Context context, List<TraceList> datas, ArrayList<Integer> selectedPositions,
			ArrayList<String> traces_positions) {
		super(context, datas);
		context7 = context;
		this.traces = datas;
		this.selectedPositions = selectedPositions;
		this.editedPositions = traces_positions;
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		// Inflated rows store a ViewHolder in their tag, so a recycled row skips the view lookups.
		View itemView = convertView;
		ViewHolder textHolder = null;
		if (convertView == null) {
			textHolder = new ViewHolder();
			LayoutInflater myInflater = LayoutInflater.from(context7);
			itemView = myInflater.inflate(R.layout.ft_trace_list_item, parent, false);
			textHolder.timeView = (TextView) itemView.findViewById(R.id.tracesel_item_time);
			textHolder.titleView = (TextView) itemView.findViewById(R.id.tracesel_item_title);
			textHolder.editButton = (ImageView) itemView.findViewById(R.id.tracesel_item_edit);
			textHolder.selectButton = (ImageView) itemView.findViewById(R.id.tracesel_item_select);
			itemView.setTag(textHolder);
		} else {
			textHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows may still be focusable from an earlier edit state, so focus is reset
		// before the row is checked again.
		textHolder.titleView.setFocusable(false);
		textHolder.titleView.setFocusableInTouchMode(false);
		textHolder.timeView.setText(DateUtils.formatMillisWith(traces.get(position).date, DateUtils.DATE_FORMAT));
		textHolder.titleView.setText(traces.get(position).name);
		textHolder.selectButton.setImageResource(R.drawable.trace_select);
		
		if (selectedPositions.size() != 0) {
			for (int i = 0; i < selectedPositions.size(); i++) {
				// The Integer is unboxed, so values are compared, not references.
				if (selectedPositions.get(i) == position) {
					textHolder.selectButton.setImageResource(R.drawable.trace_selected);
				}
			}
		}
		
		if (editedPositions.size() != 0) {
			for (int j = 0; j < editedPositions.size(); j++) {
				// Edited positions are strings, so the row position is turned into text first,
				// e.g. 3 becomes "3".
				if (editedPositions.get(j).equals(position + "")) {
					// A match puts the row in edit state and stops the scan; without a match, the
					// row ends in the normal state.
					textHolder.editButton.setImageDrawable(context7.getResources().getDrawable(R.drawable.ic_brand_sel));
					textHolder.titleView.setFocusable(true);
					textHolder.titleView.setFocusableInTouchMode(true);
					textHolder.titleView.requestFocus();
					break;
				} else {
					textHolder.editButton.setImageDrawable(context7.getResources().getDrawable(R.drawable.trace_edit));
					textHolder.titleView.setFocusable(false);
					textHolder.titleView.setFocusableInTouchMode(false);
				}
			}
		}
		if (!keyword.equals("")) {
			SpannableStringBuilder titletext = highlightText(textHolder.titleView.getText().toString(), keyword);
			textHolder.titleView.setText(titletext);
		}
		if (highlightEnabled) {
			SpannableStringBuilder titletext = highlightText(textHolder.titleView.getText().toString(), "");
			textHolder.titleView.setText(titletext);
		}
		textHolder.editButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("qwer", hasFocus + "");
			}
		});
		// A new listener is made on every bind and captures the current position, so a recycled
		// row reports the row it now shows.
		textHolder.editButton.setOnClickListener(new ItemClickListener(textHolder, position, 0, itemView));
		textHolder.selectButton.setOnClickListener(new ItemClickListener(textHolder, position, 1, itemView));
		return itemView;
	}

	private class ViewHolder {
		private TextView timeView;
		private TextView titleView;
		private ImageView editButton;
		private ImageView selectButton;
	}

	/** 处理子控件点击事件监听器 */
	private class ItemClickListener implements View.OnClickListener {
		private int position; // 数据下标
		/**
		 * 0 calls onEdit and 1 calls onSelect; any other value does nothing.
		 */
		private int action; // 控件操作类型 0-编辑/1-选择
		private ViewHolder holder;
		private EditText editText;

		public ItemClickListener(ViewHolder holder, int position, int action, View convertView) {
			this.position = position;
			this.action = action;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			switch (action) {
			case 0:
				onEdit(position); // 编辑
				break;
			case 1:
				onSelect(position); // 选择
				break;
			}
		}
	}

	@Override
	protected long getItemIdAt(int position) {
		// Ids equal positions, so a row's id changes when the list order changes.
		return position;
	}

	/**
	 * Every regex match in the text gets a colour span over its characters. An invalid pattern is
	 * reported and the text comes back without spans.
	 */
	public SpannableStringBuilder highlightText(String text, String keyword) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		try {
			Pattern p = Pattern.compile(keyword);
			Matcher m = p.matcher(text);
			while (m.find()) {
				builder.setSpan(
						new ForegroundColorSpan(context7.getResources().getColor(R.color.trace_list_etcolor)),
						m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		return builder;
	}
}
