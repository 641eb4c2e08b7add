/*
 * Form for the insurance holder's basic data, shown as one step of a multi-step flow that
 * StepNavigator tracks. The current step's state picks the mode: new entry (0 or 1), read-only
 * view (2 or 4), or correcting rejected data (3). Text watchers and picker results from onResult
 * fill formData, and clickAction tells onResult which picker returned. Submitting validates the
 * fields, compresses and uploads the two ID card images, then posts formData as JSON. onTaskEvent
 * handles each response, marks the step done and opens UploadPicFragment.
 */
package com.melravex.bicycle.view.insurance3;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.InsBasicData;
import com.melravex.bicycle.entity.insurance.StepEntity;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.entity.person.ter.BrandEntity;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.LoginManager;
import com.melravex.bicycle.model.span.SimpleTextWatcher;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;
import com.melravex.bicycle.view.person.devicemgr.BrandSelectFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InsBasicDataFragment extends BaseFragment {
    /**
     * Tags attached to each request; onTaskEvent compares the returned tag with them to route the
     * response.
     */
    private static final String TAG_IMAGE_UPLOAD = "uploadImage";
    private static final String TAG_DATA_UPLOAD = "uploadData";
    private static final String TAG_DEV_LIST = "devList";
    private static final String TAG_INS_INFO = "reqInfo";

    /**
     * Action codes given to ActionClickListener and stored in clickAction, so onResult can tell
     * which picker produced its result.
     */
    private static final int ACTION_BACK = 0;
    private static final int ACTION_IDCARD = 1;
    private static final int ACTION_BRAND = 2;
    private static final int ACTION_DEVICE_ID = 3;
    private static final int ACTION_SUBMIT = 4;
    private static final int ACTION_BIKE_TYPE = 5;


    private TextView bikeBrandView;
    private TextView deviceIdView;
    private TextView submitView;
    private TextView rejectReasonView;
    private TextView bikeTypeView;
    private View backButton;

    private EditText nicknameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private EditText bikeModelEdit;
    private EditText addressEdit;
    private EditText beamFrameEdit;
    private EditText bikePriceEdit;
    private ImageView idFrontImage;
    private ImageView idBackImage;

    private MainActivity mainActivity;
    /**
     * Read from arguments, with -1 when absent; after a first successful upload it is replaced
     * with the id the server returns.
     */
    private int insId;

    /**
     * 默认为新增模式
     */
    private boolean resubmitting;

    /**
     * Null means the ID images are not prepared yet. Otherwise it holds either compressed local
     * files waiting to be uploaded or the server image names set by fillForm.
     */
    private String[] imagePaths;
    private String frontImagePath;
    private String backImagePath;

    /**
     * Holds the last accepted click, which onResult relies on to decide how to cast and apply its
     * result.
     */
    private int clickAction;
    private StepNavigator stepController;
    private ArrayList<StepEntity> steps;

    /**
     * Key-value pairs sent as JSON in uploadData, filled by the text watchers, picker results,
     * submit, parseIdCard and the image upload response.
     */
    private HashMap<String, Object> formData = new HashMap<>();
    /**
     * Labels indexed by the bicycle type number that the picker returns and the server stores.
     */
    private String[] bikeTypes;

    /**
     * 防止重复上传
     */
    private boolean uploading;

    /**
     * 输入框是否只读
     */
    private boolean viewOnly = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // 打开软键盘顶到上一布局
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return inflater.inflate(R.layout.ft_basic_data, container, false);
    }

    @Override
    public void onLoad() {
        try {
            mainActivity = (MainActivity) getActivity();
            // Views must be found before listeners are bound and before initState fills or locks
            // them.
            initViews();
            bindClickListeners();
            initState();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }

    }

    private void initViews() {
        backButton = getView().findViewById(R.id.iv_ins_back);
        bikeBrandView = (TextView) getView().findViewById(R.id.tv_ins_bikeBrand);
        deviceIdView = (TextView) getView().findViewById(R.id.tv_ins_deviceId);
        submitView = (TextView) getView().findViewById(R.id.tv_ins_submitAudit);
        rejectReasonView = (TextView) getView().findViewById(R.id.tv_ins_rejreason);
        bikeTypeView = (TextView) getView().findViewById(R.id.tv_ins_bikeType);
        nicknameEdit = (EditText) getView().findViewById(R.id.et_ins_nickanme);
        idCardEdit = (EditText) getView().findViewById(R.id.et_ins_carded);
        phoneEdit = (EditText) getView().findViewById(R.id.et_ins_phoneNumber);
        bikeModelEdit = (EditText) getView().findViewById(R.id.et_ins_bikeModel);
        addressEdit = (EditText) getView().findViewById(R.id.et_ins_address);
        beamFrameEdit = (EditText) getView().findViewById(R.id.et_ins_beamFrame);
        bikePriceEdit = (EditText) getView().findViewById(R.id.et_ins_bikePrice);
        idFrontImage = (ImageView) getView().findViewById(R.id.iv_ins_cardedPositive);
        idBackImage = (ImageView) getView().findViewById(R.id.iv_ins_cardedOpposite);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new ActionClickListener(ACTION_BACK));
        idBackImage.setOnClickListener(new ActionClickListener(ACTION_IDCARD));
        idFrontImage.setOnClickListener(new ActionClickListener(ACTION_IDCARD));
        bikeBrandView.setOnClickListener(new ActionClickListener(ACTION_BRAND));
        deviceIdView.setOnClickListener(new ActionClickListener(ACTION_DEVICE_ID));
        submitView.setOnClickListener(new ActionClickListener(ACTION_SUBMIT));
        bikeTypeView.setOnClickListener(new ActionClickListener(ACTION_BIKE_TYPE));
    }

    /**
     * 输入框不可编辑
     */
    private void disableInputs() {
        nicknameEdit.setFocusable(false);
        nicknameEdit.setFocusableInTouchMode(false);
        idCardEdit.setFocusable(false);
        idCardEdit.setFocusableInTouchMode(false);
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        addressEdit.setFocusable(false);
        addressEdit.setFocusableInTouchMode(false);
        bikeModelEdit.setFocusable(false);
        bikeModelEdit.setFocusableInTouchMode(false);
        beamFrameEdit.setFocusable(false);
        beamFrameEdit.setFocusableInTouchMode(false);
        bikePriceEdit.setFocusable(false);
        bikePriceEdit.setFocusableInTouchMode(false);
    }

    /**
     * 绑定输入框内容监听
     */
    private void bindTextWatchers() {
        nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                formData.put("username", editable.toString().trim());
            }
        });
        idCardEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                formData.put("idCode", editable.toString().trim());
            }
        });
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                formData.put("telephone", editable.toString().trim());
            }
        });
        bikeModelEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                formData.put("bicycleModel", editable.toString().trim());
            }
        });
        addressEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                formData.put("address", editable.toString().trim());
            }
        });
        beamFrameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                formData.put("bicycleFrame", editable.toString().trim());
            }
        });
    }

    private void initState() {
        insId = getArguments().getInt("ins_id", -1);
        steps = (ArrayList<StepEntity>) getArguments().getSerializable("steps");
        boolean notShowState = getArguments().getBoolean("notShowState");
        // 初始化步骤控制器
        stepController = new StepNavigator(this, steps, insId, notShowState);
        bikeTypes = getResources().getStringArray(R.array.bikeType);
        // Modes by step state: 0 and 1 make an editable form prefilled from the account, 2 and 4
        // show saved data read-only with submit hidden, and 3 reloads rejected data for editing.
        // Any other state leaves the form without text watchers or prefilled data.
        switch (stepController.getCurrentStep().getState()) {
            case 0:
            case 1:
                // 绑定文字监听
                bindTextWatchers();
                // 初始加载手机号和设备信息
                loadUserInfo();
                break;
            case 2:
                viewOnly = true;
                stepController.setInsId(insId);
                stepController.setEnabled(true);
                disableInputs();
                loadHolderData();
                submitView.setVisibility(View.GONE);
                break;
            case 3:
                // 被驳回保存
                resubmitting = true;
                stepController.setInsId(insId);
                stepController.setEnabled(true);
                // Watchers are bound before the data loads, so the text that fillForm sets also
                // passes into formData and a resubmission carries the unchanged values too.
                bindTextWatchers();
                // 刷新缓存
                InsuranceCache.getInstance().setBasicData((InsBasicData) null);
                // The cache was just cleared, so this always requests fresh data from the server.
                loadHolderData();
                submitView.setText(getResources().getString(R.string.again_submit));
                break;
            case 4:
                viewOnly = true;
                stepController.setInsId(insId);
                stepController.setEnabled(true);
                disableInputs();
                loadHolderData();
                submitView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 初始投保：在手机号栏填写用户信息
     */
    private void loadUserInfo() {
        try {
            // 设置手机号
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // Device fields are prefilled only when the account has a phone number. The field
            // shows the IMEI, while formData gets the device id.
            if (userInfo != null && !ToastUtil.isEmpty(userInfo.getTelephone())) {
                phoneEdit.setText(userInfo.getTelephone());
                // 获取当前设备
                DeviceInfo device = mainActivity.getDeviceManager().getCurrentDevice();
                if (device != null) {
                    deviceIdView.setText(device.getImei());
                    bikeBrandView.setText(device.getBrand());
                    formData.put("deviceId", device.getDevId());
                    formData.put("bicycleBrand", device.getBrand());
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 有缓存时填充缓存，否则请求投保人信息
     */
    private void loadHolderData() {
        // The cache is filled by the TAG_INS_INFO response, so a read-only view opened again
        // reuses it without another request.
        if (InsuranceCache.getInstance().getBasicData() != null) {
            fillForm(InsuranceCache.getInstance().getBasicData());
        } else {
            // 请求初始信息
            requestData(0);
        }
    }

    @Override
    public void onResult(Object o) {
        switch (clickAction) {
            case ACTION_BACK:
                break;
            case ACTION_IDCARD:
                // The ID card picker returns a list holding the front path first and then the back
                // path.
                ArrayList<String> cards = (ArrayList<String>) o;
                frontImagePath = cards.get(0);
                backImagePath = cards.get(1);
                // 刷新上传路径
                if (imagePaths != null) {
                    imagePaths = null;
                }
                ImageLoader.display(getActivity(), "file://" + cards.get(0), idFrontImage);
                ImageLoader.display(getActivity(), "file://" + cards.get(1), idBackImage);
                break;
            case ACTION_DEVICE_ID:
                DeviceInfo info = (DeviceInfo) o;
                formData.put("deviceId", info.getDevId());
                deviceIdView.setText(info.getImei());
                bikeBrandView.setText(info.getBrand());
                if (!ToastUtil.isEmpty(info.getBrand())) {
                    formData.put("bicycleBrand", info.getBrand());
                }
                break;
            case ACTION_BRAND:
                BrandEntity brand = (BrandEntity) o;
                // The English and Chinese brand names are joined with no separator, and that
                // joined text is both shown and submitted.
                String brandName = brand.getBrandNameEn() + brand.getBrandNameZh();
                bikeBrandView.setText(brandName);
                formData.put("bicycleBrand", brandName);
                break;
            case ACTION_SUBMIT:
                break;
            case ACTION_BIKE_TYPE:
                // The picker returns an index into bikeTypes; the number is submitted and its
                // label is shown.
                int type = (Integer) o;
                formData.put("bicycleType", type);
                bikeTypeView.setText(bikeTypes[type]);
                break;
        }
    }

    /**
     * 提交事件
     */
    private void submit() {
        // Fields are checked in order, and the first failure shows its message and stops. The ID
        // pattern accepts 15 digits, 18 digits, or 17 digits followed by a digit or X. The phone
        // pattern needs one or more leading 1s followed by 10 digits, as in an 11-digit number
        // starting with 1. The address must be at least 10 characters after trimming.
        if (TextUtils.isEmpty(nicknameEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入昵称");
        } else if (TextUtils.isEmpty(idCardEdit.getText().toString().trim()) ||
                !ToastUtil.matches(idCardEdit.getText().toString().trim(), "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
            ToastUtil.showToast(getActivity(), "请输入正确的身份证号码");
        } else if (TextUtils.isEmpty(frontImagePath) || TextUtils.isEmpty(backImagePath)) {
            ToastUtil.showToast(getActivity(), "请设置身份证照片");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) ||
                !ToastUtil.matches(phoneEdit.getText().toString().trim(), "^[1]+\\d{10}")) {
            ToastUtil.showToast(getActivity(), "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(addressEdit.getText().toString().trim()) || addressEdit.getText().toString().trim().length() < 10) {
            ToastUtil.showToast(getActivity(), "请输入不少于10字的现住址");
        } else if (TextUtils.isEmpty(bikeBrandView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择车辆品牌");
        } else if (TextUtils.isEmpty(bikeModelEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入车辆型号");
        } else if (TextUtils.isEmpty(beamFrameEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输车架五通号");
        } else if (TextUtils.isEmpty(deviceIdView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择需要投保的设备");
        } else if (TextUtils.isEmpty(bikeTypeView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择车辆类型");
        } else if (TextUtils.isEmpty(bikePriceEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入车辆购买价格");
        } else {
            // 最后提交图片
            String price = bikePriceEdit.getText().toString().trim();
            // The price field is not checked to be numeric. A non-numeric price or one outside int
            // range shows a message here, and the form is not submitted.
            try {
                formData.put("bicyclePrice", Integer.valueOf(price));
            } catch (NumberFormatException e) {
                ToastUtil.showToast(getActivity(), "请输入正确的车辆购买价格");
                return;
            }
            // parseIdCard adds gender and birth to formData, or shows a message and blocks the
            // submit.
            if (!parseIdCard()) {
                return;
            }
            // 防止为修改直接提交
            if (resubmitting && formData.isEmpty()) {
                ToastUtil.showToast(getActivity(), "请修改被驳回数据");
                return;
            }
            // The loading message shows on every valid submit, but the uploading flag lets only
            // one upload chain run at a time; onTaskEvent clears it.
            mainActivity.showLoading(getResources().getString(R.string.uploading));
            if (!uploading) {
                uploading = true;
                uploadImages();
            }
        }
    }

    /**
     * 解析身份证号
     *
     * @return 是否在16周岁以上
     */
    private boolean parseIdCard() {
        try {
            // 计算出生日期和性别
            String idcard = idCardEdit.getText().toString().trim();
            // Characters 7 to 14 are read as yyyyMMdd; a birth date less than 16 years back blocks
            // the submit. A 15-digit number has no index 16, so the gender step throws, and the
            // catch asks for an 18-digit number.
            Date birthday = DateUtils.parseDate(idcard.substring(6, 14), "yyyyMMdd");
            if (!DateUtils.isWithinYears(birthday, 16)) {
                ToastUtil.showToast(getActivity(), "小于16周岁无法购买此保障服务");
                return false;
            }
            // The 17th character sets gender: an even digit gives 1 and an odd one gives 0, so 4
            // gives 1 and 7 gives 0.
            int sex = Integer.valueOf(idcard.substring(16, 17)) % 2 == 0 ? 1 : 0;
            formData.put("gender", sex);
            // The birth date is sent as epoch milliseconds.
            formData.put("birth", birthday.getTime());
        } catch (Exception e) {
            ToastUtil.showToast(getActivity(), "请输入18位有效身份证号码");
            return false;
        }
        return true;
    }

    private void uploadImages() {
        // On the first upload both photos are compressed to at most 720 by 1280 on a worker thread
        // and written to files, then the upload is posted. A failed photo is reported and leaves
        // its slot unset.
        if (imagePaths == null) {
            imagePaths = new String[2];
            // 压缩图片
            Thread writeTask = new Thread() {
                public void run() {
                    try {
                        File frontImage = ImageLoader.writeToFile(
                                ImageLoader.compressImage(frontImagePath, 720, 1280).toByteArray());
                        imagePaths[0] = frontImage.getAbsolutePath();
                    } catch (IOException e) {
                        CrashReporter.reportException(e);
                    }
                    try {
                        File backImage = ImageLoader.writeToFile(
                                ImageLoader.compressImage(backImagePath, 720, 1280).toByteArray());
                        imagePaths[1] = backImage.getAbsolutePath();
                    } catch (IOException e) {
                        CrashReporter.reportException(e);
                    }
                    uploadImageTask();
                }
            };
            writeTask.start();
        } else if ((resubmitting && TextUtils.equals(imagePaths[0], frontImagePath))
                || (formData.containsKey("idForeImg") && formData.containsKey("idBackImg"))) {
            // 上次上传成功不需重新上传
            uploadData();
        } else {
            // Paths were prepared earlier, for example before a failed image upload, so only the
            // upload request is repeated.
            uploadImageTask();
        }
    }

    private void uploadImageTask() {
        // Posted to the UI thread because the compression thread calls this method, and the load
        // dialog must be shown from the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskEntity entity = new TaskEntity(getOwnerTag(),
                        TAG_IMAGE_UPLOAD, AppConstants.MULTI_UPLOAD_URL, imagePaths);
                entity.setHttpType(2);
                mainActivity.loadWithDialog(entity, getResources().getString(R.string.uploading));
            }
        });
    }

    /**
     * 上传保险信息
     */
    private void uploadData() {
        // A new holder record posts to the upload endpoint; a resubmission adds policyId and posts
        // to the update endpoint instead.
        String uri = AppConstants.SERVER_URL + "/app/policy/uploadHolderInfo.do";
        if (resubmitting) {
            formData.put("policyId", insId);
            uri = AppConstants.SERVER_URL + "/app/policy/updateHolderInfo.do";
        }
        TaskEntity entity = new TaskEntity(uri, getOwnerTag(), JsonUtils
                .toJson2(formData), TAG_DATA_UPLOAD);
        mainActivity.loadWithDialog(entity, getResources().getString(R.string.uploading));
    }

    /**
     * 查询初始信息
     *
     * @param type 查询类型 0-自身信息 1-获取设备列表
     */
    private void requestData(int type) {
        // A type other than 0 or 1 leaves the URI and tag null.
        String uri = null;
        String tag = null;
        switch (type) {
            case 0:
                uri = AppConstants.SERVER_URL + "/app/policy/findHolderInfo/" + insId + ".do";
                tag = TAG_INS_INFO;
                break;
            case 1:
                uri = AppConstants.SERVER_URL + "/app/policy/findDevices.do";
                tag = TAG_DEV_LIST;
                break;
        }
        LogUtil.saveCache(getOwnerTag(), uri);
        TaskEntity entity = new TaskEntity(uri, getOwnerTag(), null, tag);
        entity.setHttpType(1);
        mainActivity.loadWithDialog(entity, getResources().getString(R.string.loadingData));
    }

    private void fillForm(InsBasicData basicData) {
        nicknameEdit.setText(basicData.getUsername());
        idCardEdit.setText(basicData.getIdCode());
        phoneEdit.setText(basicData.getTelephone());
        addressEdit.setText(basicData.getAddress());
        bikeBrandView.setText(basicData.getBicycleBrand());
        bikeModelEdit.setText(basicData.getBicycleModel());
        beamFrameEdit.setText(basicData.getBicycleFrame());
        deviceIdView.setText(basicData.getDeviceImei());
        // The saved bicycle type number is used as an index into bikeTypes.
        bikeTypeView.setText(bikeTypes[basicData.getBicycleType()]);
        bikePriceEdit.setText(String.valueOf(basicData.getBicyclePrice()));
        // Both image names are needed. imagePaths and the front path then hold the same server
        // name, which lets uploadImages skip image upload on resubmit while the photos stay
        // unchanged. The names are shown by prefixing the image server URL.
        if (!ToastUtil.isEmpty(basicData.getIdForeImg()) &&
                !ToastUtil.isEmpty(basicData.getIdBackImg())) {
            imagePaths = new String[]{basicData.getIdForeImg(), basicData.getIdBackImg()};
            // 刷新上传路径
            frontImagePath = basicData.getIdForeImg();
            backImagePath = basicData.getIdBackImg();
            ImageLoader.display(getActivity(), AppConstants.TFS_UPLOAD_URL +
                    basicData.getIdForeImg(), idFrontImage);
            ImageLoader.display(getActivity(), AppConstants.TFS_UPLOAD_URL +
                    basicData.getIdBackImg(), idBackImage);
        }
        // The reject reason is shown only while the step is in state 3.
        if (!TextUtils.isEmpty(basicData.getRejectMsg())
                && stepController.getCurrentStep().getState() == 3) {
            rejectReasonView.setVisibility(View.VISIBLE);
            rejectReasonView.setText("驳回原因:" + basicData.getRejectMsg());
        }
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity entity) {
        try {
            String result = entity.getResult();
            // A successful image upload returns the server names, front first then back. They go
            // into formData, and the form data upload follows. A failure clears the uploading flag
            // so the user can retry.
            if (tag.equals(TAG_IMAGE_UPLOAD)) {
                if (ResultUtil.isSuccess(mainActivity, result, "上传失败，请重新上传")) {
                    ArrayList<String> imagePaths = JsonUtils.getJsonList(result, "result", String.class);
                    formData.put("idForeImg", imagePaths.get(0));
                    formData.put("idBackImg", imagePaths.get(1));
                    uploadData();
                } else {
                    uploading = false;
                }
            } else if (tag.equals(TAG_DATA_UPLOAD)) {
                ResultUtil.Result resultUtil = JsonUtils.fromJsonClass(result, ResultUtil.Result.class);
                // A new record takes its policy id from the result, while a resubmission clears
                // the cache so the next view reloads the server data.
                if (resultUtil.success) {
                    // 保存成功设置保单Id
                    if (!resubmitting) {
                        insId = JsonUtils.getJsonInt(result, "result");
                        stepController.setInsId(insId);
                    } else {
                        InsuranceCache.getInstance().setBasicData((InsBasicData) null);
                    }
                    // 当前步骤已完成
                    stepController.getCurrentStep().setState(4);
                    // 解锁下一步
                    if (stepController.getNextStep().getState() == 0) {
                        stepController.getNextStep().setState(1);
                    }
                    // The next fragment gets the policy id and the same step list, so it sees the
                    // step states just changed.
                    Bundle bundle = new Bundle();
                    bundle.putInt("ins_id", insId);
                    bundle.putSerializable("steps", steps);
                    startFragment(UploadPicFragment.class.getName(), bundle,
                            false, 0, 0);
                    ToastUtil.showToast(getActivity(), getResources().
                            getString(R.string.upload_success));
                } else if (resultUtil.errorCode.equals("024050") || resultUtil.errorCode.equals("024054")) {
                    ToastUtil.showToast(getActivity(), "该设备已经购保,请更换其他设备");
                } else {
                    // The message shown depends on whether LoginManager.handleAuthError returns
                    // true for this error code.
                    if (LoginManager.handleAuthError(mainActivity, resultUtil.errorCode)) {
                        ToastUtil.showToast(getActivity(), "服务器异常，请重新上传");
                    } else {
                        ToastUtil.showToast(getActivity(), "上传失败，请重新上传");
                    }
                }
                // Cleared after any form data response, successful or not, so submit can start a
                // new upload.
                uploading = false;
            } else if (TAG_INS_INFO.equals(tag)) {
                if (ResultUtil.isSuccess(mainActivity, result, getResources().getString(R.string.loadError))) {
                    LogUtil.saveCache(getOwnerTag(), result);
                    InsBasicData basicData = JsonUtils.getJsonObject(result, "result", InsBasicData.class);
                    InsuranceCache.getInstance().setBasicData(basicData);
                    fillForm(basicData);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            if (tag.equals(TAG_IMAGE_UPLOAD) || tag.equals(TAG_DATA_UPLOAD)) {
                ToastUtil.showToast(getActivity(), "上传失败，请重新上传");
            }
            uploading = false;
        }
    }

    /**
     * Click listener that carries one action code, so one class serves every button.
     */
    private class ActionClickListener implements View.OnClickListener {
        private int position;

        public ActionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // In read-only mode every click is ignored except back.
            if (viewOnly && position != ACTION_BACK && position != 8) {
                return;
            }
            // Stored before any picker opens, so its result reaches the matching branch of
            // onResult.
            clickAction = position;
            switch (position) {
                case ACTION_BACK:
                    finishWithResult(InsBasicDataFragment.this, null,
                            R.anim.slide_out_right);
                    break;
                case ACTION_IDCARD:
                    Bundle bundle = null;
                    // When either photo is already set, both paths are passed so the picker can
                    // show them; a first visit passes no arguments.
                    if (!TextUtils.isEmpty(frontImagePath) || !TextUtils.isEmpty(backImagePath)) {
                        // 非第一次设置
                        bundle = new Bundle();
                        bundle.putString("foreImg", frontImagePath);
                        bundle.putString("backImg", backImagePath);
                    }
                    startFragment(IdCardUploadFragment.class.getName(),
                            bundle, true, R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    break;
                case ACTION_BRAND:
                    bundle = new Bundle();
                    bundle.putBoolean("other", true);
                    startFragment(BrandSelectFragment.class.getName(), bundle, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case ACTION_DEVICE_ID:
                    startFragment(DeviceListFragment.class.getName(), null, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case ACTION_SUBMIT:
                    submit();
                    break;
                case ACTION_BIKE_TYPE:
                    bundle = new Bundle();
                    // The picker gets the same label array that onResult uses to turn the chosen
                    // index into text.
                    bundle.putStringArray("bikeType", bikeTypes);
                    startFragment(BikeTypeFragment.class.getName(), bundle,
                            true, R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    break;
            }
        }
    }
}
