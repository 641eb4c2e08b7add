/*
 * Walks the user through slope calibration. The confirm button moves step from 1 to 4; on version
 * 4 devices the step 2 screen is skipped, and that version also gets its own text arrays. Step 4
 * sends a calibrate command, and onTaskEvent handles the reply. It resends through delayed handler
 * messages, polls a coordinate check for version 4 devices, and ends either at the step 5 success
 * screen or back at step 3 with a toast. step, the retry counters and loadingDialog are shared
 * between click handling, the handler and the task callbacks.
 */
package com.melravex.bicycle.view.person.devicemgr;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;

import java.util.HashMap;
import java.util.Map;

/** 坡度校准 */
@SuppressLint("HandlerLeak")
public class SlopeAdjustFragment extends BaseFragment
{
    /**步骤 */
    private int step = 0;
    /**步骤说明*/
    private String[] explainTexts;
    /**步骤按钮*/
    private String[] stepButtonTexts;
    /**步骤标题*/
    private String[] stepTitles;
    
    /** 尝试次数 */
    private int retryCount;
    
    /**错误码021018的重试次数 */
    private int errorCount;
    /**检查定位次数 */
    private int checkCount;
    
    /**步骤显示 */
    private TextView stepText;
    /**确定按钮 */
    private TextView confirmButton;
    /**步骤讲解 */
    private TextView explainText;
    /**箭头 */
    private ImageView downArrowImage;
    /**向下 */
    private ImageView stepDownImage;
    /**中央 */
    private ImageView stepCenterImage;
    /**向上 */
    private ImageView stepUpImage;
    
    /**设备信息 */
    private DeviceController deviceInfo;
    
