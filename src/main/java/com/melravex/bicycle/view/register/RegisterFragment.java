/*
 * Runs both the sign-up form and the reset-password form, chosen by the isResetPwd argument.
 * Getting a code first asks the server whether the number is registered. Only a number that suits
 * the mode starts the countdown and the SMS SDK request. Submitting validates phone, password,
 * confirmation and code, encrypts password and code with a key held by CryptUtil, and posts to the
 * register or modifyPw endpoint. The key is read from prefs or fetched from the server; a submit
 * made before it arrives waits and resumes when it arrives. After a successful sign-up,
 * LoginHelper logs in, and its result code is routed through the shared Handler to decide the next
 * page.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PageNavigator;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
@SuppressLint("HandlerLeak")
public class RegisterFragment extends BaseFragment {

    private EditText phoneEdit;         // 手机号码输入
    private EditText codeEdit;          // 手机号码验证码输入
    private EditText passwordEdit;      // 登录密码
    private EditText confirmPwdEdit;    // 确认密码
    private TextView titleView;         // 标题
    private TextView confirmView;       // 确认提交
    private TextView loginPromptView;   // 已有账号去登录
    private TextView getCodeView;       // 获取验证码
    private TextView protocolView;      // 注册协议

    private int countdown;              // 获取验证码倒数计时秒数
    private String phone;               // 用户手机号
    private String code;                // 手机验证码
    private String password;            // 用户登录密码

    private MainActivity activity;      // 主视图

    /**
     * Also marks a submit waiting for the crypt key. The CryptKey branch of onTaskEvent checks it
     * to resume the submit.
     */
    private boolean submitting;         // 是否正在提交数据到服务器
    private boolean resetPwd;           // 是否重置密码
    /**
     * True once CryptUtil holds a key, either from prefs in onLoad or from the server response.
     * Until then, confirm fetches the key instead of submitting.
     */
    private boolean keyReady;           // 是否密钥准备好,可以用来加解密数据
    private LinearLayout protocolLayout;

    /**
     * Created in onLoad with onLoginResult forwarding the error code as a Handler message. It must
     * exist before a register success calls login2.
     */
    private LoginHelper accountService;

    /** 短信验证相关监听器 **/
    private EventHandler smsListener = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Same failure path as the get-code flow: it stops the countdown, picks the toast by
            // submitting, and clears submitting. Exceptions, such as data not being a Throwable,
            // are reported instead of thrown.
            if (result != -1) {             // -1 表示操作成功
                try {
                    countdown = 0;          // 获取验证码失败,停止倒计时
                    handler.sendEmptyMessageDelayed(1, 1000);

                    Message msg = Message.obtain();
                    msg.what = 2;
                    String hint = "";
                    if(submitting) {
                        hint = "手机号码验证失败";
                    } else {
                        hint = "验证码获取失败，请重新获取";
                    }
                    msg.obj = hint;
                    submitting = false;
                    handler.sendMessage(msg);
                    ((Throwable) data).printStackTrace();
                } catch(Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // These cases and case 0 carry login result codes sent by onLoginResult. They
                    // share the what values with the countdown (1) and toast (2) messages, so only
                    // 0 and -1 to -3 are read as login outcomes.
                    case -1 :
                    case -2 :
                    case -3 : {
                        activity.dismissLoading();
                        ToastUtil.show(getActivity(), "自动登录失败");
                        activity.openPage(LoginFragment.class.getName(), null, false, R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    break;

                    // Successful auto-login after sign-up opens device management with
                    // register=true in its bundle.
                    case 0 : {
                        activity.dismissLoading();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("register", true);
                        activity.openPage(DeviceManagerFragment.class.getName(), bundle, false, R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    break;

                    case 1 : {
                        updateCountdown();
                    }
                    break;

                    case 2 : {
                        ToastUtil.show(getActivity(), msg.obj.toString());
                        activity.dismissLoading();
                    }
                    break;

                    default :
                    break;
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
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
            String result = taskEntity.getResult();
            // submitting is cleared whatever the outcome. On success, the typed phone and plain
            // password are reused for login2, whose result arrives through the "login" branch.
            if ("register".equals(action)) {                    // 注册
                if (ResultUtil.isSuccess(activity, result, "注册失败")) {
                    ToastUtil.show(getActivity(), "注册成功");
                    accountService.login2(getTaskTag(), phone, password, 0.0, 0.0);
                }
                submitting = false;
            } else if ("login".equals(action)) {                // 登录
                accountService.handleLoginResult(result);
            } else if ("checkAccountExists".equals(action)) {   // 检查账号是否存在
               if(ResultUtil.isSuccess(activity, result, "获取验证码失败")) {
                   // The server reports 0 for an unregistered number.
                   boolean notRegistered = JsonUtils.getJsonInt(result, "result") == 0;
                   // && binds tighter than ||. Sign-up proceeds only for an unregistered number
                   // and reset only for a registered one. For example, resetPwd=false with result
                   // 0 sends a code, while resetPwd=true with result 0 shows the not-registered
                   // toast.
                   if(!resetPwd && notRegistered || resetPwd && !notRegistered) {
                       countdown = 60;
                       updateCountdown();
                       SMSSDK.getVerificationCode("+86", phone);
                   } else {
                       if(resetPwd) {
                           ToastUtil.show(getActivity(), "此手机号还未注册，无法重置密码");
                       } else {
                           ToastUtil.show(getActivity(), "此手机号已注册");
                       }
                   }
               }

            } else if("modifyPw".equals(action)) {              //修改密码
                // On success it returns to login; the user must sign in with the new password.
                // submitting is cleared either way.
                if(ResultUtil.isSuccess(activity, result, "密码重置失败")) {
                    ToastUtil.show(getActivity(), "密码重置成功");
                    activity.openPage(LoginFragment.class.getName(), null, false, R.anim.slide_in_right, R.anim.slide_out_left);
                }
                submitting = false;
            } else if("CryptKey".equals(action)) {              // 获取加解密密钥
                // The key is cached in prefs so onLoad can skip the server request on later visits.
                PrefUtil.put(activity, "CryptKey", JsonUtils.getJsonString(result, "result"));
                CryptUtil.setKey(JsonUtils.getJsonString(result, "result"));
                keyReady = true;
                // If a submit was waiting for the key, it is submitted again now that the key is set.
                if(submitting) {
                    submitting = false;
                    activity.dismissLoading();
                    submitRegister();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the keyboard opens, which keeps the lower
        // form fields in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.ft_reg, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            bindViews(getView());

            SMSSDK.initSDK(getActivity(), "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
            SMSSDK.registerEventHandler(smsListener);

            //使用之前已经存在的秘钥
            final String cryptKey = PrefUtil.get(activity, "CryptKey");
            // An empty stored key triggers a server fetch, and keyReady stays false until the
            // CryptKey response.
            if(TextUtils.isEmpty(cryptKey)) {
                queryCryptKey();        // 获取服务器生成的秘钥
            } else {
                keyReady = true;
                CryptUtil.setKey(cryptKey);
            }

            // 应用模式，是否重置密码
            if(null != getArguments() && !getArguments().isEmpty()) {
                // A missing key reads as false, so a bundle without isResetPwd gives the sign-up
                // mode.
                resetPwd = getArguments().getBoolean("isResetPwd");
            }
            if(resetPwd) {
                titleView.setText(getResources().getString(R.string.reset_password));
                confirmView.setText(getResources().getString(R.string.reset_password));
                // In reset mode, the phone field is prefilled with the logged-in account when one
                // exists. The user can still edit it.
                if(null != AccountManager.getInstance().getUserInfo()){
                    String phone = AccountManager.getInstance().getUserInfo().getAccount();
                    if(!TextUtils.isEmpty(phone)){
                        phoneEdit.setText(phone);
                    }
                }
            } else {
                // The agreement row appears only in sign-up mode.
                protocolLayout.setVisibility(View.VISIBLE);         // 显示注册协议
            }

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A repeated tap during a pending submit just shows the loading indicator
                        // again and sends nothing.
                        if (submitting) {           // 等待服务操作中
                            activity.showLoading(getResources().getString(R.string.uploading));
                        } else {
                            if(keyReady) {          // 加解密密钥是否存在
                                submitRegister();
                            } else {
                                // Without a key, the submit waits. The "CryptKey" branch clears
                                // this flag and submits again once the key is set.
                                submitting = true;  // 等待密钥
                                activity.showLoading(getResources().getString(R.string.uploading));
                                queryCryptKey();
                            }
                        }
                    } catch(Exception e) {
                        CrashReporter.reportException(e);
                    }
                }
            });

            getCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (countdown > 0) {
                            return;
                        }
                        String cPhone= phoneEdit.getText().toString().trim();
                        phone = cPhone;
                        // The code request is not sent yet. It is sent from the checkAccountExists
                        // branch once the server confirms the number fits the current mode.
                        if (checkPhone(phone)){
                            // The phone number becomes part of the URL path rather than a request
                            // body.
                            String url = AppConstants.SERVER_URL + "/app/user/checkAccountExists/" + phone + ".do";
                            TaskEntity task = new TaskEntity(url, getTaskTag(), null, "checkAccountExists");
                            task.setHttpType(1);
                            activity.loadWithDialog(task, getResources().getString(R.string.onLoading));
                        }
                    } catch(Exception e) {
                        CrashReporter.reportException(e);
                    }
                }
            });

            loginPromptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openPage(LoginFragment.class.getName(), null, false, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            accountService = new LoginHelper(activity) {
                @Override
                public void onLoginResult(int errorcode, String errmsg) {
                    // Every login outcome becomes a Handler message whose what is the error code,
                    // handled by the -3 to 0 cases.
                    handler.sendEmptyMessage(errorcode);
                }
            };

            protocolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.openAppInstruction(RegisterFragment.this, protocolView.getText().toString().trim());
                }
            });
        } catch(Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 布局中的控件对象
     */
    private void bindViews(View view) throws Exception{
        phoneEdit = (EditText) view.findViewById(R.id.et_reg_telePhone);
        codeEdit = (EditText) view.findViewById(R.id.et_reg_verificationCode);
        passwordEdit = (EditText) view.findViewById(R.id.et_reg_password);
        confirmPwdEdit = (EditText) view.findViewById(R.id.et_reg_confirmPwd);
        titleView = (TextView) view.findViewById(R.id.tv_reg_title);
        confirmView = (TextView) view.findViewById(R.id.tv_reg_confirm);
        loginPromptView = (TextView) view.findViewById(R.id.tv_reg_loginPrompt);
        getCodeView = (TextView) view.findViewById(R.id.tv_reg_getCode);
        protocolView = (TextView) view.findViewById(R.id.reg_protocol);
        protocolLayout = (LinearLayout) view.findViewById(R.id.reg_pro_ll);
    }

    /**
     * 表单提交到服务器之前的输入数据校验
     */
    private void submitRegister() throws Exception {
        // Fields are re-read on every call, including the call resumed after the key arrives.
        // Checks run in order, and the first failure shows its toast and stops.
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        String confirm = confirmPwdEdit.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        if (!checkPassword(password)) {
            return;
        }
        if (!password.equals(confirm)) {
            ToastUtil.show(getActivity(), "两次密码输入不一致");
            return;
        }

        if(ToastUtil.isBlank(code)) {
            ToastUtil.show(getActivity(), "请输入手机验证码");
            return;
        }
        submitting = true;
        activity.showLoading(getResources().getString(R.string.uploading));
        doRegister();
    }

    /**
     * 手机号码校验
     */
    private boolean checkPhone(String phone) throws Exception {
        if(ToastUtil.matches(phone, "^[1]+\\d{10}")) {
            return true;
        } else {
            ToastUtil.show(getActivity(), "请输入正确的手机号码");
            return false;
        }
    }

    /**
     * 登录密码校验
     */
    private boolean checkPassword(String pwd) throws Exception {
        // Allows 6 to 16 letters, digits or _ @ . - characters. For example, abc_123 passes, while
        // abc12 (five characters) and a password containing a space fail.
        if(ToastUtil.matches(pwd, "^[A-Za-z0-9_@.-]{6,16}$")) {
            return true;
        } else {
            ToastUtil.show(getActivity(), "输入有效的密码");
            return false;
        }
    }

    /**
     * 更新倒计时
     */
    private void updateCountdown() throws Exception{
        // Same tick logic as in the phone-bind page: it shows the value, queues the next tick
        // after one second, then decrements.
        if(countdown > 0) {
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
     * 发送注册请求
     */
    private void doRegister() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("telephone", phone);
        // Password and code are sent encrypted with the current CryptUtil key; telephone and zone
        // are sent as plain text. This is why submitting requires keyReady.
        params.put("password", CryptUtil.encrypt(password));
        params.put("code", CryptUtil.encrypt(code));
        params.put("zone", "86");

        // One form serves both flows. Only the endpoint and the action tag change, and
        // onTaskEvent branches on the tag.
        String url = resetPwd ? "/app/user/modifyPw.do" : "/app/user/register.do";
        String actionCode = resetPwd ? "modifyPw" : "register";

        TaskEntity task = new TaskEntity(AppConstants.SERVER_URL + url, getTaskTag(), JsonUtils.toJson2(params), actionCode);
        activity.loadTask(task);
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // Back only clears the pending flag and the loading indicator; any request already sent
        // still completes. Otherwise it returns false without consulting the base class.
        if (submitting) {
            submitting = false;
            activity.dismissLoading();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the SDK listener and the queued countdown ticks so they stop reaching this
            // destroyed page.
            SMSSDK.unregisterEventHandler(smsListener);
            handler.removeMessages(1);
        } catch(Exception e) {
            CrashReporter.reportException(e);
        }
        super.onDestroy();
    }

    /**
     * 获取加密密钥
     */
    private void queryCryptKey() throws Exception{
        // The response is handled by the CryptKey branch of onTaskEvent, which stores the key,
        // sets keyReady and resumes a waiting submit.
        String url = AppConstants.SERVER_URL + "/app/user/queryCryptKey.do";
        TaskEntity task = new TaskEntity(url, getTaskTag(), null, "CryptKey");
        task.setHttpType(1);
        activity.loadTask(task);
    }
}
