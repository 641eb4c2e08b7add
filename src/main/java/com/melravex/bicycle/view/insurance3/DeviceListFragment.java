/*
 * Lets the user pick one device from a list and hands it back to the calling fragment. On load it
 * takes the device list from the activity's device manager and shows it at once, or, when that
 * list is empty, shows a loading message and requests it. The requested list comes back through
 * onDevicesLoaded. Each DeviceInfo becomes a PayDevEty row in the adapter. Tapping a row stores
 * the matching DeviceInfo, confirm returns it through finishWithResult, and back returns null.
 * Registration with EventBus in onLoad is paired with unregistering in onDestroy.
 */
package com.melravex.bicycle.view.insurance3;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.insurance.claims.PayDevEty;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance.adapter.PayDeviceAdapter;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class DeviceListFragment extends BaseFragment {
    private ListView listView;
    private PayDeviceAdapter adapter;
    private View backView;
    private View confirmView;
    private DeviceController presenter;
    /**
     * Stays null until a row is tapped, so confirming without a tap returns null, just as back
     * does.
     */
    private DeviceInfo selectedDevice;
    /**
     * Rows are only ever appended here, never cleared, so each addDevices call adds to what is
     * already listed.
     */
    private ArrayList<PayDevEty> devices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_dev_list, container, false);
    }

    @Override
    public void onLoad() {
        try {
            // Views, listeners and the adapter must exist before loadDevices, because addDevices
            // writes straight into the adapter.
            initViews();
            bindListeners();
            // The device list requested below arrives as an event.
            EventBus.getDefault().register(this);
            loadDevices();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void initViews() {
        backView = getView().findViewById(R.id.tv_devList_back);
        confirmView = getView().findViewById(R.id.tv_devList_confrim);
        listView = (ListView) getView().findViewById(R.id.lv_devList_devs);
        // A transparent selector hides the list's default press highlight; the chosen row is
        // marked with setSelected in the item listener instead.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(DeviceListFragment.this, null,
                        R.anim.slide_out_right);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(DeviceListFragment.this, selectedDevice,
                        R.anim.slide_out_right);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // The position indexes the presenter's list, so it matches the tapped row only
                // while rows were built from that same list in the same order.
                selectedDevice = presenter.getDevices().get(position);
            }
        });
        // The adapter starts with no items; addDevices fills it through refreshItems.
        adapter = new PayDeviceAdapter(getActivity(), null);
        listView.setAdapter(adapter);
    }

    /**
     * 加载设备列表
     */
    private void loadDevices() {
        presenter = activity.getDeviceManager();
        // A null or empty cached list triggers a request, and its answer arrives in
        // onDevicesLoaded; a non-empty list is shown at once.
        if (presenter.getDevices() == null || presenter.getDevices().isEmpty()) {
            activity.showLoading(getResources().getString(R.string.loadingData));
            presenter.requestDevices();
        } else {
            addDevices(presenter.getDevices());
        }
    }

    private void addDevices(ArrayList<DeviceInfo> devices) {
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo deviceInfo = devices.get(i);
            // Each row holds the device id converted with Integer.valueOf, the name and the IMEI;
            // the adapter is refreshed with the whole list after each append.
            this.devices.add(new PayDevEty(Integer.valueOf(deviceInfo.getDevId()), deviceInfo.getName(), deviceInfo.getImei()));
            adapter.refreshItems(this.devices);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so that device list events stop reaching this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so the adapter and toast calls are made on the UI thread. An empty
     * list only shows a toast and leaves the list empty, and any exception is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDevicesLoaded(ArrayList<DeviceInfo> deviceInfos) {
        try {
            if (!deviceInfos.isEmpty()) {
                addDevices(deviceInfos);
            } else {
                ToastUtil.showToast(getActivity(), getResources()
                        .getString(R.string.no_need_to_buy_the_insurance_equipment));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
