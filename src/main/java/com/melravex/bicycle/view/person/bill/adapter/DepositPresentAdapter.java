/*
 * Shows each recharge amount from the regulation list as one cell in yuan. The selectable flag,
 * fixed at construction, decides each cell's selected state on every bind.
 */
package com.melravex.bicycle.view.person.bill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.bill.DepositPresentRegulationListBean;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

/**
 * 充值金额表格：每格一个金额。Amounts that are not selectable (a fixed amount, as the payment
 * page's device offer) are all shown as the chosen one.
 */
public class DepositPresentAdapter extends BaseListAdapter<DepositPresentRegulationListBean.ResultBean> {

	private boolean selectable;

	public DepositPresentAdapter(Context context, ArrayList<DepositPresentRegulationListBean.ResultBean> items, boolean selectable) {
		super(context, items);
		this.selectable = selectable;
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		// No holder is kept, so the amount view is looked up on every bind, whether the row is
		// recycled or not.
		if (resultView == null) {
			resultView = LayoutInflater.from(getContext()).inflate(R.layout.a2_item_deposit, parent, false);
		}
		TextView amountView = (TextView) resultView.findViewById(R.id.tv_depositItem_amount);
		// The #0.## pattern drops unneeded decimals, so 50.0 shows as 50元 and 9.9 as 9.9元.
		amountView.setText(DistanceFormatter.formatWithPattern(getItem(position).getAmount(), "#0.##") + "元");
		// When selectable is true, each bind clears the selected state, so a recycled cell never
		// carries the highlight of another amount.
		amountView.setSelected(!selectable);
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}
}
