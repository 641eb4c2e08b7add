/*
 * Device activation payment screen. It loads the offer price for the current device and shows it
 * as a single grid item, then on confirm requests prepay data from the Alipay or WeChat endpoint
 * and hands it to that SDK. Results reach handlePayResult by three routes: Alipay through
 * payCallback and messageHandler, WeChat through the "com.bicycle.action_wxpay_result" broadcast
 * caught by WxResultReceiver, and local errors by direct calls. onTaskEvent dispatches on
 * activateMoneyRequestType and "pay". onLoad must run before any click, since it creates wxApi and
 * payCallback and registers the receiver that onDestroy unregisters.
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
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.OfferInfo;
import com.melravex.bicycle.entity.person.bill.DepositPresentRegulationListBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.CustomOweInfoView;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;
import com.melravex.bicycle.view.person.dialog.LoopWorker;
import com.melravex.bicycle.view.person.bill.adapter.DepositPresentAdapter;
import com.melravex.bicycle.view.person.bill.pay.AlipayUtils;
import com.melravex.bicycle.wxapi.WxPayHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 支付界面
 */
@SuppressLint("HandlerLeak")
public class PayFragment extends BaseFragment {
    /**
     * Marks the offer-price request so onTaskEvent can tell it from "pay".
     */
    private static final String activateMoneyRequestType = "REQUEST_TYPE_GET_ACTIVATE_MONEY";
    /**
     * {0} is filled by MessageFormat; the device id is passed as a String, because an Integer
     * would be formatted with locale grouping, e.g. 12345 as "12,345".
     */
    private static final String alipayPrepayUrl = AppConstants.SERVER_URL + "/app/alipay/prePay/{0}.do";
    private static final String wxPrepayUrl = AppConstants.SERVER_URL + "/app/wx/prePay/{0}.do";
    private MainActivity mainActivity;
    private CustomOweInfoView oweInfoView;
    private TextView backButton;
    private TextView hintList;
    private TextView payConfirmButton;
    private TextView retryButton;
    private TextView hintText;
    private TextView rechargeHint;
    private RadioGroup payMethodGroup;
    private GridView rechargeGrid;
    private DepositPresentAdapter rechargeAdapter;
    private RelativeLayout buttonLayout;
    /**
     * onTaskEvent submits the Alipay prepay JSON to it; its process override parses that JSON and
     * starts Alipay.
     */
    private LoopWorker payCallback; // 获取支付信息后,进行支付
    private WxResultReceiver wxResultReceiver;
    private IWXAPI wxApi;
    /**
     * Resolved from selectedPayMethodId in startPay.
     */
    private int payType; // 0:支付宝支付， 1:微信支付
    /**
     * Matches the payMethodGroup.check call in bindViews.
     */
    private int selectedPayMethodId = R.id.rb_pay_onePaySel; // 当前选择的支付方式，默认支付宝
    private float payAmount; // 支付金额
    private DeviceController deviceDataManager;
    /**
     * True from startPay until the next handlePayResult.
     */
    private boolean isPaying; // 是否正在支付中
    private String yuanUnit;

