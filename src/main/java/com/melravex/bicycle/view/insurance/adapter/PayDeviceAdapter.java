/*
 * Lists devices for a claim payment as rows showing each device's name and IMEI, reusing inflated
 * rows through PayDeviceViewHolder; item ids are simply the positions.
 */
package com.melravex.bicycle.view.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.claims.PayDevEty;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

public class PayDeviceAdapter extends BaseListAdapter<PayDevEty> {

	public PayDeviceAdapter(Context context, ArrayList<PayDevEty> items) {
		super(context, items);
	}

	@Override
	protected View getViewAt(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		PayDeviceViewHolder holder;
		if (convertView == null) {
			holder = new PayDeviceViewHolder();
			// Passing the parent with attachToRoot false gives the row the list's layout
			// parameters while leaving the list to attach the returned view itself.
			resultView = LayoutInflater.from(getContext()).inflate(R.layout.item_policy_dev, parent, false);
			holder.deviceNameView = (TextView) resultView.findViewById(R.id.tv_devList_devName);
			holder.imeiView = (TextView) resultView.findViewById(R.id.tv_devList_devImei);
			resultView.setTag(holder);
		} else {
			holder = (PayDeviceViewHolder) convertView.getTag();
		}
		PayDevEty entity = getItem(position);
		// Both texts are set on every bind so a recycled row never keeps the previous device's
		// values.
		holder.deviceNameView.setText(entity.getDeviceName());
		holder.imeiView.setText(entity.getDeviceImei());
		return resultView;
	}

	@Override
	protected long getItemIdAt(int position) {
		return position;
	}

	private class PayDeviceViewHolder {
		private TextView deviceNameView;
		private TextView imeiView;
	}
}
