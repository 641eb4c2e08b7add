/*
 * Shows the progress of a vehicle valuation inside the insurance step flow: a countdown while the
 * valuation runs, and the assessed and financed amounts when it finishes. State comes from
 * InsuranceCache when present and otherwise from the server. Two requests keep it current: one for
 * the valuation status and one for the per-step policy states. A main-thread Handler drives a
 * one-second countdown and a ten-second poll, both guarded against queueing duplicates and stopped
 * on pause, on hiding and on removal. Finishing the valuation marks this step done; a policy-state
 * reply can jump straight to another step's fragment.
 */
package com.melravex.bicycle.view.insurance3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.melravex.bicycle.entity.insurance.PolicyStateEntity;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepBuilder;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;

import java.util.ArrayList;

public class PriceAssessmentFragment extends BaseFragment {

    private MainActivity mainActivity;
    private StepNavigator flow;
    private ArrayList<StepEntity> steps;
    private int insId;
    private View backButton;
    private View moneyLayout;
    private View stateLayout;
    private TextView dayNumText;
    private TextView timeText;
    private TextView promptText;
    private TextView smallStateText;
    private TextView moneyText;
    private EvsStatus evsStatus;
    /**
     * Stays true until updateUi first runs, so the first onResume does not send a second status
     * request on top of the one from initData.
     */
    private boolean firstLoad = true;
    /**
     * Seconds left in the valuation. The value is derived from the server times in updateUi and
     * drops by one on each MSG_COUNTDOWN.
     */
    private int countdownSeconds;

    private static final int MSG_REFRESH_EVS = 1;
    private static final int MSG_COUNTDOWN = 2;

