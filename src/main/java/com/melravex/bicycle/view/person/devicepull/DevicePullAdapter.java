/*
 * Adapter for the device drop-down list. Each row shows a 1-based label, such as "设备1" for
 * position 0, and the device name, falling back to its IMEI when the name is empty. The row whose
 * position equals the index given at construction is marked selected, and rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.melravex.bicycle.view.person.devicepull;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.view.BaseListAdapter;

import java.util.ArrayList;

//下拉设备列表适配器
public class DevicePullAdapter extends BaseListAdapter<DeviceInfo>{
	/***下拉控件的上下文*/
	private Context context;
	private int selectedIndex;
	


	public DevicePullAdapter(Context context,
			ArrayList<DeviceInfo> mDatas, int selectedIndex) {
		super(context, mDatas);
		this.context = context;
		this.selectedIndex=selectedIndex;
	}

	@Override
	protected View getViewAt(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if(view==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.item_device_pull, arg2, false);
			holder.indexText=(TextView) view.findViewById(R.id.tv_devicePull_index);
			holder.nameText=(TextView) view.findViewById(R.id.tv_devicePull_name);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		holder.indexText.setText("设备"+(position+1));
		String devName=getItem(position).getName();
		if(TextUtils.isEmpty(devName)){
			devName=getItem(position).getImei();
		}
		holder.nameText.setText(devName);
		// The selected state is set in both branches because a recycled view can still carry
		// another row's selected flag.
		if(this.selectedIndex==position){
			view.setSelected(true);
		}else{
			view.setSelected(false);
		}
		return view;
	}

	@Override
	protected long getItemIdAt(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}
	/***条目控件缓存*/
	private class ViewHolder{
		//设备序号
		private TextView indexText;
		//设备名称
		private TextView nameText;
	}

}
