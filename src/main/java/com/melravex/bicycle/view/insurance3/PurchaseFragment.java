/*
 * Shows the insurance order summary for one policy id and drives its payment. loadData reads the
 * id and steps from the arguments, then fills the summary from InsuranceCache or fetches it from
 * the server. The purchase button needs loaded details and a ticked clause box. It then calls free
 * pay when nothing is due, or else asks the user to choose WeChat or Alipay. Every server call
 * goes through sendRequest and returns to onTaskEvent, keyed by a request tag. Payment outcomes
 * from Alipay (through handler), WeChat (through a broadcast) and free pay all meet in
 * handlePayResult. On success that method requests the policy status, whose reply may open the
 * policy steps page.
 */
package com.melravex.bicycle.view.insurance3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.EvsStatus;
import com.melravex.bicycle.entity.insurance.InsDetailEty;
import com.melravex.bicycle.entity.insurance.PolicyStateEntity;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.PayTypeDialog;
import com.melravex.bicycle.view.insurance.detail.PolicyFragment;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepBuilder;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.view.person.bill.pay.AlipayUtils;
import com.melravex.bicycle.wxapi.WxPayHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 购买保险
 */
public class PurchaseFragment extends BaseFragment {

    private TextView claimClauseText; // 理赔条款
    private TextView assessedValueText; // 车辆评估价值
    private TextView moneyText; // 保险费金额
    private TextView periodText; // 保险期间
    private TextView nameText; // 车主姓名
    private TextView genderText; // 车主性别
    private TextView birthText; // 出生日期
    private TextView cardIdText; // 身份证号
    private TextView phoneText; // 手机号码
    private TextView brandText; // 品牌类型
    private TextView bikeModelText; // 车辆型号
    private TextView beamFrameText; // 车架号
    private TextView addressText; // 联系地址
    private TextView offeringMsgText; // 优惠信息文本

    private View backButton; // 返回按钮 
    private View purchaseButton; // 立即购买按钮 
    private View claimClauseCheckBox; // 理赔条款复选框 

    private ArrayList<StepEntity> steps;
    private InsDetailEty insDetail;
    /**
     * The policy id from the "ins_id" argument, appended to every request URL, e.g. 42 gives
     * ".../queryEvalResult/42.do".
     */
    private int insId;

    private MainActivity mainActivity;
    private IWXAPI wxApi;
    private WxPayResultReceiver wxPayReceiver;

    /**
     * These are URL prefixes; sendRequest appends the policy id and ".do".
     */
    private final String alipayPayUrl = AppConstants.SERVER_URL + "/app/policy/alipay/pay/";
    private final String wxPayUrl = AppConstants.SERVER_URL + "/app/policy/wx/pay/";
    private final String alipayNotifyUrl = AppConstants.SERVER_URL + "/app/policy/alipay/notify";

