/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday and age, region,
 * height, weight, phone, email and head photo, plus a QR code dialog. On load it fills the views
 * from the cached account, then asks the server for newer data, whose reply arrives in onTaskEvent
 * under the key "reqInfo". Each edit is written into userInfo and, when it changes a value, into
 * updateParams, which saveInfo validates and uploadInfo sends as one JSON request. The head photo
 * follows its own chain: picker page, onResult, crop activity, onActivityResult, image upload,
 * then a second request that links the uploaded path to the user. lastClickIndex is shared by the
 * click listener and onResult, so a returned value reaches the row that opened the child page.
 */
package com.melravex.bicycle.view.person.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.create.ImgUploadBean;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CityCodeLookup;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.custom.dialog.DatePicker;
import com.melravex.bicycle.view.customView.crop.CropImage;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.person.setting.SelectCityFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基本资料及二维码界面
 */

public class InfoFragment extends BaseFragment {

    /**
     * Set in onLoad. Every task is run and every child page opened through it, so methods that
     * start tasks need onLoad to have run first.
     */
    private MainActivity activity;

    //头像
    private ImageView headPhotoView;

    //性别
    private TextView genderView;
    //生日
    private TextView birthdayView;
    //年龄
    private TextView ageView;
    //所在地
    private TextView regionView;
    //昵称
    private EditText nicknameEdit;
    //身高
    private EditText statureEdit;
    //体重
    private EditText weightEdit;
    //手机号码
    private EditText phoneEdit;
    //电子邮件
    private EditText emailEdit;
    //头像
    private View headPhotoLayout;
    //二维码
    private View qrCodeLayout;
    //性别
    private View genderLayout;
    //生日选择
    private View birthdayLayout;
    //所在地选择
    private View regionLayout;
    //提交
    private View saveButton;
    //性别选择
    private View genderSelLayout;
    //男
    private TextView manView;
    //女
    private TextView womanView;
    //待上传头像的本地路径
    private String localPhotoPath;
    /**
     * Taken from the cached account when the fragment is created. It can be null, so onLoad
     * refreshes the views only when it exists, and requestUserInfo then falls back to time 0.
     */
    private UserInfo userInfo = AccountManager.getInstance().getUserInfo();
    //上一次点击的条目
    private int lastClickIndex;
    //性别选择时标记
    private View genderArrow;
    //标志性别选择功能区显示状态
    private boolean genderSelOpen;
    /**
     * Server path of the uploaded head image. When it is non-empty the image is already on the
     * server, and uploadHeadImage only resubmits the link. onActivityResult and the dialog's
     * cancel clear it so that a new picture is uploaded afresh.
     */
    private String uploadedPhotoUrl;
    /**
     * Last array from the city page, used as onResult reads it: index 0 is the province code, 1
     * the name shown and 2 the city code.
     */
    private String[] selectedRegion;
    //保存更新的信息组
    private HashMap<String, Object> updateParams = new HashMap<>();
    /**
     * Parsed reply of the image upload. Only its first result entry is used, as the path handed to
     * submitHeadPhoto.
     */
    private ImgUploadBean uploadResult;

