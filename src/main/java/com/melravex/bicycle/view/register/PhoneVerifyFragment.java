/*
 * Binds a phone number to the current account through a one-time SMS code. Tapping the get-code
 * button checks the number, starts a 60-second countdown and asks the SMS SDK to send a code.
 * Tapping confirm checks both fields and posts the account id, phone and code to the server.
 * Failures reported by the SDK listener and the countdown ticks go through the shared Handler. The
 * page opens the home page when the server accepts the bind or when the user skips it.
 */
package com.melravex.bicycle.view.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.home.HomeFragment;

import java.util.HashMap;
import java.util.Map;

// 手机号绑定页面
@SuppressLint("HandlerLeak")
public class PhoneVerifyFragment extends BaseFragment {

    // 输入的手机号码
    private EditText phoneEdit;

    // 输入的手机验证码
    private EditText codeEdit;

    // 确认绑定
    private TextView confirmView;

    // 下次再说：跳过绑定
    private TextView nextView;

    // 获取验证码
    private TextView getCodeView;
    
    // 获取验证码倒数计时秒数
    private int countdown;

    /**
     * Set by submit just before the bind request. The SMS listener reads it to choose which
     * failure text to show, and back handling clears it.
     */
    private boolean submitting; // 是否正在提交数据到服务器
    private String phone;
    private String code;

    private MainActivity activity;

    /** 短信验证相关监听器 **/
    private EventHandler smsListener = new EventHandler() {
        
        // Only failures are handled here; when result is -1, nothing happens.
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result != -1) { // -1 表示操作成功
                // Zeroing countdown means the next tick (and any tick already queued) takes the
                // reset branch of updateCountdown. This restores the get-code label instead of
                // counting on.
                countdown = 0; // 获取验证码失败,停止倒计时
                handler.sendEmptyMessageDelayed(1, 1000);

                // The failure text travels in msg.obj to case 2, so the toast and dismissLoading
                // run on the Handler's thread rather than the SDK callback's thread.
                Message msg = Message.obtain();
                msg.what = 2;
                String hint = "";
                if (submitting) {
                    hint = "手机号码验证失败";
                } else {
                    hint = "验证码获取失败，请重新获取";
                }
                msg.obj = hint;
                submitting = false;
                handler.sendMessage(msg);
                ((Throwable) data).printStackTrace();
            }
        }
    };
    
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // what 1 is one countdown tick. what 2 shows msg.obj as a toast and hides the loading
            // indicator.
            switch (msg.what) {
                case 1:
                    updateCountdown();
                    break;
                    
                case 2:
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    activity.dismissLoading();
                break;
                
                default:
                break;
            }
        }
    };

    /**
     * 业务事务处理回调
     * 
     * 参数说明:
     * <ul>
     * <li>action - 任务标识</li>
     * <li>taskEntity - 任务处理实体</li>
     * </ul>
     */
    @Override
    public void onTaskEvent(String action, TaskEntity taskEntity) {
        try {
            // action is not checked, so every task result delivered to this page is treated as the
            // bind result. Only a successful one navigates home.
            if(ResultUtil.isSuccess(activity, taskEntity.getResult(), "手机验证失败")) {
                openPage(HomeFragment.class.getName(), null, false,
                R.anim.slide_in_right, R.anim.slide_out_left);
                ToastUtil.show(getActivity(), "手机验证成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_vercode, container, false);
    }

    /**
     * 布局中的控件对象
     */
    private void bindViews(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.et_verCode_telePhone);
        codeEdit = (EditText) view.findViewById(R.id.et_verCode_verCode);
        confirmView = (TextView) view.findViewById(R.id.tv_verCode_confirm);
        nextView = (TextView) view.findViewById(R.id.tv_verCode_next);
        getCodeView = (TextView) view.findViewById(R.id.tv_verCode_getCode);
    }

    @Override
    public void onLoad() {
        // Cached because the click handlers and the Handler call MainActivity-only methods such as
        // showLoading and loadTask.
        activity = (MainActivity) getActivity();
        bindViews(getView());

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneVerifyFragment.this.submit();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPage(HomeFragment.class.getName(), null, false,
                        R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        getCodeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // While a countdown is running, further taps are ignored, so a second code request
                // cannot be sent.
                if (countdown > 0) {
                    return;
                }
                phone = phoneEdit.getText().toString().trim();
                // The pattern expects a leading 1 and then ten digits, so 13812345678 passes and
                // 2381234567 does not. On success the countdown starts before the SDK request is
                // made.
                if (ToastUtil.matches(phone, "^[1]+\\d{10}")) {
                    countdown = 60;
                    updateCountdown();
                    SMSSDK.getVerificationCode("+86", phone);
                } else {
                    ToastUtil.show(getActivity(), "请输入有效的手机号码");
                }
            }
        });

        // Initialised and registered on each load. The listener is removed in onDestroy.
        SMSSDK.initSDK(getActivity(), "YOUR_SMSSDK_APP_KEY",
                "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(smsListener);
    }

    /**
     * 绑定手机号码
     */
    private void submit() {
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        // submitting is set only after both checks pass. A later SDK failure therefore reports
        // phone verification failure rather than code fetch failure.
        if (checkInput(phone, code)) {
            submitting = true;
            activity.showLoading(getResources().getString(R.string.uploading));
            bindPhone();
        }
    }

    /**
     * 手机号与验证码输入校验
     */
    private boolean checkInput(String phone, String code) {
        if (!ToastUtil.matches(phone, "^[1]+\\d{10}")) {
            ToastUtil.show(getActivity(), "请输入有效的手机号码");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getActivity(), "请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 更新倒计时
     */
    private void updateCountdown() {
        // Each tick shows the current value, queues the next tick one second later, then
        // decrements. Starting at 60, the label reads 60 down to 1, and the 61st tick resets it.
        if (countdown > 0) {
            getCodeView.setSelected(true);
            getCodeView.setText(countdown + "\"倒计时");
            handler.sendEmptyMessageDelayed(1, 1000);
            countdown--;
        } else {
            getCodeView.setSelected(false);
            getCodeView.setText(getResources().getString(R.string.getCode));
        }
    }

    /**
     * 绑定用户手机号码
     */
    private void bindPhone() {

        Map<String, Object> params = new HashMap<String, Object>();
        // The account id comes from AccountManager, so a logged-in account is assumed. The zone
        // here has no plus sign, unlike the SDK call.
        params.put("accountId", AccountManager.getInstance().getAccountId());
        params.put("telephone", phone);
        params.put("code", code);
        params.put("zone", "86");

        TaskEntity task = new TaskEntity(AppConstants.SERVER_URL + "/app/user/bindPhone.do", getTaskTag(), JsonUtils.toJson2(params),
                "bindPhone");
        activity.loadTask(task);
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // While a bind is pending, back only clears the flag and hides the loading indicator, and
        // it is consumed. The request already sent is not withdrawn here.
        if (submitting) {
            submitting = false;
            activity.dismissLoading();
            return true;
        }
        return super.isBackInterceptedFlag();
    }

    @Override
    public void onDestroy() {
        // Removes the listener and any queued countdown ticks, so neither touches this fragment's
        // views after it is destroyed.
        SMSSDK.unregisterEventHandler(smsListener);
        handler.removeMessages(1);
        super.onDestroy();
    }
}
