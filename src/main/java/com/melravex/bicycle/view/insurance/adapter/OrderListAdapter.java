/*
 * Builds each row of an insurance order list: a fixed product name, the device, a status text with
 * an icon above it, and, for most statuses, the validity period. getViewAt reuses rows through
 * OrderViewHolder. It then maps the order's numeric status, plus the financed flag for statuses 0
 * and 1, onto a string resource, a drawable and whether the date line shows.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.OrderListEntity;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.HtmlUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class OrderListAdapter extends BaseListAdapter<OrderListEntity> {


	public OrderListAdapter(Context context, ArrayList<OrderListEntity> items) {
		super(context, items);
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		OrderViewHolder holder;
		if (convertView == null) {
			holder = new OrderViewHolder();
			resultView = LayoutInflater.from(context).inflate(R.layout.item_orderlist, parent, false);
			holder.nameView = (TextView) resultView.findViewById(R.id.tv_orderList_name);
			holder.numberView = (TextView) resultView.findViewById(R.id.tv_orderList_number);
			holder.stateView = (TextView) resultView.findViewById(R.id.tv_orderList_state);
			holder.validityView = (TextView) resultView.findViewById(R.id.tv_orderList_validityPeriod);
			resultView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		OrderListEntity entity = getItem(position);
		holder.nameView.setText(context.getResources().getString(R.string.repair_insurance));
		// TextUtils.isEmpty covers both null and the empty string, so an unnamed device is
		// labelled by its IMEI.
		String deviceName = TextUtils.isEmpty(entity.getDeviceName()) ? entity.getDeviceImei() : entity.getDeviceName();
		holder.numberView.setText("设备：" + deviceName);

		// 根据返回的状态值设定订单状态，以及资源路径
		int stateUI = R.string.order_ongoing;
		int iconPath = R.drawable.ic_order_purchase_ongoing;
		// These ongoing defaults remain for status 0 or 1 when not financed and for any unknown
		// status, and in those cases the date line is hidden.
		boolean showDate = true;
		int status = entity.getStatus();
		switch (status) {
			case 0:
			case 1:
				// Only financed == 1 counts as complete here; status 1 with financed 0 shows the
				// ongoing text and icon with no date.
				int financed = entity.getFinanced();
				if (financed == 1) {
					stateUI = R.string.order_complete;
					iconPath = R.drawable.ic_order_purchase_complete;
				} else {
					showDate = false;
				}
				break;
			case 2:
				showDate = true;
				stateUI = R.string.order_expire;
				iconPath = R.drawable.ic_order_claim_over;
				break;
			case 3:
				showDate = true;
				stateUI = R.string.order_claim_audit;
				iconPath = R.drawable.ic_order_claim_audit;
				break;
			case 4:
				showDate = true;
				stateUI = R.string.order_claim_reject;
				iconPath = R.drawable.ic_order_claim_reject;
				break;
			case 5:
				showDate = true;
				stateUI = R.string.order_claim_complete;
				iconPath = R.drawable.ic_order_claim_complete;
				break;
			// Statuses 6 and 7 look exactly like a financed status 0 or 1.
			case 6:
			case 7:
				showDate = true;
				stateUI = R.string.order_complete;
				iconPath = R.drawable.ic_order_purchase_complete;
				break;
			default:
				showDate = false;
				break;
		}
		// The start and end dates are joined with carriage returns around the dash. For example,
		// a row could read "2020/01/01\r-\r2021/01/01".
		if (showDate) {
			// Visibility is set in both branches because a recycled row may come from an order
			// with the other setting.
			holder.validityView.setVisibility(View.VISIBLE);
			String time = DateUtils.formatMillis("yyyy/MM/dd", entity.getStartTime()) +
					"\r-\r" +
					DateUtils.formatMillis("yyyy/MM/dd", entity.getEndTime());
			holder.validityView.setText("有效期：" + HtmlUtils.toHalfWidth(time));
		} else {
			holder.validityView.setVisibility(View.GONE);
		}
		holder.stateView.setText(stateUI);
		// Unlike setCompoundDrawablesWithIntrinsicBounds, setCompoundDrawables draws with the
		// drawable's current bounds, so the drawable returned here needs bounds set to appear.
		holder.stateView.setCompoundDrawables(null, ImageLoader.getDrawable(getContext(), iconPath), null, null);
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
	private class OrderViewHolder {
		private TextView nameView;
		private TextView numberView;
		private TextView validityView;
		private TextView stateView;
	}
}