    @Override
    public void onTaskEvent(String taskKey, TaskEntity task) {
        // Single callback for all four network tasks, told apart by taskKey. Each branch acts only
        // when ResultUtil.isSuccess accepts the reply; the last three pass it a failure message,
        // while "reqInfo" passes null. Any exception inside is caught at the end, so it does not
        // leave the callback.
        try {
            String taskResult = task.getResult();
            if ("reqInfo".equals(taskKey)) {
                if (ResultUtil.isSuccess(activity, taskResult, null)) {
                    UserInfo info = JsonUtils.getJsonObject(taskResult, "result", UserInfo.class);
                    if (info != null) {
                        // The server object lacks the local fields, so account, device, user id,
                        // password and the four counters are copied from the cached user before it
                        // replaces userInfo. The update time becomes now, and the next
                        // requestUserInfo sends it.
                        info.setAccount(userInfo.getAccount());
                        info.setDeviceId(userInfo.getDeviceId());
                        info.setUpdateTime(System.currentTimeMillis());//更新同步时间
                        info.setUserId(userInfo.getUserId());
                        info.setDeviceId(userInfo.getDeviceId());
                        info.setPasswd(userInfo.getPasswd());
                        info.setDynamicNum(userInfo.getDynamicNum());
                        info.setFriendNum(userInfo.getFriendNum());
                        info.setFansNum(userInfo.getFansNum());
                        info.setAttationNum(userInfo.getAttationNum());
                        userInfo = info;
                        refreshViews();
                        //同步后保存用户信息
                        AccountManager.getInstance().saveUserInfo(userInfo);
                    }
                }
            } else if ("updateInfo".equals(taskKey)) {
                if (ResultUtil.isSuccess(activity, taskResult, getResources().getString(R.string.upload_failure))) {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.upload_success));
                    //刷新个人主页数据
                    AccountManager.getInstance().saveUserInfo(userInfo);
                    Bundle bundle = new Bundle();
                    // Refresh flag 1 tells the page underneath to reload. The back handler sends
                    // the same bundle.
                    bundle.putInt("refresh", 1);
                    activity.finishFragment(this, bundle, R.anim.slide_out_right);
                }
            } else if ("uploadImage".equals(taskKey)) {
                if (ResultUtil.isSuccess(activity, taskResult, getResources().getString(R.string.upload_failure))) {
                    // Runs only after the link request succeeds. The image shown is the local
                    // cropped file, not a download. Clearing localPhotoPath makes the next tap on
                    // the photo row open the picker again.
                    userInfo.setHeadPhoto(uploadedPhotoUrl);
                    ImageLoader.display(getActivity(), "file://" + localPhotoPath, new RoundedBitmapTransform(getActivity()), headPhotoView);
                    localPhotoPath = null;
                    AccountManager.getInstance().saveUserInfo(userInfo);
                    ToastUtil.show(getActivity(), getResources().getString(R.string.upload_success));
                }
            } else if ("uploadHeadImg".equals(taskKey)) {//上传头像回调
                if (ResultUtil.isSuccess(activity, taskResult, getResources().getString(R.string.upload_failure))) {
                    uploadResult = JsonUtils.fromJsonClass(taskResult, ImgUploadBean.class);
                    // The first entry of the upload result is the server path, and it goes
                    // straight into the second request that links it to the user.
                    submitHeadPhoto(uploadResult.result.get(0).toString());
                }
            }
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.b(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_info, container,false);
    }

    /**
     * Must run before any method touches these views. onLoad calls it first, with the fragment's
     * root view.
     */
    private void initViews(View view) {
        headPhotoView = (ImageView) view.findViewById(R.id.iv_info_headPhoto);
        genderView = (TextView) view.findViewById(R.id.tv_info_gender);
        birthdayView = (TextView) view.findViewById(R.id.tv_info_birthday);
        ageView = (TextView) view.findViewById(R.id.tv_info_age);
        regionView = (TextView) view.findViewById(R.id.tv_info_region);
        nicknameEdit = (EditText) view.findViewById(R.id.et_info_nickanme);
        statureEdit = (EditText) view.findViewById(R.id.et_info_stature);
        weightEdit = (EditText) view.findViewById(R.id.et_info_weight);
        phoneEdit = (EditText) view.findViewById(R.id.et_info_phoneNum);
        emailEdit = (EditText) view.findViewById(R.id.et_info_email);
        headPhotoLayout = view.findViewById(R.id.rl_info_headPhoto);
        qrCodeLayout = view.findViewById(R.id.rl_info_QRCode);
        genderLayout = view.findViewById(R.id.rl_info_gender);
        birthdayLayout = view.findViewById(R.id.rl_info_birthday);
        regionLayout = view.findViewById(R.id.rl_info_region);
        saveButton = view.findViewById(R.id.tv_info_keep);
        genderSelLayout = view.findViewById(R.id.rl_info_genderSel);
        manView = (TextView) view.findViewById(R.id.tv_info_man);
        womanView = (TextView) view.findViewById(R.id.tv_info_woman);
        genderArrow = view.findViewById(R.id.iv_info_genderArrow);
    }


    @Override
    public void onLoad() {
        activity = (MainActivity) getActivity();
        initViews(getView());
        // Each listener's index selects its case in InfoClickListener and is then stored in
        // lastClickIndex for onResult: 0 photo, 1 QR code, 2 gender row, 3 birthday, 4 region, 5
        // save, 6 man, 7 woman.
        headPhotoLayout.setOnClickListener(new InfoClickListener(0));
        qrCodeLayout.setOnClickListener(new InfoClickListener(1));
        genderLayout.setOnClickListener(new InfoClickListener(2));
        birthdayLayout.setOnClickListener(new InfoClickListener(3));
        regionLayout.setOnClickListener(new InfoClickListener(4));
        saveButton.setOnClickListener(new InfoClickListener(5));
        manView.setOnClickListener(new InfoClickListener(6));
        womanView.setOnClickListener(new InfoClickListener(7));
        if (userInfo != null) {
            refreshViews();
        }
        //向服务端请求信息
        requestUserInfo();
    }


    /**
     * The picker starts at today's date. On confirm, the date is accepted only if
     * isBeforeFormatted places it before today, with both compared as yyyy-MM-dd. Otherwise an
     * error toast is shown and nothing changes.
     */
    private void showBirthdayPicker() {
        final DatePicker dp = new DatePicker(getActivity(), DateUtils.formatNow("yyyy-MM-dd"));
        dp.getConfirmButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dp.dismiss();
                String dateValue = dp.getDateWheel().getSelectedDate();
                boolean isValid = DateUtils.isBeforeFormatted(dateValue, DateUtils.formatNow("yyyy-MM-dd"), "yyyy-MM-dd");
                if (!isValid) {
                    ToastUtil.showError(getActivity(), "请求选择有效的日期");
                } else {
                    //显示出生日期及年龄
                    birthdayView.setText(dateValue);
                    // Age is derived from the date string. The birthday is stored as milliseconds,
                    // parsed from that same string with DATE_FORMAT.
                    ageView.setText(String.valueOf(DateUtils.getAgeFromBirthYear(dateValue)));
                    //更新临时数据
                    userInfo.setBirth(DateUtils.parseDate(dateValue, DateUtils.DATE_FORMAT).getTime());
                    updateParams.put("birth", userInfo.getBirth());
                }
            }
        });
    }

    private void refreshViews() {
        // Gender 0 shows as man, and any other value shows as woman.
        String gender = userInfo.getGender() == 0 ? getResources().getString(R.string.man) : getResources().getString(R.string.woman);
        LogUtil.debug(getPageTag(), "详情：" + userInfo.toString());
        genderView.setText(gender);
        regionView.setText(CityCodeLookup.getCityByCode(getActivity(), userInfo.getCityCode()));
        nicknameEdit.setText(userInfo.getNickname());
        phoneEdit.setText(userInfo.getTelephone());
        emailEdit.setText(userInfo.getEmail());
        // Birth is held in milliseconds and formatted to yyyy-MM-dd for display. That same string
        // feeds the age, which is recomputed on each refresh and written back into userInfo.
        String birthday = DateUtils.formatMillis("yyyy-MM-dd", userInfo.getBirth());
        //刷新出生日期
        birthdayView.setText(birthday);
        //刷新年龄
        userInfo.setAge(DateUtils.getAgeFromBirthYear(birthday));
        ageView.setText(String.valueOf(userInfo.getAge()));
        // A stature or weight of 0 or less counts as unset, so its field stays empty and saveInfo
        // will ask for a value.
        if (userInfo.getStature() > 0) {
            statureEdit.setText(String.valueOf(userInfo.getStature()));
        }
        if (userInfo.getWeight() > 0) {
            weightEdit.setText(String.valueOf(userInfo.getWeight()));
        }
        loadHeadPhoto(userInfo.getHeadPhoto());
    }

    private void loadHeadPhoto(String headPhotoUrl) {
        if (TextUtils.isEmpty(headPhotoUrl)) {
            // An empty path falls back to the app icon. Otherwise the stored relative path is
            // joined to TFS_UPLOAD_URL. Both branches use the same rounded transform.
            Glide.with(activity).load(R.drawable.ic_launcher).transform(new RoundedBitmapTransform(activity, 4)).into(headPhotoView);
        } else {
            ImageLoader.display(getActivity(), AppConstants.TFS_UPLOAD_URL + headPhotoUrl, new RoundedBitmapTransform(activity, 4), headPhotoView);
        }
    }

    /**
     * Checks the fields in a fixed order (nickname, birthday, city, height, weight, phone) and
     * stops at the first gap with a toast. Changed values are written into userInfo and
     * updateParams as each check passes, so a stop at a later check leaves the earlier changes
     * recorded.
     */
    private void saveInfo() {
        String nickname = nicknameEdit.getText().toString().trim();
        String birthday = birthdayView.getText().toString().trim();
        String stature = statureEdit.getText().toString().trim();
        String weight = weightEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showError(getActivity(), "请填写昵称");
            return;
        } else if (!nickname.equals(userInfo.getNickname())) {
            updateParams.put("nickname", nickname);
            userInfo.setNickname(nickname);
        }
        if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showError(getActivity(), "请选择出生日期");
            return;
        }
        // The city is checked on userInfo, not on the text view, because only onResult or the
        // server data sets the code.
        if (TextUtils.isEmpty(userInfo.getCityCode())) {
            ToastUtil.showError(getActivity(), "请选择城市");
            return;
        }
        if (TextUtils.isEmpty(stature)) {
            ToastUtil.showError(getActivity(), "请填写身高值");
            return;
        } else if (Integer.valueOf(stature) != userInfo.getStature()) {
            userInfo.setStature(Integer.valueOf(stature));
            updateParams.put("stature", Integer.valueOf(stature));
        }
        if (TextUtils.isEmpty(weight)) {
            ToastUtil.showError(getActivity(), "请填写体重值");
            return;
        } else if (Integer.valueOf(weight) != userInfo.getWeight()) {
            userInfo.setWeight(Integer.valueOf(weight));
            updateParams.put("weight", Integer.valueOf(weight));
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showError(getActivity(), "请填写手机号码");
            return;
        } else if (!phone.equals(userInfo.getTelephone())) {
            updateParams.put("telephone", phone);
        }
        // Reached only when every check passed. uploadInfo sends nothing if no value changed.
        uploadInfo();
    }

    /**
     * Opens the crop activity with request code 100, which onActivityResult matches. Circle crop
     * is on, and the equal aspect values of 200 and 200 ask for a square result.
     */
    private void startCrop(Uri src) {
        Intent intent = new Intent(getActivity(), CropImage.class);
        Bundle bundle = new Bundle();
        bundle.putString("circleCrop", "true");
        bundle.putInt("aspectX", 200);
        bundle.putInt("aspectY", 200);
        intent.setDataAndType(src, "image/*");
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The cropped file path comes back under "data-src". A missing extras bundle or an empty
        // path ends the flow without an upload.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (intent.getExtras() == null) {
                return;
            }
            localPhotoPath = intent.getExtras().getString("data-src");
            if (!ToastUtil.isEmpty(localPhotoPath)) {
                // Cleared first, so uploadHeadImage uploads this new file instead of resubmitting
                // an older server path.
                uploadedPhotoUrl = null;
                uploadHeadImage(localPhotoPath);
            }
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadHeadImage(String url) {
        // A path kept from an earlier successful upload skips the upload and repeats only the link
        // request.
        if (!TextUtils.isEmpty(uploadedPhotoUrl)) {
            submitHeadPhoto(uploadedPhotoUrl);
            return;
        }
        String ids[] = new String[]{url};
        // The file path array is the payload of this upload task, whose reply comes back as
        // "uploadHeadImg".
        TaskEntity entity = new TaskEntity(getPageTag(), "uploadHeadImg", AppConstants.MULTI_UPLOAD_URL, ids);
        entity.setHttpType(2);
        activity.executeTaskWithLoading(entity, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onResult(Object returnValue) {
        // Routes a child page's return value by the row last tapped. Index 0 expects the picker's
        // list of paths and index 4 the city page's string array; other indexes or types are
        // ignored.
        switch (lastClickIndex) {
            case 0:
                if (!(returnValue instanceof ArrayList)) {
                    return;
                }
                ArrayList<String> headPhotoUrl = (ArrayList<String>) returnValue;
                try {
                    // The first chosen image is compressed and written to a temp file, and that
                    // file's Uri is what the crop activity receives.
                    startCrop(Uri.fromFile(ImageLoader.writeTempFile(
                            ImageLoader.compress(headPhotoUrl.get(0), 200, 360).toByteArray())));
                } catch (IOException e) {
                    // An I/O failure is shown to the user and reported, and the photo stays
                    // unchanged.
                    ToastUtil.showError(getActivity(), "图片获取失败，请重新选择");
                    CrashReporter.reportException(e);
                }
                break;
            case 4:
                if (returnValue instanceof String[]) {
                    selectedRegion = (String[]) returnValue;
                    //刷新城市数据
                    updateParams.put("cityCode", selectedRegion[2]);
                    regionView.setText(selectedRegion[1]);
                    userInfo.setProvinceCode(selectedRegion[0]);
                    userInfo.setCityCode(selectedRegion[2]);
                }
                break;
        }
    }

    /**
     * One listener class serves every row, each instance told apart by the index fixed at
     * construction.
     */
    private class InfoClickListener implements View.OnClickListener {
        private int index;

        public InfoClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    // With no pending local file, the picker opens. A pending file means an upload
                    // or link request did not finish, so the user is asked to retry or pick again.
                    // The early return leaves lastClickIndex unchanged.
                    if (ToastUtil.isEmpty(localPhotoPath)) {
                        openSurplusPage();
                    } else {
                        showPhotoDialog();
                        return;
                    }
                    break;
                case 1://弹出二维码界面
                    new QrCodeDialog(
                            getActivity(),
                            String.valueOf(AccountManager.getInstance().getUserId()),
                            userInfo.getNickname(),
                            0).show();
                    break;
                case 2:
                    // Tapping the row toggles the panel with the current gender highlighted.
                    // Closing it this way commits nothing, because the gender passed in equals the
                    // stored one.
                    selectGender(userInfo.getGender());
                    break;
                case 3:
                    showBirthdayPicker();
                    break;
                case 4:
                    activity.openFragment(SelectCityFragment.class.getName(), null, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 5:
                    saveInfo();
                    break;
                case 6:
                    // Choosing man or woman closes the open panel through the toggle in
                    // selectGender, which then commits the choice.
                    selectGender(0);
                    break;
                case 7:
                    selectGender(1);
                    break;
                default:
                    break;
            }
            // Recorded after the action, so the next onResult sees which row opened the child
            // page.
            lastClickIndex = index;
        }
    }

    /**
     * Each call flips the panel's open state. A choice is committed only on the call that closes
     * the panel, and only if it differs from the stored gender. Example: stored 0, tap the row
     * (panel opens, man highlighted), tap woman (panel closes, gender becomes 1, updateParams gets
     * gender 1, text shows woman).
     */
    private void selectGender(int cusGender) {
        genderSelOpen = !genderSelOpen;
        genderSelLayout.setVisibility(genderSelOpen ? View.VISIBLE : View.GONE);
        genderArrow.setSelected(genderSelOpen);
        womanView.setSelected(cusGender == 1);
        manView.setSelected(cusGender == 0);
        LogUtil.debug(getPageTag(), "性别选择=" + cusGender);
        if (!genderSelOpen) {
            if (userInfo.getGender() != cusGender) {
                userInfo.setGender(cusGender);
                updateParams.put("gender", cusGender);
                genderView.setText(getResources().getString(cusGender == 1 ? R.string.woman : R.string.man));
            }
        }
    }

    //请求个人信息
    private void requestUserInfo() {
        String url;
        // Example: user id 42 with no cached user gives /app/user/query/42/0.do after SERVER_URL.
        // A cached user sends its last sync time instead of 0.
        long millis = userInfo == null ? 0 : userInfo.getUpdateTime();
        url = AppConstants.SERVER_URL + "/app/user/query/" + AccountManager.getInstance().getUserId() + "/" + millis + ".do";
        TaskEntity entity = new TaskEntity(url, getPageTag(), null, "reqInfo");
        entity.setHttpType(1);
        activity.executeTask(entity);
    }

    /**
     * Sends only the changed fields, serialised to JSON by toJson2. With an empty map no request
     * is made, so the page stays open.
     */
    private void uploadInfo() {
        if (updateParams != null && !updateParams.isEmpty()) {
            String params = JsonUtils.toJson2(updateParams);
            LogUtil.debug(getPageTag(), "上传数据：" + params);
            TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/user/updateUser.do", getPageTag(), params, "updateInfo");
            activity.executeTaskWithLoading(entity, getResources().getString(R.string.loadingData));
        }
    }


    /**
     * 提交头像地址
     */
    private void submitHeadPhoto(String headURL) {
        // Stored so a later retry can resubmit without uploading the image again. It is also what
        // onTaskEvent writes as the new head photo.
        uploadedPhotoUrl = headURL;
        // The server path is placed inside the URL itself, followed by .do. The reply is handled
        // under "uploadImage".
        String url = AppConstants.SERVER_URL + "/app/user/updateHeadPhoto/" + headURL + ".do";
        TaskEntity entity = new TaskEntity(url, getPageTag(), null, "uploadImage");
        entity.setHttpType(1);
        activity.executeTaskWithLoading(entity, getResources().getString(R.string.uploading));
    }

    /*显示上传头像确认提示*/
    private void showPhotoDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.show("上传头像", "确定上传已选择图片，取消重新选择图片", "确定");
        dialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Retries the last attempt: the upload of the cropped file, or only the head
                // photo link when an earlier upload already returned its server path.
                uploadHeadImage(localPhotoPath);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                //清空已上传的头像地址，跳转至相册界面
                uploadedPhotoUrl = null;
                openSurplusPage();
            }
        });
    }

    /**
     * Opens the photo picker. Its selection comes back through onResult, which handles it under
     * index 0.
     */
    private void openSurplusPage() {
        Bundle bundle = new Bundle();
        // Limits the picker to a single image, since only index 0 is used in onResult.
        bundle.putInt("surplus_count", 1);
        activity.openFragment(PhotoPickerFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back always closes this page with refresh 1 and returns true, so the press counts as
     * handled. Edits not yet saved are not sent.
     */
    @Override
    public boolean isBackInterceptedFlag() {
        //返回个人主页并刷新界面
        Bundle bundle = new Bundle();
        bundle.putInt("refresh", 1);
        activity.finishFragment(this, bundle, R.anim.slide_out_right);
        return true;
    }
}
