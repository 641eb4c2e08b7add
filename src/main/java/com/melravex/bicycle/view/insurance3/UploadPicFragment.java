/*
 * Shows the bicycle-photo step of the insurance flow as one of three panels, chosen by the image
 * review status of the user's policy as loaded from the server. onLoad finds the panels, builds
 * one helper per panel with the policy id from the arguments, creates the step bar, starts the
 * activity's location helper and requests the policy list. onTaskEvent parses the returned order,
 * rebuilds the steps through StepBuilder and a new StepNavigator, and shows the panel: status 0
 * gives first upload, 1 gives the passed panel (or moves on to price assessment right after a
 * photo flow returned a Bundle), and 2 gives the rejected panel. Picked photos and activity
 * results go to the helper of whichever panel is visible. While the passed panel shows, a
 * main-thread Handler polls the list every ten seconds until pause or removal.
 */
package com.melravex.bicycle.view.insurance3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.bikeShop.FindBikeShopListBean;
import com.melravex.bicycle.entity.insurance.OrderListEntity;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.listener.StatusListener;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance2.ImgRejectedHelper;
import com.melravex.bicycle.view.insurance2.InsuranceImagePresenter;
import com.melravex.bicycle.view.insurance2.PolicyImageHelper;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepBuilder;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;

import java.util.ArrayList;

public class UploadPicFragment extends BaseFragment implements StatusListener{
    private static String TAG = "UploadPicFt";

    private View mIvBack;
    private ImageView mIvUpload;

    private StepNavigator stepNavigator;
    private ArrayList<StepEntity> steps;
    private ArrayList<FindBikeShopListBean> mShops;

    private LinearLayout mLlFirstUpload;
    private InsuranceImagePresenter mPicPresenter;

    private LinearLayout mLlOnRejected;
    private ImgRejectedHelper mRejectedHelper;

    private LinearLayout mLlOnPassed;
    private PolicyImageHelper mPassedHelper;

    private MainActivity activity;
    private int mIid;

    /**
     * Set only when onResult receives a Bundle and cleared on every resume; while true, an
     * in-review status opens price assessment instead of showing the passed panel.
     */
    private boolean mBlIsOnResume;

    /**
     * Posted to poll the policy list again while the passed panel is showing; only onResume and
     * the review-status-1 branch of onTaskEvent post it, and onPause and onRemoved remove it.
     */
    private final static int MSG_LOAD_POLICY = 0x003;//用户的保单信息
    private final static int MSG_LOAD_QR_CODE = 0x004;//自行车二维码

    private boolean mBlIsLoading;//请求在进行中

