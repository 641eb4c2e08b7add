/*
 * Builds each row of a policy list from a PolicyListEty: validity dates, policy number, a product
 * name chosen by type, and a status label coloured by status. Rows are reused through
 * PolicyViewHolder, so each bind overwrites the texts it sets.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.PolicyListEty;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class PolicyListAdapter extends BaseListAdapter<PolicyListEty> {

	public PolicyListAdapter(Context context, ArrayList<PolicyListEty> items) {
		super(context, items);
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		PolicyViewHolder holder;
		if (convertView == null) {
			holder = new PolicyViewHolder();
			resultView = LayoutInflater.from(context).inflate(R.layout.item_policy, parent, false);
			holder.nameView = (TextView) resultView.findViewById(R.id.tv_policy_name);
			holder.dateView = (TextView) resultView.findViewById(R.id.tv_policy_date);
			holder.policyNoView = (TextView) resultView.findViewById(R.id.tv_policy_policyNO);
			holder.statusView = (TextView) resultView.findViewById(R.id.tv_policy_status);
			resultView.setTag(holder);
		} else {
			holder = (PolicyViewHolder) convertView.getTag();
		}

		PolicyListEty entity = getItem(position);
		// Both ends use yyyy/MM/dd and are joined by a plain dash, giving a line of the form
		// 有效期：yyyy/MM/dd-yyyy/MM/dd.
		String startTime = DateUtils.formatMillis("yyyy/MM/dd", entity.getStartTime());
		String endTime = DateUtils.formatMillis("yyyy/MM/dd", entity.getEndTime());
		holder.dateView.setText("有效期：" + startTime + "-" + endTime);
		holder.policyNoView.setText("保单号：" + entity.getPolicyNO());

		// Type 0 is the only type with a product name; every other type shows the unknown string.
		if (entity.getType() == 0) {
			holder.nameView.setText(context.getResources().getString(R.string.repair_insurance));
		} else {
			holder.nameView.setText(context.getResources().getString(R.string.unknown));
		}

		// Statuses 1, 2 and 3 set both text and colour (green, pressed grey, white); any other
		// value changes neither, so the label keeps what the view already held.
		switch (entity.getPlcStatus()) {
			case 1:
				holder.statusView.setText(context.getResources().getString(R.string.policy_status_takeEffect));
				holder.statusView.setTextColor(context.getResources().getColor(R.color.green));
				break;
			case 2:
				holder.statusView.setText(context.getResources().getString(R.string.policy_status_invalid));
				holder.statusView.setTextColor(context.getResources().getColor(R.color.gray_pressed));
				break;
			case 3:
				holder.statusView.setText(context.getResources().getString(R.string.policy_status_complete));
				holder.statusView.setTextColor(context.getResources().getColor(R.color.white));
				break;
			default:
				break;
		}
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	/**
	 * ViewHolder存在的意义是提升性能.
	 *
	 * ListView每加载一个item就会生成一个View，这会造成性能问题，因为每次View的findViewById()都是很耗性能的
	 * 使用ViewHolder缓存加载的这些view（ListView里每个item中的view），继而提供性能。
	 * */
	private class PolicyViewHolder {
		private TextView nameView;
		private TextView dateView;
		private TextView policyNoView;
		private TextView statusView;
	}
}