    /**
     * Non-null while a calibration is in progress. dismissLoading clears it, and back handling
     * uses it to detect a running calibration.
     */
    private LoadingDialog loadingDialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ft_slope_abjust, container, false);
    }
    
    /**
     * <绑定控件>
     * 
     * @param view
     */
    private void bindViews(View view)
    {
        stepText = (TextView)view.findViewById(R.id.tv_slopeAbjust_step);
        confirmButton = (TextView)view.findViewById(R.id.tv_slopeAbjust_confirm);
        explainText = (TextView)view.findViewById(R.id.tv_slopeAbjust_stepExplain);
        downArrowImage = (ImageView)view.findViewById(R.id.iv_slopeAbjust_downArrow);
        stepDownImage = (ImageView)view.findViewById(R.id.iv_slopeAbjust_stepDown);
        stepCenterImage = (ImageView)view.findViewById(R.id.iv_slopeAbjust_stepCenter);
        stepUpImage = (ImageView)view.findViewById(R.id.iv_slopeAbjust_stepUp);
    }
    
    @Override
    public void onLoad()
    {
        // setListeners must run before showStep, because it loads deviceInfo and the text arrays
        // that showStep reads.
        try
        {
            bindViews(getView());
            
            setListeners();
            
            // step starts at 0, which matches no case, so only the confirm button is made visible;
            // the first click shows step 1.
            showStep(step);
        }
        catch (Resources.NotFoundException e)
        {
        }
    }
    
    /** 注册确定按钮监听并加载步骤文字 */
    private void setListeners()
    {
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks are ignored while step is 4. Failure paths reset step to 3, so the next
                // click re-enters step 4 and sends again.
                if (step >= 4)
                {//最后一步了
                    return;
                }
                //z2版本不需要第2步
                if (deviceInfo.getDevice().getVersion() == 4 && step == 1)
                {//2->3
                    step = 2;
                }
                //步骤增加
                showStep(++step);
            }
        });
        
        //获取local device控制信息
        deviceInfo = activity.getDeviceController();
        
        // deviceInfo is assigned here, after the click listener is registered; the listener only
        // reads it on a later click.
        boolean isZ2Version = (deviceInfo.getDevice().getVersion() == 4);
        
        explainTexts =
            getResources().getStringArray(
                isZ2Version ? R.array.slope_abjust_explain_Z2 : R.array.slope_abjust_explain);
        stepTitles = getResources().getStringArray(
            isZ2Version ? R.array.step_Z2 : R.array.step);
        // Button texts are the same for both versions.
        stepButtonTexts = getResources().getStringArray(R.array.slope_abjust_step);
    }
    
    /**
     * 根据步骤显示相关信息
     * 
     * @param step 步骤，从1开始
     */
    private void showStep(int step)
    {
        // Reset on every call, because the success screen hides the button.
        confirmButton.setVisibility(View.VISIBLE);
        
        switch (step)
        {
            // Steps 1 to 3 read each array at index step−1.
            case 1: // STEP1
                downArrowImage.setVisibility(View.GONE);
                stepUpImage.setVisibility(View.GONE);
                stepDownImage.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepCenterImage.setVisibility(View.VISIBLE);
                stepCenterImage.setImageResource(R.drawable.ic_slope_abjust_step2);
                stepText.setText(stepTitles[0]);
                explainText.setText(explainTexts[0]);
                confirmButton.setText(stepButtonTexts[0]);
                break;
            case 2: // STEP2
                downArrowImage.setVisibility(View.VISIBLE);
                stepUpImage.setVisibility(View.VISIBLE);
                stepDownImage.setVisibility(View.VISIBLE);
                stepCenterImage.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepUpImage.setImageResource(R.drawable.ic_slope_abjust_step4);
                stepDownImage.setImageResource(R.drawable.ic_slope_abjust_step3);
                stepText.setText(stepTitles[1]);
                explainText.setText(explainTexts[1]);
                confirmButton.setText(stepButtonTexts[1]);
                break;
            case 3: // STEP3
                downArrowImage.setVisibility(View.VISIBLE);
                stepUpImage.setVisibility(View.VISIBLE);
                stepDownImage.setVisibility(View.VISIBLE);
                stepCenterImage.setVisibility(View.GONE);
                stepText.setVisibility(View.VISIBLE);
                stepUpImage.setImageResource(R.drawable.ic_slope_abjust_step4);
                stepDownImage.setImageResource(R.drawable.ic_slope_abjust_step5);
                stepText.setText(stepTitles[2]);
                explainText.setText(explainTexts[2]);
                confirmButton.setText(stepButtonTexts[2]);
                break;
            // Keeps the dialog reference so dismissLoading and back handling can tell a
            // calibration is running, then sends the command.
            case 4: // STEP4
                // 显示进度
                loadingDialog =
                    new LoadingDialog(getActivity(), getResources().getString(R.string.start_abjust_loading));
                sendCalibrateCmd();
                break;
            case 5: // 校准成功
                //关闭进度
                dismissLoading();
                
                downArrowImage.setVisibility(View.GONE);
                stepUpImage.setVisibility(View.GONE);
                stepDownImage.setVisibility(View.GONE);
                stepCenterImage.setVisibility(View.VISIBLE);
                stepText.setVisibility(View.VISIBLE);
                stepCenterImage.setImageResource(R.drawable.ic_slope_abjust_step6);
                confirmButton.setVisibility(View.GONE);
                stepText.setText(getResources().getString(R.string.abjust_success));
                explainText.setText(getResources().getString(R.string.abjust_success_prompt));
                break;
        }
    }
    
    /**
     * <校准命令>
     */
    private void sendCalibrateCmd()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        //z2指令
        if (deviceInfo.getDevice().getVersion() == 4)
        {
            // Both the command code and the endpoint below depend on the same version check.
            params.put("code", 8);
        }
        else
        {
            params.put("code", 5);
        }
        params.put("devId", deviceInfo.getDevice().getDevId());
        
        String url =
        		deviceInfo.getDevice().getVersion() == 4 ? "/app/dev/sendCmd.do" : "/app/dev/sendCmd/v1.do";
        url = AppConstants.SERVER_URL + url;
        // The parameters are sent as a JSON body, and the reply arrives in onTaskEvent under the
        // "calibrated" tag.
        TaskEntity task = new TaskEntity(url, getTaskContext(), JsonUtils.toJson2(params), "calibrated");
        
        // 发送下校准指令
        startTask(task);
    }
    
    /**
     * <校准检查>
     */
    private void checkCoord()
    {
        // Caps polling at two check requests per round: checkCount goes 0→1→2, and the third call
        // gives up, resets to step 3 and drops pending resend messages.
        if (checkCount == 2)
        {
            checkCount = 0;
            dismissLoading();
            retryCount = 0;
            step = 3;
            ToastUtil.showToast(getActivity(), activity.getResources().getString(R.string.abjust_error));
            
            if (handler.hasMessages(1))
            {
                handler.removeMessages(1);
            }
            return;
        }
        
        checkCount++;
        String url = AppConstants.SERVER_URL + "/app/dev/checkCoord/" + deviceInfo.getDevice().getDevId() + ".do";
        TaskEntity task = new TaskEntity(url, getTaskContext(), null, "checkCoord");
        task.setHttpType(1);
        // Submitted through the activity rather than startTask, under the "checkCoord" tag.
        activity.submitTask(task);
    }
    
    /** 校准失败，回到第3步 */
    private void finishWithError()
    {
        //关闭进度
        dismissLoading();
        
        ToastUtil.showToast(getActivity(),
            activity.getResources().getString(R.string.abjust_prompt3));
        // Resets the state so the next confirm click starts a new calibration from step 4.
        retryCount = 0;
        this.step = 3;
        
        handler.removeMessages(1);
    }
    
    /** 关闭进度 */
    private void dismissLoading()
    {
        // Safe to call repeatedly; the reference is always cleared.
        if (loadingDialog != null && loadingDialog.isDialogShowing())
        {
            loadingDialog.closeDialog();
        }
        loadingDialog = null;
    }
    
    /**
     * Message 1 resends the command, 2 polls the coordinate check, and 3 reports a failure.
     * Messages 1 and 2 arrive after the delays set in onTaskEvent.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1: // 发送校准命令
                    sendCalibrateCmd();
                    break;
                
                case 2: // 发送检查命令
                    checkCoord();
                    break;
                
                case 3: // 请求失败
                    ToastUtil.toast(getActivity(), "操作失败！");
                    dismissLoading();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    @Override
	public boolean isBackInterceptedFlag() {
		
		// Back during calibration aborts to step 3 and consumes the key; otherwise back is not
		// intercepted.
		if (loadingDialog != null && loadingDialog.isDialogShowing())
		{
			finishWithError();
			return true;
		}
		
		return false;
	}
    
    @Override
    public void onTaskEvent(String tag, TaskEntity task)
    {
        try
        {
            String result = task.getResult();
            
            if (tag.equals("calibrated"))
            {//校准命令反馈
                // An empty reply or one that ResultUtil rejects counts as a failed command.
                if (ToastUtil.isEmpty(result)
                    || !ResultUtil.isSuccess((MainActivity) getActivity(), result, "操作失败,请重新校准"))
                {
                    // For errors other than code 021018, retryCount goes 0 to 3 with a resend 2 s
                    // apart each time, and the fifth failure gives up. That is at most five sends,
                    // and finishWithError resets the counter.
                    if (ToastUtil.isEmpty(result)
                        || !JsonUtils.getJsonString(result, "errorCode").equals("021018"))
                    {
                        if (retryCount >= 4)
                        {
                            finishWithError();
                            dismissLoading();
                        }
                        else
                        {
                            retryCount++;
                            handler.sendEmptyMessageDelayed(1, 2000);
                        }
                    }
                    else
                    {
                        // Error 021018 resends up to five times, counted by errorCount, which is
                        // reset nowhere in this class. The limit therefore covers the fragment's
                        // whole life, and when it is reached step silently returns to 3. The
                        // loading dialog closes in both cases.
                        if (errorCount < 5)
                        {
                            handler.sendEmptyMessageDelayed(1, 2000);
                            errorCount++;
                        }
                        else
                        {
                            step = 3;
                        }
                        dismissLoading();
                    }
                }
                else
                {//发送成功
                    if (deviceInfo.getDevice().getVersion() == 4)
                    {//z2命令
                        // Version 4 result codes: 0 means done, 3 means poll the coordinate check
                        // after 3 s, 2 means failure.
                        int resultCode = JsonUtils.getJsonInt(result, "result");
                        
                        if (resultCode == 0)
                        {
                            //关闭进度
                            dismissLoading();
                            showStep(5);
                            step = 0;
                        }
                        else if (resultCode == 3)
                        {
                            handler.sendEmptyMessageDelayed(2, 3000);
                        }
                        else if (resultCode == 2)
                        {
                            //关闭进度
                            dismissLoading();
                            finishWithError();
                        }
                    }
                    else
                    {
                        //关闭进度
                        dismissLoading();
                        // Other versions treat any successful reply as a completed calibration.
                        showStep(5);
                        step = 0;
                        retryCount = 0;
                        //关闭进度
                        dismissLoading();
                    }
                }
            }
            else if (tag.equals("checkCoord"))
            {//检查是否定位完成
                // Hides the activity's own loading view, which is separate from this fragment's
                // loadingDialog.
                activity.hideLoading();
                
                // A failed check reply returns without scheduling another check.
                if (ToastUtil.isEmpty(result)
                    || !ResultUtil.isSuccess((MainActivity) getActivity(), result, "操作失败,请重新校准"))
                {
                    return;
                }
                
                int resultCode = JsonUtils.getJsonInt(task.getResult(), "result");
                
                // 0 means positioning is finished. Any other value polls again in 3 s, and
                // checkCoord limits that to two requests.
                if (resultCode == 0)
                {
                    showStep(5);
                    step = 0;
                    retryCount = 0;
                }
                else
                {//3秒之后重试
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while handling a reply shows a failure toast and closes the dialog
            // through message 3; step is left unchanged.
            handler.sendEmptyMessage(3);
            CrashReporter.reportException(e);
        }
    }
}