    /**
     * Runs on the main looper, so these requests start on the UI thread; a policy message requests
     * the list and then requests the QR code too only if another policy message is still queued,
     * leaving the next poll to onTaskEvent.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_LOAD_POLICY:
                        requestData(3);
                        if(!mHandler.hasMessages(MSG_LOAD_POLICY)){
                            return;
                        }
                        requestData(2);
                        break;
                    case MSG_LOAD_QR_CODE:
                        requestData(2);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_upload_pic, container, false);
    }

    @Override
    public void onLoad() {
        try {
            LogUtil.logInfo(TAG, "loadData()");
            activity = (MainActivity) getActivity();
            initView2();
            bindListeners();
            initData2();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @SuppressLint("InflateParams")
    private void initView2() {
        LogUtil.logInfo(TAG, "initView()");
        mIvBack = getView().findViewById(R.id.iv_ins_back);

        mLlFirstUpload = (LinearLayout)getView().findViewById(R.id.ll_first_upload);

        mLlOnRejected = (LinearLayout)getView().findViewById(R.id.ll_rejected);
        mLlOnPassed = (LinearLayout)getView().findViewById(R.id.ll_passed);
    }

    private void bindListeners() {
        //返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishFragment(UploadPicFragment.this, null, R.anim.slide_out_right);
            }
        });
    }

    @Override
    public void onResult(Object result) throws Exception{//选择、拍摄图片的回调的处理
        super.onResult(result);
        LogUtil.logInfo(TAG, "onResultDtat(Object object)");
        // A Bundle coming back marks the return and reloads the policy list, and onTaskEvent then
        // decides whether to move on to price assessment; any other result is routed by which
        // panel is visible.
        if(result!=null && result instanceof Bundle){
            LogUtil.logInfo(TAG, "object!=null && object instanceof Bundle");
            mBlIsOnResume = true;
            requestData(3);
        }else if(mLlOnRejected.getVisibility()==View.VISIBLE){//被驳回的
            LogUtil.logInfo(TAG, "被驳回的,选择完了图片的回调");
            mRejectedHelper.handleSelectedPhotos(result);
        }else{//首次提交图片
            LogUtil.logInfo(TAG, "首次提交图片,选择完了图片的回调");
            mPicPresenter.onImagesPicked(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before onLoad has created the helpers only if a result arrives early; the panel
        // visibility again chooses which helper gets it.
        if(mLlOnRejected.getVisibility()==View.VISIBLE){
            mRejectedHelper.handleActivityResult(requestCode, resultCode, data);
        }else {
            mPicPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initData2() {
        LogUtil.logInfo(TAG, "initData()");
        // Requires arguments holding "ins_id" and "steps"; without them getArguments() is null and
        // onLoad reports the exception instead of building the screen.
        mIid = getArguments().getInt("ins_id");
        mPicPresenter = new InsuranceImagePresenter(this, mIid);
        mRejectedHelper = new ImgRejectedHelper(this, mIid);
        mPassedHelper = new PolicyImageHelper(this, mIid);

        // The list comes from whatever opened this fragment, such as StepNavigator's tap
        // navigation, and a navigator is built on it at once so the step bar shows before the
        // server answers.
        steps = (ArrayList<StepEntity>) getArguments().getSerializable("steps") ;
        stepNavigator = new StepNavigator(this,steps,mIid);

        activity.locationHelper.start();

        requestData(3);//加载保单状态
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Cleared on every resume so that only a Bundle returned through onResult can send
            // the user on to price assessment.
            mBlIsOnResume = false;
            LogUtil.logInfo(TAG, "onResume()");
            // The hasMessages check keeps a second polling chain from starting when one is already
            // queued; this first poll is sent at once, and later ones come every ten seconds from
            // onTaskEvent.
            if (!mHandler.hasMessages(MSG_LOAD_POLICY) && mLlOnPassed.getVisibility()==View.VISIBLE) {//已同意则去获取二维码
                LogUtil.logInfo(TAG, "onResume(): mLlOnPassed.getVisibility()==View.VISIBLE");
                mHandler.sendEmptyMessage(MSG_LOAD_POLICY);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops polling while the fragment is paused; onResume restarts it if the passed panel
            // is still showing.
            if (mHandler.hasMessages(MSG_LOAD_POLICY)) {
                mHandler.removeMessages(MSG_LOAD_POLICY);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 获取数据
     */
    private void requestData(int type) {
        LogUtil.logInfo(TAG, "reqData(int type),type=" + type);
        String url = null;
        String key=null;

        // Types 1 and 2 put mIid into the URL path, so they depend on initData2 having run; type 3
        // asks for the user's whole list and does not use it.
        switch (type) {
            case 1://保单状态
                url = AppConstants.SERVER_URL + "/app/policy/findStatuses/"+mIid+".do";
                key = "reqState";
                break;
            case 2://二维码
                url = AppConstants.SERVER_URL + "/app/policy/encryptPolicyId/"+mIid+".do";
                key = "reqQDCodeStr";
                break;
            case 3://该用户下的保单列表
                // Only type 3 is guarded against overlap; the flag is cleared when its result
                // arrives in onTaskEvent.
                if (mBlIsLoading) return;
                mBlIsLoading = true;
                url = AppConstants.SERVER_URL + "/app/policy/findPolicyByUserId.do";
                key = "findPolicyByUserId";
                break;
            default:
                break;
        }


        TaskEntity entity = new TaskEntity(url, getFragmentName(), null
                , key);
        entity.setHttpType(1);
        startTask(entity);
    }

