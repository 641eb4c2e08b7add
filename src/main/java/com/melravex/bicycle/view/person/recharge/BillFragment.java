/*
 * Shows the user's balance and consumption list and opens the device recharge screen. onLoad binds
 * the views, wires the recharge button and calls loadBill. loadBill shows the cached balance from
 * preferences, requests the consume list with a loading dialog and, when a current device exists,
 * quietly queries its owe status. Each reply comes back to onTaskEvent under the type string given
 * to its TaskEntity: "findConsume" refreshes the cached balance and fills the list, and the two
 * owe types set rechargeType and deviceOweChecked. The recharge button opens
 * DeviceRechargeFragment at once when there is no device or the status is known; otherwise it
 * calls checkOweAndPay, whose reply opens the screen.
 */
package com.melravex.bicycle.view.person.recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.bill.BillListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.bill.adapter.BillListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费明细
 */
public class BillFragment extends BaseFragment {
    private MainActivity mainActivity;
    private ListView consumeListView;
    private TextView rechargeButton;
    private TextView balanceText;
    private ImageView backButton;
    /**
     * Balance read from preferences when the screen loads, kept to tell whether the server value
     * differs.
     */
    private float balance;
    private BillListBean billBean;
    private List<BillListBean.Consume> consumes;
    /**
     * 0 by default, 1 when an owe reply carries errorCode "020013"; sent to the recharge screen as
     * "recharge_type".
     */
    private int rechargeType = 0;
    /**
     * -1 when there is no device manager or current device; every check here treats a value of 0
     * or less as "no device".
     */
    private int deviceId;
    /**
     * Set true only when an owe reply with a non-empty result arrives, and never reset in this
     * class, so later taps skip the query.
     */
    protected boolean deviceOweChecked;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; onLoad binds the views later through getView().
        return inflater.inflate(R.layout.ft_bill, container, false);
    }

    /**
     * Must run before the listeners and loadBill, which dereference these fields.
     */
    private void bindViews(View rootView) {
        consumeListView = rootView.findViewById(R.id.bill_listview);
        rechargeButton = rootView.findViewById(R.id.bill_recharge);
        balanceText = rootView.findViewById(R.id.bill_value);
        backButton = rootView.findViewById(R.id.iv_bill_back);

        setBackListener();
    }

    private void loadBill() {
        // The "balance" key is rewritten in onTaskEvent, so this shows the last balance the server
        // returned until the new reply arrives.
        balance = PrefUtil.getFloat(mainActivity, "balance");
        if (balance == 0){
            balanceText.setText("0.0元");
        } else {
            // Float concatenation, e.g. 12.5f shows as "12.5元".
            balanceText.setText(balance + "元");
        }

        String url = AppConstants.SERVER_URL + "/app/user/findConsumeListV1.do";
        // The type "findConsume" is the key that routes the reply to its case in onTaskEvent.
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, "findConsume");
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, mainActivity.getString(R.string.onLoading));
        // Runs alongside the list request, without a dialog, so the status is often known before
        // the user taps recharge.
        if (deviceId > 0) { // 需要查询欠费状态
            queryOweFee();
        }
    }

    @Override
    public void onLoad() {
        // Set before getDeviceId, which reads mainActivity.
        mainActivity = (MainActivity) getActivity();
        deviceId = getDeviceId();
        bindViews(getView());
        // A fresh list on each load, so the adapter starts empty.
        consumes = new ArrayList<>();

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When offline only a toast is shown and nothing opens.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // 有设备时先确定欠费状态，再打开充值界面
                    if (deviceId <= 0) {
                        openRechargeScreen();
                    } else {
                        if (deviceOweChecked) {
                            openRechargeScreen(); // 欠费状态已查询，直接翻页
                        } else {
                            checkOweAndPay(); // 欠费状态未查询，需要先查询再翻页
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT)
                            .show();
                }
            }


        });

        loadBill();
    }

    /**
     * Returns -1 if either the manager or its current device is null, otherwise the device id.
     */
    private int getDeviceId() {
        if (mainActivity.getDeviceManager() == null || mainActivity.getDeviceManager().getCurrentDevice() == null) {
            return -1;
        }

        return mainActivity.getDeviceManager().getCurrentDevice().getDevId();
    }

    // 不显示加载框，查询设备欠费状态
    private void queryOweFee() {
        if (deviceId <= 0) {
            return;
        }
        String url = AppConstants.SERVER_URL + "/app/user/checkDeviceOweFee/" + deviceId + ".do";
        // Uses loadTask with no dialog; the "getDevicesAccount" reply only records the status.
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, "getDevicesAccount");
        entity.setHttpType(1);
        loadTask(entity);
    }

    /**
     * 先查询设备欠费状态,然后再打开充值界面
     * 欠费查询地址：/app/user/checkDeviceOweFee/{devId}.do
     */
    protected void checkOweAndPay() {
        if (deviceId <= 0) {
            return;
        }
        String url = AppConstants.SERVER_URL + "/app/user/checkDeviceOweFee/" + deviceId + ".do";
        // A separate type, so the reply also opens the recharge screen; this request shows a
        // loading dialog.
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, "getDevicesAccountAndGo2PayFt");
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String type, TaskEntity entity) {
        // Any exception while parsing shows the load-error toast and is reported.
        try {
            String result = entity.getResult();
            switch (type) {
                case "findConsume":
                    // On failure ResultUtil gets the error text to show, and the list is left as
                    // it is.
                    if (ResultUtil.isSuccess(mainActivity, result, getResources().getString(R.string.loadError))) {
                        billBean = JsonUtils.fromJsonClass(result, BillListBean.class);
                        // The balance is cached before the empty check, but the on-screen text
                        // changes only when there are consumes.
                        PrefUtil.putFloat(mainActivity, "balance", billBean.result.balance);
                        if (billBean.result.consumes == null || billBean.result.consumes.size() == 0) {
                            ToastUtil.showToast(mainActivity, "您还没有进行过消费哦");
                            return;
                        } else {
                            // Compares with the value from preferences, e.g. cached 10.0 and
                            // server 12.5 set the text to "12.5元".
                            if (balance != billBean.result.balance) {
                                balanceText.setText(billBean.result.balance + "元");
                            }
                        }
                    } else {
                        return;
                    }

                    // The items are appended to consumes and a new adapter is set on each reply.
                    consumes.addAll(billBean.result.consumes);
                    BillListAdapter adapter = new BillListAdapter(mainActivity, consumes);
                    consumeListView.setAdapter(adapter);
                    break;
                case "getDevicesAccount": // 查询设备欠费状态
                    // An empty result leaves deviceOweChecked false, so the next tap queries
                    // again.
                    if (!TextUtils.isEmpty(result)) {
                        deviceOweChecked = true;
                        // The same value as DeviceRechargeManager.NOT_ACTIVATED_CODE; any other
                        // code, success included, gives rechargeType 0.
                        if ("020013".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                            rechargeType = 1;
                        } else {
                            rechargeType = 0;
                        }
                    }
                    break;
                case "getDevicesAccountAndGo2PayFt": // 查询设备欠费状态后跳转充值界面
                    // With an empty result the screen does not open and the flag stays false.
                    if (!TextUtils.isEmpty(result)) {
                        deviceOweChecked = true;
                        if ("020013".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                            rechargeType = 1;
                        } else {
                            rechargeType = 0;
                        }
                        openRechargeScreen();
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast(mainActivity, getResources().getString(R.string.loadError));
            CrashReporter.reportException(e);
        }

    }

    // 跳转充值界面
    private void openRechargeScreen() {
        Bundle rechargeData = new Bundle();
        rechargeData.putInt("recharge_type", rechargeType);
        // deviceId may be -1 here when no device is current.
        rechargeData.putInt("devices_id", deviceId);
        openFragment(DeviceRechargeFragment.class.getName(), rechargeData, false, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back hands this fragment to switchFragment with a slide-out animation.
                mainActivity.switchFragment(BillFragment.this, null, R.anim.slide_out_right);
            }
        });
    }

}