    /**
     * 使用Handler进行消息传递
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            handlePayResult(msg.what);
        }
    };

    @Override
    public void onTaskEvent(String type, TaskEntity entity) {
        try {
            String result = entity.getResult();
            if (activateMoneyRequestType.equals(type)) {
                // An empty reply or success=false shows the retry button instead of the pay
                // buttons.
                if (TextUtils.isEmpty(result) || !JsonUtils.getJsonBoolean(result, "success")) {
                    showRetryView();
                    return;
                }
                String info = JsonUtils.getJsonString(result, "result");
                OfferInfo offerInfo = JsonUtils.fromJsonClass(info, OfferInfo.class);
                if (offerInfo != null) {
                    ArrayList<DepositPresentRegulationListBean.ResultBean> resultList = new ArrayList<>();
                    // Only the offer price is carried into the single grid item.
                    DepositPresentRegulationListBean.ResultBean offerItem = new  DepositPresentRegulationListBean.ResultBean();
                    offerItem.setAmount(offerInfo.getOfferPrice());
                    resultList.add(offerItem);
                    buttonLayout.setVisibility(View.VISIBLE);
                    rechargeAdapter = new DepositPresentAdapter(getActivity(), resultList, false);
                    rechargeGrid.setAdapter(rechargeAdapter);
                    retryButton.setVisibility(View.INVISIBLE);
                } else {
                    showRetryView();
                }
            } else if ("pay".equals(type)) {
                // Three errorCodes map to toasts, with "020019" and "000010" sharing the busy
                // message; any other failure code shows nothing.
                if (TextUtils.isEmpty(result) || !JsonUtils.getJsonBoolean(result, "success")) {
                    //提示支付请求出错信息
                    if ("020018".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                        ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.pay_fail_not_enough));
                    } else if ("020019".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                        ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.pay_fail_is_busy_now));
                    } else if ("000010".equals(JsonUtils.getJsonString(result, "errorCode"))) {
                        ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.pay_fail_is_busy_now));
                    }
                } else {
                    // 请求支付接口，继续进行支付请求
                    mainActivity.showLoading(mainActivity.getResources().getString(R.string.call_payment));
                    // payType 1 means WeChat: "result" is itself JSON holding nonce_str and
                    // prepay_id, and the outcome arrives later by broadcast.
                    if (payType == 1) {
                        String wxPrePayInfo = JsonUtils.getJsonString(result, "result");
                        String nonce_str = JsonUtils.getJsonString(wxPrePayInfo, "nonce_str");
                        String prepay_id = JsonUtils.getJsonString(wxPrePayInfo, "prepay_id");
                        WxPayHelper.pay(wxApi, nonce_str, prepay_id);
                    } else {
                        // For Alipay the raw "result" JSON is passed on as it is.
                        payCallback.submit(JsonUtils.getJsonString(result, "result"));
                    }
                }
            }
        } catch (Exception e) {
         CrashReporter.reportException(e);
            // Any exception ends as code -1: the loading dialog is dismissed and the failure toast
            // is shown.
            handlePayResult(-1);
        }
    }


    private void showRetryView() {
        // Swaps the views: retry visible, pay buttons hidden.
        retryButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_pay, container, false);
    }

    @Override
    public void onLoad() {
        mainActivity = (MainActivity) getActivity();
        deviceDataManager = mainActivity.getDeviceManager();
        bindViews(getView());
        setListeners();
        yuanUnit = getResources().getString(R.string.yuan);

        wxApi = WXAPIFactory.createWXAPI(mainActivity, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        payCallback = new LoopWorker() {

            @Override
            public void process(Object data) {
                // A null submission is ignored.
                if (data == null) {
                    return;
                }
                try {
                    // Only Alipay is handled here; the WeChat path goes through WxPayHelper in
                    // onTaskEvent.
                    if (0 == payType) {
                        // The fee is read as a double and narrowed to float.
                        payAmount = (float) JsonUtils.getJsonDouble(data.toString(), "fee");
                        String orderNo = JsonUtils.getJsonString(data.toString(), "out_trade_no");
                        String productName = JsonUtils.getJsonString(data.toString(), "productName");
                        String productDetail = JsonUtils.getJsonString(data.toString(), "productDetail");
                        String returnParam = AlipayUtils.pay( mainActivity, orderNo, productName, productDetail, payAmount, AlipayUtils.PRE_NOTIFY_V1_URL);
                        LogUtil.log(getRequestTag(), returnParam);
                        // The Alipay return string and messageHandler go to AlipayUtils; any
                        // exception on this path posts -1 to the same handler.
                        AlipayUtils.handlePayResult(getActivity(), messageHandler, returnParam);
                    }
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                    messageHandler.sendEmptyMessage(-1);
                }
            }
        };

        //注册微信支付结果广播接收器
        wxResultReceiver = new WxResultReceiver();
        IntentFilter filter = new IntentFilter("com.bicycle.action_wxpay_result");
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
        // app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(wxResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(wxResultReceiver, filter);
        }

        loadOfferInfo();
    }

    // 加载推荐充值金额
    private void loadOfferInfo() {
        // Needs a current device; unlike BillFragment there is no null check here.
        String url = AppConstants.SERVER_URL + "/app/dev/queryOfferInfo/" + deviceDataManager.getCurrentDevice().getDevId() + ".do";
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, activateMoneyRequestType);
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, "数据加载中...");
    }

    private void bindViews(View parentView) {
        backButton = parentView.findViewById(R.id.tv_pay_back);
        hintList = parentView.findViewById(R.id.hint_list);
        payConfirmButton = parentView.findViewById(R.id.tv_pay_confirm);
        retryButton = parentView.findViewById(R.id.tv_retry);
        hintText = parentView.findViewById(R.id.hint);
        rechargeHint = parentView.findViewById(R.id.tv_recharge_hint);
        rechargeHint.setText(getString(R.string.pre_recharge_Fee));
        rechargeGrid = parentView.findViewById(R.id.lv_recharge);
        buttonLayout = parentView.findViewById(R.id.rl_btn);
        // Kept hidden until an offer loads.
        buttonLayout.setVisibility(View.INVISIBLE);
        payMethodGroup = parentView.findViewById(R.id.rg_pay_selPayMethods);
        // Alipay is preselected, matching the default selectedPayMethodId.
        payMethodGroup.check(R.id.rb_pay_onePaySel);
        oweInfoView = parentView.findViewById(R.id.custom_owe_info_view);
        hintList.setVisibility(View.GONE);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.switchFragment(PayFragment.this, null, R.anim.slide_out_right);
            }
        });

        payConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startPay();
            }
        });

        payMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only records the id; payType is resolved when the user confirms.
                selectedPayMethodId = checkedId;
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 重新获取推荐充值金额信息
                loadOfferInfo();
            }
        });
    }



    /*
     * 开始支付
     */
    private void startPay() {
        // An unknown id leaves payType at its previous value.
        switch (selectedPayMethodId) {
            case R.id.rb_pay_onePaySel:
                payType = 0;
                break;
            case R.id.rb_pay_twoPaySel:
                payType = 1;
                // Without WeChat support the code goes straight to 2, the "not supported" toast,
                // and no request is sent.
                if (!wxApi.isWXAppSupportAPI()) {
                    handlePayResult(2);
                    return;
                }
                break;
            default:
                break;
        }

        isPaying = true;
        requestPayment();
    }

