/*
 * Binds each consumption record to a list row that shows its detail text, its minute-precision
 * time and its fee in yuan. Row views are reused through a holder kept in each view's tag.
 */
package com.melravex.bicycle.view.person.bill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.bill.BillListBean;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.List;

/**
 * 消费明细列表：每条消费的说明、时间和金额
 */
public class BillListAdapter extends BaseListAdapter<BillListBean.Consume> {

	public BillListAdapter(Context context, List<BillListBean.Consume> items) {
		super(context, items);
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		BillViewHolder holder;
		// A fresh row is inflated and its three text views are looked up once; recycled rows get
		// them back from the tag and skip findViewById.
		if (convertView == null) {
			holder = new BillViewHolder();
			resultView = LayoutInflater.from(getContext()).inflate(R.layout.a2_item_bill, parent, false);
			holder.detailView = (TextView) resultView.findViewById(R.id.tv_billItem_detail);
			holder.timeView = (TextView) resultView.findViewById(R.id.tv_billItem_time);
			holder.feeView = (TextView) resultView.findViewById(R.id.tv_billItem_fee);
			resultView.setTag(holder);
		} else {
			holder = (BillViewHolder) convertView.getTag();
		}
		BillListBean.Consume consume = getItem(position);
		holder.detailView.setText(consume.detail);
		holder.timeView.setText(DateUtils.formatMillis(consume.createTime, DateUtils.DATE_MINUTE_FORMAT));
		// The #0.00 pattern keeps two decimals, so a fee of 3.5 shows as 3.50元.
		holder.feeView.setText(DistanceFormatter.formatWithPattern(consume.fee, "#0.00") + "元");
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		// Ids are positions, so they identify a row only until the list changes.
		return position;
	}

	private class BillViewHolder {
		private TextView detailView;
		private TextView timeView;
		private TextView feeView;
	}
}
