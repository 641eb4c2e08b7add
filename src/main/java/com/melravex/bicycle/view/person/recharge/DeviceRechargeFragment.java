/*
 * Works out what the chosen device owes and lets the user pay it through Alipay or WeChat. onLoad
 * resolves the device id, then checkOwe asks the server. A not-activated answer leads to
 * queryOffer for the prepay package price; otherwise a negative result is shown as the amount
 * owed. Tapping pay sends a prepay request for the selected method, and its answer goes either to
 * WeChat or onto alipayWorker. Both routes end in handlePayResult, WeChat through WxResultReceiver
 * and Alipay through resultHandler, and a success closes the page with true.
 */
package com.melravex.bicycle.view.person.recharge;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.OfferInfo;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.bill.pay.AlipayUtils;
import com.melravex.bicycle.view.person.dialog.LoopWorker;
import com.melravex.bicycle.wxapi.WxPayHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.MessageFormat;

/**
 * 设备充值：当前设备需要缴的费用（未激活时为预充值套餐价，已激活时为所欠流量费），用支付宝或微信支付。
 * Opened from the bill and flow task pages after the owe check; their recharge_type (1 not
 * activated) and devices_id are used when given, otherwise the owe state of the current device is
 * asked here.
 */
@SuppressLint("HandlerLeak")
public class DeviceRechargeFragment extends BaseFragment {
    /**
     * onTaskEvent tells the three server answers apart by these task types.
     */
    private static final String OWE_TYPE = "checkOwe";
    private static final String OFFER_TYPE = "queryOffer";
    private static final String PAY_TYPE = "pay";

    private MainActivity mainActivity;
    private TextView deviceText, stateText, amountText, payButton;
    private RadioGroup methodGroup;
    private IWXAPI wxApi;
    private LoopWorker alipayWorker;
    private WxResultReceiver wxResultReceiver;
    private int deviceId;
    /**
     * Starts at -1 until known, may be taken from the arguments, and is then overwritten by the
     * owe check: 1 for not activated, 0 for activated.
     */
    private int rechargeType = -1;
    private int payType; // 0:支付宝支付， 1:微信支付