    /**
     * Bound to the main looper so both ticks can touch views directly. A refresh fires both status
     * requests; the next refresh is scheduled by the reqState reply, or by updateUi for statuses 0
     * and 2.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_EVS: // 不断查询估值状态
                    requestStatus(1);
                    requestStatus(2);
                    break;
                case MSG_COUNTDOWN:
                    //估值倒计时
                    countdownSeconds--;
                    // updateCountdown re-posts MSG_COUNTDOWN itself while time remains, which is
                    // what keeps the tick going.
                    updateCountdown();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_price_assessment, container, false);
    }

    @Override
    public void onLoad() {
        try {
            mainActivity = (MainActivity) getActivity();
            initViews();
            bindListeners();
            initData();
        }catch (Exception e){

        }
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.iv_ins_back);
        moneyLayout = getView().findViewById(R.id.ll_priceAssessment_money);
        stateLayout = getView().findViewById(R.id.ll_priceAssessment_state);
        dayNumText = (TextView) getView().findViewById(R.id.tv_priceAssessment_dayNum);
        timeText = (TextView) getView().findViewById(R.id.tv_priceAssessment_time);
        promptText = (TextView) getView().findViewById(R.id.tv_priceAssessment_prompt);
        smallStateText = (TextView) getView().findViewById(R.id.tv_priceAssessment_smallState);
        moneyText = (TextView) getView().findViewById(R.id.tv_priceAssessment_money);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(PriceAssessmentFragment.this, null, R.anim.slide_out_right);
            }
        });
    }

    private void initData() {
        Bundle args = getArguments();
        insId = args.getInt("ins_id");
        steps = (ArrayList<StepEntity>) args.getSerializable("steps");
        // Passed through to StepNavigator; it is false when absent.
        boolean notShowState = args.getBoolean("notShowState");
        flow = new StepNavigator(this, steps, insId, notShowState);
        evsStatus = InsuranceCache.getInstance().getEvsStatus();
        // A cached status renders at once with no request; otherwise the screen waits for the
        // reqData reply behind a loading indicator.
        if(evsStatus != null) {
            updateUi();
        }
        else{
            mainActivity.showLoading(getResources().getString(R.string.loadingData));
            requestStatus(1);
        }
        // Replaying a cached policy state can open another step's fragment at once through
        // handlePolicyState.
        if(InsuranceCache.getInstance().getPolicyState() != null){
            handlePolicyState(InsuranceCache.getInstance().getPolicyState());
        }
    }

    private void updateUi(){
        switch (evsStatus.getEvaStatus()){
            // 评估中
            case 0: // 0：正在评估
                stateLayout.setVisibility(View.VISIBLE);
                // 显示评估中界面
                smallStateText.setText(getResources().getString(R.string.assessment_state_ongoing));
                promptText.setText(getResources().getString(R.string.assessment_countdown));
                // 估值倒计时
                countdownSeconds = (int)((evsStatus.getEvaTime() - evsStatus.getCurrTime()) / 1000);
                // If a tick is already queued, the running countdown just picks up the new value;
                // otherwise updateCountdown starts it.
                if(!timerHandler.hasMessages(MSG_COUNTDOWN)){
                    updateCountdown();
                }
                // 每隔10秒查询一次车辆估值状态
                if(!timerHandler.hasMessages(MSG_REFRESH_EVS)){
                    timerHandler.sendEmptyMessageDelayed(MSG_REFRESH_EVS, 10000);
                }
                break;

            case 1:// 1：已评估
                // 显示估值结果
                timeText.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
                promptText.setText(getResources().getString(R.string.assessment_value));
                // dayNumText, which normally shows the day count, is reused here for the final
                // valuation amount.
                dayNumText.setText(evsStatus.getFinalEvaValue() + "元");
                moneyText.setText(evsStatus.getFinancedValue() + "元");
                if(timerHandler.hasMessages(MSG_COUNTDOWN)){
                    timerHandler.removeMessages(MSG_COUNTDOWN);
                }

                // Current step becomes 2, and the next goes from 0 to 1 only if untouched.
                // Enabling the navigator and pushing the steps lets the user move on.
                flow.getCurrentStep().setState(2);
                if (flow.getNextStep().getState() == 0) {
                    flow.getNextStep().setState(1);
                }
                flow.setEnabled(true);
                flow.updateSteps(steps);
                break;
            case 2:
                // Status 2 puts this step in state 3 and keeps polling every ten seconds; the
                // countdown is left as it is.
                flow.getCurrentStep().setState(3);
                if(!timerHandler.hasMessages(MSG_REFRESH_EVS)){
                    timerHandler.sendEmptyMessageDelayed(MSG_REFRESH_EVS, 10000);
                }
                break;
            default:
                break;
        }
        firstLoad = false;
    }

    private void handlePolicyState(PolicyStateEntity stateEntity) {
        // updateStepStates rewrites the states inside steps and returns the fragment name to jump
        // to; an empty name means stay here.
        String targetName = StepBuilder.updateStepStates(steps, stateEntity);
        flow.updateSteps(steps);
        // The state is cached so a later initData on this screen replays it.
        InsuranceCache.getInstance().setPolicyState(stateEntity);
        if (!ToastUtil.isEmpty(targetName)) {
            Bundle args = new Bundle();
            args.putInt("ins_id", insId);
            args.putSerializable("steps", steps);
            openFragment(targetName, args, false, 0, 0);
        }
    }

    /** The valuation has finished (status 1). */
    private boolean isValued() {
        return evsStatus != null && evsStatus.getEvaStatus() == 1;
    }