    /**
     * Bound to the main looper so that Alipay results posted from the worker thread in
     * requestPayOrder are handled on the UI thread; msg.what carries the result code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlePayResult(msg.what);
        }
    };
    private int payType; // 支付渠道，1-微信，其他-支付宝
    /**
     * Despite the name, this holds the amount still due after the offer; a value of exactly 0
     * sends the purchase down the free-pay path.
     */
    private float discount; // 实际应付金额（保费减去优惠价格）
    private boolean paid; // 是否已经支付
    private boolean paying; // 是否正在支付

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_purchase, container, false);
    }

    @Override
    public void onLoad() {
        // mainActivity is assigned first because initWxApi and every request rely on it.
        // Exceptions are reported and not rethrown, so a failure part way through leaves the page
        // partly set up.
        try {
            mainActivity = (MainActivity) getActivity();
            initViews();
            bindListeners();
            initWxApi();
            loadData();

        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = getView().findViewById(R.id.iv_ins_back);
        purchaseButton = getView().findViewById(R.id.tv_purchase_purchase);

        claimClauseCheckBox = getView().findViewById(R.id.iv_purchase_claimClause);
        claimClauseText = (TextView) getView().findViewById(R.id.tv_purchase_claimClause);
        assessedValueText = (TextView) getView().findViewById(R.id.tv_purchase_assessedValue);

        moneyText = (TextView) getView().findViewById(R.id.tv_purchase_money);
        periodText = (TextView) getView().findViewById(R.id.tv_purchase_period);
        nameText = (TextView) getView().findViewById(R.id.tv_purchase_name);
        genderText = (TextView) getView().findViewById(R.id.tv_purchase_gender);
        birthText = (TextView) getView().findViewById(R.id.tv_purchase_brith);
        cardIdText = (TextView) getView().findViewById(R.id.tv_purchase_cardedId);
        phoneText = (TextView) getView().findViewById(R.id.tv_purchase_telePhone);
        addressText = (TextView) getView().findViewById(R.id.tv_purchase_address);
        brandText = (TextView) getView().findViewById(R.id.tv_purchase_brand);
        bikeModelText = (TextView) getView().findViewById(R.id.tv_purchase_bikeModel);
        beamFrameText = (TextView) getView().findViewById(R.id.tv_purchase_beamFrame);
        offeringMsgText = (TextView) getView().findViewById(R.id.tv_purchase_offeringMsg);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage(PurchaseFragment.this, null, R.anim.slide_out_right);
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details can be missing when the earlier fetch failed; this tap only refetches
                // them, so the user must tap again to buy.
                if (insDetail == null) {
                    sendRequest(1); // 重新获取保险数据
                    return;
                }

                if (!claimClauseCheckBox.isSelected()) {
                    ToastUtil.showToast(getActivity(), "请勾选" + claimClauseText.getText().toString().trim());
                    return;
                }

                // The exact float comparison matches when the premium equals the offer price, or
                // when a larger named offer was clamped to 0 in fillInsuranceInfo.
                if (discount == 0) {
                    sendRequest(2); // 免费
                } else {
                    showPayTypeDialog(); // 显示支付选项
                }
            }
        });

        claimClauseCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clause box is a plain View whose selected state serves as the tick mark that
                // the purchase check reads.
                claimClauseCheckBox.setSelected(!claimClauseCheckBox.isSelected());
            }
        });

        claimClauseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openPlcInstruction(PurchaseFragment.this, claimClauseText.getText().toString());
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The arguments must carry "ins_id" and "steps". The StepNavigator is built from them, but
        // this class keeps no reference to it.
        insId = getArguments().getInt("ins_id");
        steps = (ArrayList<StepEntity>) getArguments().getSerializable("steps");
        new StepNavigator(this, steps, insId); // 初始化步骤导航器

        // Details cached by an earlier step avoid a network call; otherwise the evaluation result
        // is fetched and cached in onTaskEvent.
        insDetail = InsuranceCache.getInstance().getDetail();
        if (insDetail != null) {
            fillInsuranceInfo(); // 填充保险信息
        } else {
            sendRequest(1); // 从服务端获取保险详情
        }
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(mainActivity, null);
        wxApi.registerApp("YOUR_WX_APP_ID");

        wxPayReceiver = new WxPayResultReceiver(); // 注册微信支付广播接收器
        // WxPayResultReceiver checks the same action string, so the WeChat result broadcast must
        // use it and put the code in "errCode".
        IntentFilter intentFilter = new IntentFilter("com.bicycle.action_wxpay_result");
        getActivity().registerReceiver(wxPayReceiver, intentFilter);

    }

    private class WxPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.bicycle.action_wxpay_result")) {
                // A missing errCode defaults to -1, which handlePayResult reports as a failure.
                handlePayResult(intent.getIntExtra("errCode", -1));
            }
        }
    }

    /**
     * 显示支付渠道选择对话框
     */
    private void showPayTypeDialog() {
        new PayTypeDialog(getActivity()) { // 显示支付渠道选择对话框
            @Override
            public void onPayTypeSelected(int type) {
                // The channel is stored before the request, because sendRequest picks the URL from
                // it and onTaskEvent uses it to choose how to launch the payment.
                payType = type;
                sendRequest(3); // 发起支付请求
            }
        };
    }

    /**
     * Result codes: 0 success, 1 awaiting confirmation, 2 WeChat too old, -1/-3/-4 failure, -2
     * cancelled; other values only hide the loading indicator. On success paid is set before the
     * status request, because the status reply opens the steps page only when paid is true.
     */
    public void handlePayResult(int payResult) {
        mainActivity.dismissLoading();
        switch (payResult) {
        case 0:
            ToastUtil.showToast(mainActivity, "支付成功");
            paid = true;
            sendRequest(0);
            break;
        case 1:
            ToastUtil.showToast(mainActivity, "支付订单确认中");
            break;
        case 2:
            ToastUtil.showToast(mainActivity, "微信版本不支持支付，请下载最新版本");
            break;
        case -1:
        case -3:
        case -4:
            ToastUtil.showToast(mainActivity, "支付失败");
            break;
        case -2:
            ToastUtil.showToast(mainActivity, "取消支付");
            break;
        }
        if (paying)
            paying = false;
    }

    /**
     * 填充保险购买信息
     */
    private void fillInsuranceInfo() {
        assessedValueText.setText(insDetail.getEvalMoney() + "元"); // 车辆评估价
        moneyText.setText(insDetail.getPayMoney() + "元");

        // 保险时间（自购买次日起1年）
        periodText.setText("自购买次日起1年");

        nameText.setText(insDetail.getHolderName());

        // A holder sex of 1 shows the woman string; any other value shows man.
        String gender = getResources().getString(insDetail.getHolderSex() == 1 ? R.string.woman : R.string.man);
        genderText.setText(gender);

        birthText.setText(DateUtils.formatMillis(DateUtils.DATE_FORMAT, insDetail.getHolderBirth())); // 出生日期
        cardIdText.setText(insDetail.getHolderIdCode());
        phoneText.setText(insDetail.getHolderPhone());

        brandText.setText(insDetail.getBicycleBrand());
        bikeModelText.setText(insDetail.getBicycleModel());
        beamFrameText.setText(insDetail.getBicycleFrame());
        addressText.setText(insDetail.getHolderAddress());

        // Example: a premium of 100 with an offer of 30 leaves 70 due, while a premium of 20 with
        // an offer of 30 gives -10 here.
        discount = insDetail.getPayMoney() - insDetail.getInsOfferPrice(); // 应付金额 = 保费 - 优惠价格
        // 插入优惠信息
        if (!TextUtils.isEmpty(insDetail.getInsOfferName()) && insDetail.getInsOfferPrice() > 0) {
            discount = discount < 0 ? 0 : discount; // 应付金额为负时取零

            offeringMsgText.setVisibility(View.VISIBLE);
            int giftPrice = insDetail.getInsOfferPrice(); // 优惠价格
            String giftName = insDetail.getInsOfferName(); // 优惠名称
            float payAmount = discount; // 实际支付金额
            float totalrate = discount;
            String payMoney = String.valueOf(insDetail.getPayMoney()); // 支付金额
            int insOfferPrice = insDetail.getInsOfferPrice(); // 优惠金额
            String offeringText = "*提醒：您购买的额车辆已经包含" + giftPrice + "元的" + giftName + "因此您实际仅需支付" + payAmount + "( " + totalrate + " = "
                    + payMoney + " - " + insOfferPrice + " ),请点击购买按钮完成支付。";
            offeringMsgText.setText(offeringText);
        }
    }

    /**
     * 进入保单步骤页面
     */
    private void openStepsPage() {
        // A fresh default step list is built here rather than reusing the steps argument.
        ArrayList<StepEntity> steps = new ArrayList<StepEntity>();
        StepBuilder.buildDefaultSteps(getActivity(), steps);

        Bundle bundle = new Bundle();
        bundle.putInt("ins_id", insId);
        bundle.putSerializable("steps", steps);
        // The steps page is opened through mainActivity with no transition animations.
        mainActivity.openPage(PolicyFragment.class.getName(), bundle, false, 0, 0);
    }

    /**
     * 调起支付宝支付
     */
    private void requestPayOrder(final String outTradeNo, final String productName, final String productDetail, final float fee) {
        // The Alipay call runs on a worker thread and reports back through handler. Any exception
        // posts -1, so the loading indicator is dismissed and a failure is shown.
        new Thread() {
            public void run() {
                try {
                    String result = AlipayUtils.pay(mainActivity, outTradeNo, productName, productDetail, fee, alipayNotifyUrl);
                    AlipayUtils.handlePayResult(getActivity(), handler, result);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                    handler.sendEmptyMessage(-1);
                }
            };
        }.start();
    }

    /**
     * sendType 0 requests the policy status, 1 the evaluation details, 2 free pay, and 3 a paid
     * order on the channel in payType. The reqTag chosen here is the requestType that onTaskEvent
     * dispatches on.
     */
    private void sendRequest(int sendType) {
        String url = null;
        String reqTag = null;
        switch (sendType) {
        case 0: // 保单状态
            url = AppConstants.SERVER_URL + "/app/policy/findStatuses/" + insId + ".do";
            reqTag = "reqState";
            break;
        case 1: // 评估信息回显
            url = AppConstants.SERVER_URL + "/app/policy/queryEvalResult/" + insId + ".do";
            reqTag = "queryEvaResult";
            break;
        case 2: // 免费支付
            mainActivity.showLoading("支付中...");
            url = AppConstants.SERVER_URL + "/app/policy/freePay/" + insId + ".do";
            reqTag = "freePay";
            break;
        case 3: // 支付
            mainActivity.showLoading("支付中...");
            // payType 1 selects WeChat and any other value selects Alipay, e.g.
            // ".../app/policy/wx/pay/42.do".
            String payUrl = payType == 1 ? wxPayUrl : alipayPayUrl;
            url = payUrl + insId + ".do";
            reqTag = "pay";
            break;
        }
        TaskEntity task = new TaskEntity(url, getTaskCallback(), null, reqTag);
        task.setHttpType(1);
        mainActivity.loadWithDialog(task, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String requestType, TaskEntity task) {
        try {
            String result = task.getResult();

            if ("queryEvaResult".equals(requestType)) {
                if (ResultUtil.isSuccess(mainActivity, result, getResources().getString(R.string.loadError))) {
                    insDetail = JsonUtils.getJsonObject(result, "result", InsDetailEty.class); // 获取保险详情
                    fillInsuranceInfo(); // 填充保险信息
                    InsuranceCache.getInstance().setDetail(insDetail);

                    // The evaluation status is seeded only when none is cached or its status is 0;
                    // it records status 1 with the assessed value and premium from these details.
                    if (InsuranceCache.getInstance().getEvsStatus() == null || InsuranceCache.getInstance().getEvsStatus().getEvaStatus() == 0) {
                        float payMoney = insDetail.getPayMoney();
                        float assessedValue = insDetail.getEvalMoney();
                        InsuranceCache.getInstance().setEvsStatus(new EvsStatus(1, assessedValue, payMoney));
                    }
                }

            } else if ("reqState".equals(requestType)) { // 请求保单状态
                if (ResultUtil.isSuccess(mainActivity, result, null)) {
                    PolicyStateEntity state = JsonUtils.getJsonObject(result, "result", PolicyStateEntity.class); // 获取保单状态信息
                    InsuranceCache.getInstance().setPolicyState(state);

                    // The status is requested only after a successful payment. If financed is not
                    // 1, the page stays put and no further status request is made.
                    if (paid && state.getFinanced() == 1) // 支付成功且 financed 为 1 时进入步骤页
                        openStepsPage();
                }

            } else if ("pay".equals(requestType)) {
                if (ResultUtil.isSuccess(mainActivity, task.getResult(), "支付失败")) {
                    mainActivity.showLoading("调用支付...");
                    if (payType == 1) { // 微信支付
                        // WeChat needs nonce_str and prepay_id from the nested result object; its
                        // outcome comes back later through WxPayResultReceiver.
                        String subResult = JsonUtils.getJsonString(result, "result");
                        String nonceStr = JsonUtils.getJsonString(subResult, "nonce_str");
                        String prepayId = JsonUtils.getJsonString(subResult, "prepay_id");
                        WxPayHelper.sendWxPay(wxApi, nonceStr, prepayId);

                    } else { // 支付宝支付
                        String subResult = JsonUtils.getJsonString(result, "result");
                        String productName = JsonUtils.getJsonString(subResult, "productName");
                        String productDetail = JsonUtils.getJsonString(subResult, "productDetail");

                        String out_trade_no = JsonUtils.getJsonString(subResult, "out_trade_no");
                        // The fee is read as a double and narrowed to float for AlipayUtils.pay.
                        requestPayOrder(out_trade_no, productName, productDetail, (float) JsonUtils.getJsonDouble(subResult, "fee"));
                    }
                }
                paying = false;

            } else if ("freePay".equals(requestType)) { // 免费支付
                // The raw result is parsed here directly so that errorCode can be inspected when
                // the call fails.
                ResultUtil.Result resultEty = JsonUtils.fromJsonClass(result, ResultUtil.Result.class);
                if (resultEty.success) {
                    handlePayResult(0); // 支付成功

                } else {
                    // LoginManager handles authentication errors, and processing stops here when
                    // it does.
                    if (LoginManager.handleAuthError(mainActivity, resultEty.errorCode))
                        return;

                    // These three error codes fall back to the paid-channel dialog; other errors
                    // get no handling in this branch.
                    if (resultEty.errorCode.equals("024046") || resultEty.errorCode.equals("024047") || resultEty.errorCode.equals("024048")) {
                        ToastUtil.showToast(getActivity(), "该套餐不存在或已停用，请使用第三方支付");
                        showPayTypeDialog();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            // Only payment requests report a failure here, which also dismisses the loading
            // indicator; parse errors on detail or status replies are only reported.
            if ("freePay".equals(requestType) || "pay".equals(requestType)) {
                handlePayResult(-1);
            }
        }
    }

    @Override
    public void onRemoved() {
        // Nulling the field stops onDestroy from unregistering the same receiver a second time.
        if (wxPayReceiver != null) {
            getActivity().unregisterReceiver(wxPayReceiver);
            wxPayReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        if (wxPayReceiver != null) {
            getActivity().unregisterReceiver(wxPayReceiver);
        }
        super.onDestroy();
    }

}