    /**
     * A no-argument Handler uses the looper of the thread that constructs the fragment, so codes
     * posted from the Alipay worker are handled there, with msg.what as the code.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            handlePayResult(msg.what);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.j5_device_recharge, container, false);
    }

    @Override
    public void onLoad() {
        mainActivity = (MainActivity) getActivity();
        View view = getView();
        deviceText = view.findViewById(R.id.tv_j5Recharge_device);
        stateText = view.findViewById(R.id.tv_j5Recharge_state);
        amountText = view.findViewById(R.id.tv_j5Recharge_amount);
        payButton = view.findViewById(R.id.tv_j5Recharge_pay);
        methodGroup = view.findViewById(R.id.rg_j5Recharge_methods);
        // Alipay is the default; startPay checks only whether the WeChat button is chosen.
        methodGroup.check(R.id.rb_j5Recharge_alipay);
        view.findViewById(R.id.tv_j5Recharge_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(DeviceRechargeFragment.this, null, R.anim.slide_out_right);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });

        wxApi = WXAPIFactory.createWXAPI(mainActivity, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Reads out_trade_no, productName, productDetail and fee from the order JSON of the prepay
        // answer; any exception on the way is reported as code -1.
        alipayWorker = new LoopWorker() {
            @Override
            public void process(Object data) {
                try {
                    String order = data.toString();
                    String payResult = AlipayUtils.pay(mainActivity, JsonUtils.getJsonString(order, "out_trade_no"),
                            JsonUtils.getJsonString(order, "productName"), JsonUtils.getJsonString(order, "productDetail"),
                            (float) JsonUtils.getJsonDouble(order, "fee"), AlipayUtils.PRE_NOTIFY_V1_URL);
                    // The mapped code is posted through resultHandler so the worker never touches
                    // views itself.
                    AlipayUtils.handlePayResult(mainActivity, resultHandler, payResult);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                    resultHandler.sendEmptyMessage(-1);
                }
            }
        };
        wxResultReceiver = new WxResultReceiver();
        // The WeChat payment result arrives as this broadcast, with errCode in its extras.
        IntentFilter filter = new IntentFilter("com.bicycle.action_wxpay_result");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out; older
        // versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainActivity.registerReceiver(wxResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mainActivity.registerReceiver(wxResultReceiver, filter);
        }

        DeviceInfo device = mainActivity.getDeviceManager().getCurrentDevice();
        Bundle args = getArguments();
        // A positive devices_id argument wins, then the current device, then -1; for example, an
        // argument of 0 with current device 42 gives 42.
        deviceId = args != null && args.getInt("devices_id") > 0 ? args.getInt("devices_id")
                : device != null ? device.getDevId() : -1;
        // Without a device no request is sent; the receiver registered above is still released in
        // onDestroy.
        if (deviceId <= 0) {
            stateText.setText("您还没有绑定设备");
            return;
        }
        DeviceInfo shown = mainActivity.getDeviceManager().getDeviceById(deviceId);
        // A device missing from the manager shows an empty label but is still checked.
        deviceText.setText(shown == null ? "" : "设备：" + shown.getName() + "（" + shown.getImei() + "）");
        // containsKey is needed because 0 is a valid recharge_type, so getInt's default of 0
        // cannot mark a missing argument.
        if (args != null && args.containsKey("recharge_type")) {
            rechargeType = args.getInt("recharge_type");
        }
        checkOwe();
    }

    // 查询设备欠费状态：020013 未激活，否则 result 为负数时是所欠金额
    private void checkOwe() {
        String url = AppConstants.SERVER_URL + "/app/user/checkDeviceOweFee/" + deviceId + ".do";
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, OWE_TYPE);
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, getString(R.string.loadingData));
    }

    private void queryOffer() {
        String url = AppConstants.SERVER_URL + "/app/dev/queryOfferInfo/" + deviceId + ".do";
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, OFFER_TYPE);
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String type, TaskEntity entity) {
        try {
            String result = entity.getResult();
            // An empty body shows the load error and stops, whatever the task type.
            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(mainActivity, getString(R.string.loadError));
                return;
            }
            if (OWE_TYPE.equals(type)) {
                // Activation is tested first, because the not-activated answer carries an error
                // code instead of success.
                if (DeviceRechargeManager.NOT_ACTIVATED_CODE.equals(JsonUtils.getJsonString(result, "errorCode"))) {
                    rechargeType = 1;
                    stateText.setText("设备尚未激活，需预充值激活");
                    queryOffer();
                } else if (JsonUtils.getJsonBoolean(result, "success")) {
                    rechargeType = 0;
                    // A negative result is the debt, so -35 shows 35 followed by the yuan string.
                    // Zero or more means nothing is owed, and the pay button is hidden.
                    int oweFee = JsonUtils.getJsonInt(result, "result");
                    if (oweFee < 0) {
                        stateText.setText("设备欠缴流量费");
                        showAmount(Math.abs(oweFee));
                    } else {
                        stateText.setText("设备无欠费，无需缴费");
                        amountText.setText("");
                        payButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(mainActivity, JsonUtils.getJsonString(result, "message"));
                }
            } else if (OFFER_TYPE.equals(type)) {
                // A failed answer and a missing result both give null, which leads to the
                // no-package text.
                OfferInfo offer = JsonUtils.getJsonBoolean(result, "success")
                        ? JsonUtils.getJsonObject(result, "result", OfferInfo.class) : null;
                if (offer == null) {
                    stateText.setText("设备尚未激活，暂无可用的预充值套餐");
                } else {
                    showAmount(offer.getOfferPrice());
                }
            } else if (PAY_TYPE.equals(type)) {
                if (!JsonUtils.getJsonBoolean(result, "success")) {
                    // A failed prepay closes the loading dialog here, since no payment follows.
                    mainActivity.dismissLoading();
                    String code = JsonUtils.getJsonString(result, "errorCode");
                    if ("020018".equals(code)) {
                        ToastUtil.showToast(mainActivity, getString(R.string.pay_fail_not_enough));
                    } else if ("020019".equals(code) || "000010".equals(code)) {
                        ToastUtil.showToast(mainActivity, getString(R.string.pay_fail_is_busy_now));
                    } else {
                        ToastUtil.showToast(mainActivity, getString(R.string.pay_fail));
                    }
                    return;
                }
                // This loading dialog stays up until handlePayResult closes it, reached through
                // the broadcast for WeChat or through the handler for Alipay.
                mainActivity.showLoading(getString(R.string.call_payment));
                String order = JsonUtils.getJsonString(result, "result");
                // payType is the method that startPay chose for this request.
                if (payType == 1) {
                    WxPayHelper.pay(wxApi, JsonUtils.getJsonString(order, "nonce_str"), JsonUtils.getJsonString(order, "prepay_id"));
                } else {
                    alipayWorker.submit(order);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            // Any exception, in any task type, ends as a failed payment: the loading dialog closes
            // and the failure toast is shown.
            handlePayResult(-1);
        }
    }

    private void showAmount(double amount) {
        // The #0.## pattern drops unneeded decimals, so 35.0 shows as 35 and 12.5 as 12.5.
        amountText.setText(DistanceFormatter.formatWithPattern(amount, "#0.##") + getString(R.string.yuan));
        payButton.setVisibility(View.VISIBLE);
    }

    private void startPay() {
        if (methodGroup.getCheckedRadioButtonId() == R.id.rb_j5Recharge_wx) {
            payType = 1;
            // Without a WeChat app that supports the API, no prepay is requested, and code 2 shows
            // the not-supported toast.
            if (!wxApi.isWXAppSupportAPI()) {
                handlePayResult(2);
                return;
            }
        } else {
            payType = 0;
        }
        // String.valueOf stops MessageFormat from formatting the id as a number, which in many
        // locales adds grouping, such as 12345 becoming 12,345.
        String url = MessageFormat.format(AppConstants.SERVER_URL + (payType == 1 ? "/app/wx/prePay/{0}.do" : "/app/alipay/prePay/{0}.do"),
                String.valueOf(deviceId));
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, PAY_TYPE);
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, getString(R.string.paying));
    }

    /** 支付结果：0 成功，-2 取消，1 待确认，2 微信不支持，其余失败 */
    private void handlePayResult(int resultStatus) {
        mainActivity.dismissLoading();
        switch (resultStatus) {
            case 0:
                ToastUtil.showToast(mainActivity, getString(R.string.pay_success));
                // true goes back to the opener as the result and marks a completed payment.
                closeFragment(this, true, R.anim.slide_out_right);
                break;
            case -2:
                ToastUtil.showToast(mainActivity, getString(R.string.cancel_pay));
                break;
            case 1:
                ToastUtil.showToast(mainActivity, getString(R.string.payment_order_determination));
                break;
            case 2:
                ToastUtil.showToast(mainActivity, getString(R.string.wxNotPay));
                break;
            default:
                ToastUtil.showToast(mainActivity, getString(R.string.pay_fail));
                break;
        }
    }

    private class WxResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WeChat's errCode uses 0 for success and -2 for a user cancel, which match the cases
            // in handlePayResult; a missing extra gives -1, which shows the failure toast.
            handlePayResult(intent.getIntExtra("errCode", -1));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onLoad even when no device is found, so it is released
        // here whenever it exists.
        if (wxResultReceiver != null) {
            getActivity().unregisterReceiver(wxResultReceiver);
        }
        if (alipayWorker != null) {
            alipayWorker.stop();
        }
        super.onDestroy();
    }
}