    private void updateCountdown(){
        // At zero or below, the display stops at 00:00:00 and no further tick is posted, which
        // ends the countdown.
        if(countdownSeconds <=0){
            dayNumText.setText("");
            timeText.setText("00:00:00");
            return;
        }

        // Whole days are split off first: 90061 s gives day = 1, shown as "1天", leaving 3661 s for
        // the h:m:s text.
        int day = countdownSeconds / (24 * 3600);
        int seconds = countdownSeconds;
        if(day > 0 ){
            dayNumText.setText(day + "天");
            seconds = countdownSeconds - day * 24 * 3600;
        }
        else{
            dayNumText.setText("");
        }
        String duration = DateUtils.formatDurationHms(seconds);
        timeText.setText(duration);
        // Posting here rather than in the handler is what repeats the tick every second.
        timerHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        // Advancing the cached currTime by a second keeps the cache in step with the countdown, so
        // a later updateUi from the cache computes the right remaining time.
        if(InsuranceCache.getInstance().getEvsStatus() != null) {
            InsuranceCache.getInstance().getEvsStatus().setCurrTime(InsuranceCache.getInstance().getEvsStatus().getCurrTime() + 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return to the screen, but not on the first resume and not once the
        // valuation is done.
        if(!firstLoad && !isValued()){
            mainActivity.showLoading(getResources().getString(R.string.loadingData));
            requestStatus(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Both ticks stop while paused; onResume restarts polling through a fresh status
            // request.
            if (timerHandler.hasMessages(MSG_REFRESH_EVS)) {
                timerHandler.removeMessages(MSG_REFRESH_EVS);
            }
            if (timerHandler.hasMessages(MSG_COUNTDOWN)) {
                timerHandler.removeMessages(MSG_COUNTDOWN);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // 计时器
        if (isVisibleToUser) {
            // Messages are sent only when none are queued, so repeated visibility changes do not
            // stack timers; the countdown runs only while the valuation is under way.
            if (!timerHandler.hasMessages(MSG_REFRESH_EVS)) {
                timerHandler.sendEmptyMessage(MSG_REFRESH_EVS);
            }
            if(!timerHandler.hasMessages(MSG_COUNTDOWN) && !isValued()){
                timerHandler.sendEmptyMessage(MSG_COUNTDOWN);
            }
        } else {
            if (timerHandler.hasMessages(MSG_REFRESH_EVS)) {
                timerHandler.removeMessages(MSG_REFRESH_EVS);
            }
            if(timerHandler.hasMessages(MSG_COUNTDOWN)){
                timerHandler.removeMessages(MSG_COUNTDOWN);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRemoved() {
        // Clearing the queued messages keeps the handler from running ticks against views after
        // the fragment is removed.
        if(timerHandler.hasMessages(MSG_COUNTDOWN)) {
            timerHandler.removeMessages(MSG_COUNTDOWN);
        }
        if(timerHandler.hasMessages(MSG_REFRESH_EVS)) {
            timerHandler.removeMessages(MSG_REFRESH_EVS);
        }
    }

    // 1：估值状态，2：保单各步骤状态
    private void requestStatus(int reqId){
        String reqUrl = null;
        String key = null;
        // The key passed to TaskEntity comes back as reqId in onTaskEvent and chooses how the
        // reply is parsed.
        switch (reqId){
            case 1:
                reqUrl = AppConstants.SERVER_URL + "/app/policy/findEvaStatus/" + insId + ".do";
                key = "reqData";
                break;
            case 2:
                reqUrl = AppConstants.SERVER_URL + "/app/policy/findStatuses/" + insId + ".do";
                key = "reqState";
                break;
        }
        TaskEntity entity = new TaskEntity(reqUrl, getTaskCallback(), null, key);
        entity.setHttpType(1);
        // Sent without a loading indicator; initData and onResume show one themselves before
        // calling here.
        request(entity);
    }

    @Override
    public void onTaskEvent(String reqId, TaskEntity task) {
        try {
            String result = task.getResult();

            if("reqData".equals(reqId)){
                if (ResultUtil.isSuccess(mainActivity, result, null)) {
                    String jsonObject = JsonUtils.getJsonString(result, "result");
                    // 此处实体要给空的
                    if(!ToastUtil.isEmpty(jsonObject)) {
                        evsStatus = JsonUtils.fromJsonClass(jsonObject, EvsStatus.class);
                    }
                    else{
                        // An empty result still yields a fresh EvsStatus, so evsStatus is non-null
                        // after any successful reply.
                        evsStatus = new EvsStatus();
                    }
                    // Cached before updateUi so the countdown's currTime updates apply to this new
                    // object.
                    InsuranceCache.getInstance().setEvsStatus(evsStatus);
                    updateUi();
                }
            }
            else if("reqState".equals(reqId)){
                if (ResultUtil.isSuccess(mainActivity, result, null)) {
                    PolicyStateEntity stateEntity = JsonUtils.getJsonObject(result, "result", PolicyStateEntity.class);
                    handlePolicyState(stateEntity);
                }
                // Rescheduled even when the call fails, while the screen is shown, no refresh is
                // queued yet and the valuation is not finished.
                if (isResumed() && getUserVisibleHint() && !timerHandler.hasMessages(MSG_REFRESH_EVS)
                        && !isValued()) {
                    timerHandler.sendEmptyMessageDelayed(MSG_REFRESH_EVS, 10 * 1000);
                }
            }
        }
        catch (Exception e){
            CrashReporter.reportException(e);
        }
    }
}
