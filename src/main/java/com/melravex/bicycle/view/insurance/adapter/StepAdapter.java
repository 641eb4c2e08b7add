/*
 * Renders a row of claim steps, each with a title and icon, a state badge and connector lines to
 * its neighbours, and hands title clicks to the abstract onStepClick. A step's own state picks the
 * badge text and background and which connectors are selected. A step in state 3 also looks at the
 * next step. The notStarted flag replaces only the badge text, and selectedIndex marks which title
 * is selected.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public abstract class StepAdapter extends BaseListAdapter<StepEntity> {

	private boolean notStarted; // 用于标识当前理赔步骤是否未开始
	private int selectedIndex;

	public StepAdapter(Context context, ArrayList<StepEntity> items, boolean notStarted, int selectedIndex) {
		super(context, items);
		this.notStarted = notStarted;
		this.selectedIndex = selectedIndex;
	}

	@Override
	protected View getViewAt(final int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		StepViewHolder holder;
		if (convertView == null) {
			holder = new StepViewHolder();
			resultView = LayoutInflater.from(context).inflate(R.layout.item_step, parent, false);
			holder.textView = (TextView) resultView.findViewById(R.id.step_text);
			holder.stateView = (TextView) resultView.findViewById(R.id.step_state);
			holder.leftLine = resultView.findViewById(R.id.step_left_line);
			holder.rightLine = resultView.findViewById(R.id.step_right_line);
			resultView.setTag(holder);
		} else {
			holder = (StepViewHolder) convertView.getTag();
		}
		// Both connectors are made visible first because recycled rows may have one hidden; then
		// the first step loses its left line, the last its right, and a one-step list both.
		holder.leftLine.setVisibility(View.VISIBLE);
		holder.rightLine.setVisibility(View.VISIBLE);
		if (position == 0) {
			holder.leftLine.setVisibility(View.GONE);
		}
		if (position == arrayItems.size() - 1) {
			holder.rightLine.setVisibility(View.GONE);
		}
		// These not-started defaults stay for state 0 and any state not listed below.
		int stateResId = R.string.step_not_start;
		int iconPath = R.drawable.step_not_start;
		boolean stateLeft = false;
		boolean stateRight = false;
		StepEntity entity = getItem(position);
		holder.textView.setCompoundDrawables(null, ImageLoader.getDrawable(context, entity.getRaw_id()), null, null);
		holder.textView.setText(entity.getText());
		switch (entity.getState()) {
			case 1:
				stateResId = R.string.step_ongoing;
				iconPath = R.drawable.step_ongoing;
				stateLeft = true;
				break;
			case 2:
				stateResId = R.string.step_complete;
				iconPath = R.drawable.step_complete;
				stateLeft = true;
				stateRight = true;
				break;
			case 3:
				stateResId = R.string.step_reject;
				iconPath = R.drawable.step_reject;
				// A rejected step selects its right connector only when a later step exists with a
				// state above 0: with states 3, 1, step 0 selects both connectors, while a
				// rejected last step selects only its left one.
				if (arrayItems.size() - 1 > position &&
						arrayItems.get(position + 1).getState() > 0) {
					stateLeft = true;
					stateRight = true;
				} else {
					stateLeft = true;
				}
				break;
			case 4:
				stateResId = R.string.step_examine;
				iconPath = R.drawable.step_ongoing;
				stateLeft = true;
				stateRight = true;
				break;
		}
		// The badge background still follows the step's state; only its text is forced to
		// not-started.
		if (notStarted) {
			holder.stateView.setText(context.getResources().getString(R.string.step_not_start));
		} else {
			holder.stateView.setText(context.getResources().getString(stateResId));
		}
		holder.stateView.setBackgroundResource(iconPath);
		holder.leftLine.setSelected(stateLeft);
		holder.rightLine.setSelected(stateRight);
		// Only the title at selectedIndex is selected; an index outside the list selects none.
		holder.textView.setSelected(selectedIndex == position);
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onStepClick(position);
			}
		});
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	public abstract void onStepClick(int position);

	private class StepViewHolder {
		private TextView textView;
		private TextView stateView;
		private View leftLine;
		private View rightLine;
	}
}