    /**
     * 返回数据
     *
     * @param requestType
     * @param result
     */
    @Override
    public void onTaskEvent(String requestType, TaskEntity result) {
        try {
            LogUtil.logInfo(TAG, "onDataResult(String type, TaskEntity result)");
            String json = result.getResult();
            // Only policy-list replies are handled here; the loading flag is cleared before the
            // success check, so a failed reply still lets the next type-3 request go out.
            if ("findPolicyByUserId".equals(requestType) ) {//批量获取订单接口
                mBlIsLoading = false;
                if (ResultUtil.isSuccess(this.activity, json, null)) {
                    try {
                        if (ToastUtil.isEmpty(json)) {
                            ToastUtil.show(this.getActivity(),
                                    "网络异常，获取数据失败");
                            return;
                        }
                        ResultUtil.Result _result = JsonUtils.fromJsonClass(json, ResultUtil.Result.class);
                        if (_result.success) {
                            OrderListEntity data = null;
                            Bundle data2 = new Bundle();
                            if (!ToastUtil.isEmpty(JsonUtils.getJsonString(result
                                    .getResult(), "result"))) {
                                data = JsonUtils.getJsonObject(result
                                                .getResult(), "result",
                                        OrderListEntity.class);
                                data2.putInt("ins_id", data.getPolicyId());
                                // A reply for a policy other than the cached one drops the cached
                                // data, and an empty result clears it too.
                                if(InsuranceCache.getInstance().getPolicyId()!=data.getPolicyId()){
                                    InsuranceCache.getInstance().clear();
                                }
                            }else{
                                InsuranceCache.getInstance().clear();
                            }
                            ArrayList<StepEntity> listStep = new ArrayList<>();
                            StepBuilder.buildStepsForOrder(this.getActivity(),listStep,data);
                            data2.putSerializable("steps",listStep);
                            // The target returned by buildStepsForOrder is not used; the panel
                            // below is chosen from the image review status alone, and the new
                            // navigator carries mIid rather than the id from the reply.
                            stepNavigator = new StepNavigator(this,listStep,mIid);
                            // Statuses other than 0, 1 and 2 leave the panels as they are.
                            if(data.getBicycleImgReviewStatus() == 0){//0：待提交，1：审核中，2：被驳回，3：审核通过
                                onPending();
                            }
                            if(data.getBicycleImgReviewStatus() == 1){//0：待提交，1：审核中，2：被驳回，3：审核通过
                                // Example: after a photo flow returns a Bundle, the reload finds
                                // status 1 and opens PriceAssessmentFragment with mIid and the
                                // fresh steps; a plain reload shows the passed panel instead.
                                if(mBlIsOnResume){
                                    data2.putInt("ins_id", mIid);
                                    data2.putSerializable("steps",listStep);
                                    openFragment(PriceAssessmentFragment.class.getName(), data2, false, 0, 0);
                                }else {
                                    onFailure();

                                    // onFailure has just made the passed panel visible, so each
                                    // status-1 reply without the flag posts the next poll 10000 ms
                                    // later; the loop runs until a pause, removal or a different
                                    // status.
                                    if(mLlOnPassed.getVisibility() == View.VISIBLE){
                                        mHandler.sendEmptyMessageDelayed(MSG_LOAD_POLICY,10*1000L);
                                    }
                                }
                            }
                            if(data.getBicycleImgReviewStatus() == 2){//0：待提交，1：审核中，2：被驳回，3：审核通过
                                onSuccess();
                            }
                        } else {

                            // An auth error handled by LoginManager ends here; two error codes get
                            // their own toast and any other code is silent.
                            if (LoginManager.handleAuthError(this.activity, _result.errorCode)) {
                                return;
                            } else if (_result.errorCode.equals("024044")) {
                                ToastUtil.show(getActivity(), "您还没有绑定设备");
                            } else if (_result.errorCode.equals("024045")) {
                                ToastUtil.show(getActivity(), "您的设备都已经购买保障服务，请勿重复购买");
                            }
                        }
                    } catch (Exception e) {
                        // A parsing failure or null value anywhere in the reply shows the
                        // network-error toast and is reported.
                        ToastUtil.show(getActivity(),
                                "网络异常，获取数据失败");
                        CrashReporter.reportException(e);
                    }
                }
            }
        }catch (Exception e){
            CrashReporter.reportException(e);
        }

    }

    @Override
    public void onRemoved() {
        if(mHandler.hasMessages(MSG_LOAD_POLICY)){
            mHandler.removeMessages(MSG_LOAD_POLICY);
        }
    }

    /**
     * 0：待提交（等待步骤二图片上传）
     */
    public void onPending() {
        // Each panel method shows one panel and hides the other two; this visibility is the state
        // that onResult, onActivityResult and onResume read back.
        mLlFirstUpload.setVisibility(View.VISIBLE);
        mLlOnRejected.setVisibility(View.GONE);
        mLlOnPassed.setVisibility(View.GONE);

        mPicPresenter.setup();

    }

    /**
     * 2：被驳回（重新拍照界面）
     */
    @Override
    public void onSuccess() {
        mLlFirstUpload.setVisibility(View.GONE);
        mLlOnRejected.setVisibility(View.VISIBLE);
        mLlOnPassed.setVisibility(View.GONE);

        mRejectedHelper.start();
    }

    /**
     * 1：审核中（二维码界面）
     */
    @Override
    public void onFailure() {
        mLlFirstUpload.setVisibility(View.GONE);
        mLlOnRejected.setVisibility(View.GONE);
        mLlOnPassed.setVisibility(View.VISIBLE);
        mPassedHelper.start();
    }
}