    // 请求预支付信息
    private void requestPayment() {
        // E.g. device id 7 with payType 1 gives SERVER_URL + "/app/wx/prePay/7.do".
        String url = MessageFormat.format(payType == 1 ? wxPrepayUrl : alipayPrepayUrl, String.valueOf(deviceDataManager.getCurrentDevice().getDevId()));
        LogUtil.log(getRequestTag(), url);
        TaskEntity entity = new TaskEntity(url, getRequestTag(), null, "pay");
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, getResources().getString(R.string.paying));
    }

    /**
     * 处理支付结果，
     *
     * @param resultStatus 结果编码如下
     *                     支付成功 ，0
     *                     用户取消，-2
     *                     订单状态未定，请重新查询 1
     *                     微信不支持支付，2
     *                     支付失败，-1、-3、-4
     */
    public void handlePayResult(int resultStatus) {
        // Dismisses the loading dialog for every code, including ones with no case below.
        mainActivity.dismissLoading();
        if (isPaying) {
            isPaying = false;
        }

        switch (resultStatus) {
            case 0:
                ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.pay_success));
                // On success the screen closes after 1000 ms; the Runnable is posted through
                // retryButton so it runs on the UI thread.
                retryButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchFragment(PayFragment.this, null, 0);
                    }
                },1000);
                break;
            case -2:
                // 返回码-2表示用户取消支付
                ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.cancel_pay));
                break;
            case 2:
                ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.wxNotPay));
                break;
            case 1:
                ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.payment_order_determination));
                break;
            // Codes not listed in any case show no toast.
            case -1:
            case -4:
            case -3:
                // 支付失败
                ToastUtil.showToast(mainActivity, mainActivity.getResources().getString(R.string.pay_fail));
                break;
        }
    }


    private class WxResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode extra defaults to -1, which shows the failure toast.
            if (intent.getAction().equals("com.bicycle.action_wxpay_result")) {
                int resultCode = intent.getIntExtra("errCode", -1);
                handlePayResult(resultCode);
            }
        }

    }

    @Override
    public void onDestroy() {
        // The receiver is registered only in onLoad; the null check covers a destroy that comes
        // before onLoad.
        if (wxResultReceiver != null) {
            getActivity().unregisterReceiver(wxResultReceiver);
        }

        super.onDestroy();
    }

}
