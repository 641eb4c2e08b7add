/*
 * Shows and edits the signed-in user's profile rows (avatar, nickname, gender, password, birthday,
 * city, QR code, phone, emergency phone, email). onCreate binds the views, then builds a
 * PersonalInfoPresenter around the shared MessageHandler and either fetches from the network or
 * loads local data. Tapping a row either starts a picker activity, whose result arrives in
 * onActivityResult and is submitted through the presenter, or hides the data list and shows a
 * ModifyInfoFragment, with selectedItem recording which row was tapped. The public static
 * accessors expose private state and actions to classes built with this activity, such as the
 * handler and listeners. onDestroy releases the presenter and deletes any cropped image file.
 */
package com.melravex.bicycle.view.personal.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonalInformationEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.custom.CircleImageView;
import com.melravex.bicycle.view.customView.crop.CropImage;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.view.customView.widget.KJScrollView;
import com.melravex.bicycle.view.newThings.SelectCityActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.ImageLoader;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import unnamed.MessageHandler;
import unnamed.NetworkUtils;
import unnamed.UserInfoUtils;
import unnamed.PersonalInfoDisplay;
import unnamed.LogUtils;
import unnamed.PersonalInfoPresenter;
import unnamed.PrefsHelper;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.StatusBarTint;
import unnamed.ProLoader;
import unnamed.ConfirmDialog;
import unnamed.QrCodeDialog;
import unnamed.LoadingDialog2;
import unnamed.ModifyInfoFragment;
import unnamed.UpdateInfoHandler;
import unnamed.PullRefreshListener;
import unnamed.LogoutClickListener;

/**
 * 修改个人信息
 */
public class UpdateInfoActivity extends FragmentActivity {

    /**
     * 选择城市
     */
    private static final int SELECT_CITY_REQUEST_CODE = 0x01;
    /**
     * 裁剪图片
     */
    private static final int CROP_PHOTO = 0x04;
    /**
     * 选择图片
     */
    private static final int SELECT_PIC = 0x64;
    /**
     * One fragment instance, created on first use in showFragment and reused; it is added on show
     * and removed on hide.
     */
    private ModifyInfoFragment fragment;
    /**
     * Holds a Type constant set just before showFragment, exposed through getSelectedItem.
     */
    private int selectedItem;
    private String userId;
    /**
     * Set in initData2 and nulled in onDestroy; reloadData checks for null so it does nothing
     * after destruction.
     */
    private PersonalInfoPresenter presenter;
    /**
     * Rebuilt on every QR code tap and dismissed in onDestroy.
     */
    private QrCodeDialog qrCodeDialog;

    /**
     * Path returned by the crop screen; the file it names is deleted in onDestroy.
     */
    private String cropImagePath;
    /**
     * First path returned by the photo picker, readable through getPicPath once message 1 is sent.
     */
    private String picPath;

    /**
     * Built at field initialisation with this activity passed twice; the presenter posts to it,
     * and onActivityResult sends it messages 1 and 2.
     */
    private MessageHandler handler = new UpdateInfoHandler(this, this);

    /**
     * Passed to QrCodeDialog as the avatar image.
     */
    private Bitmap avatarBitmap;

    /**
     * Created lazily on the first reloadData, around proImageView, and reused afterwards.
     */
    private ProLoader proLoader;

    private LinearLayout iconLayout;        // 头像
    private LinearLayout nicknameLayout;    // 昵称
    private LinearLayout genderLayout;      // 性别
    private LinearLayout passwordLayout;    // 密码
    private LinearLayout birthdayLayout;    // 生日
    private LinearLayout qrCodeLayout;      // 二维码
    private LinearLayout phoneLayout;       // 电话
    private LinearLayout emailLayout;       // 邮件
    private LinearLayout emergencyPhoneLayout;// 紧急联系人

    private LinearLayout cityLayout;
    /**
     * dataLayout and fragmentLayout are toggled together, so only the data list or the fragment
     * container is visible at a time.
     */
    private LinearLayout dataLayout;
    private LinearLayout fragmentLayout;

    private TextView backView;             // 返回、
    private TextView genderText;           // 性别
    private TextView emailText;            // 邮箱
    private TextView nicknameText;         // 昵称
    private TextView cityText;             // 城市
    private TextView birthdayText;         // 生日
    private TextView phoneText;            // 电话
    private TextView emergencyText;        // 紧急联系电话
    private TextView passwordText;         // 密码
    private TextView passwordTitleText;    // 密码标题

    /**
     * Shown in place of passwordText when initThirdLogin finds a third-party login type of 1, 2 or
     * 3.
     */
    private ImageView passwordImage;        // 透过其他应用第三方登录
    private CircleImageView iconImage;      // 头像

    private ImageView proImageView;
    private LoadingDialog2 loadingDialog;

    private PersonalInformationEntity personalInfo;
    /**
     * Set true when a picked city is submitted; exposed through isCityChanged and setCityChanged.
     */
    private boolean cityChanged;

    /**
     * 是否注册引导后选择跳过修改个人信息的标志
     */
    private boolean regSkip;
    /**
     * 第三方类型
     */
    private int thirdLoginType;
    /**
     * Pull-to-refresh container whose listener is set in initListeners.
     */
    private KJScrollView scrollView;

    /**
     * These static accessors let classes holding an UpdateInfoActivity reach its private fields
     * without adding instance getters.
     */
    public static String getPicPath(UpdateInfoActivity activity){
        return activity.picPath;
    }

    public static ModifyInfoFragment getFragment(UpdateInfoActivity activity){
        return activity.fragment;
    }

    public static void setPersonalInfo(UpdateInfoActivity activity, PersonalInformationEntity personalInfo){
        activity.personalInfo = personalInfo;
    }

    public static PersonalInformationEntity getPersonalInfo(UpdateInfoActivity activity){
        return activity.personalInfo;
    }

    public static PersonalInfoPresenter getPresenter(UpdateInfoActivity activity){
        return activity.presenter;
    }

    public static void setCityChanged(UpdateInfoActivity activity, boolean cityChanged){
        activity.cityChanged = cityChanged;
    }

    public static boolean isCityChanged(UpdateInfoActivity activity){
        return activity.cityChanged;
    }

    public static ProLoader getProLoader(UpdateInfoActivity activity){
        return activity.proLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before initData2, because loadHeadImage uses
        // iconImage and initThirdLogin changes the password views, and before initListeners
        // attaches click handlers to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal_information);
        initStatusBar();
        initViews();
        initData2();
        initListeners();
    }

    private void initStatusBar() {
        // Status bar tinting needs API 19 or higher; older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            StatusBarTint tintManager = new StatusBarTint(this);
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setFullScreen(this, true);// 设置是否全屏
            tintManager.setNavigationBarTintEnabled(true);
            //设置状态栏颜色
            tintManager.setTintColor(Color.parseColor("#2c9dfd"));
        }
    }

    private void initViews() {

        scrollView = (KJScrollView) findViewById(R.id.kjs_update_info_socroll);

        proImageView = (ImageView) findViewById(R.id.iv_update_information_pro);

        iconLayout = (LinearLayout) findViewById(R.id.personal_set_info_icon);
        nicknameLayout = (LinearLayout) findViewById(R.id.personal_set_info_nickname);
        genderLayout = (LinearLayout) findViewById(R.id.personal_set_info_gender);
        passwordLayout = (LinearLayout) findViewById(R.id.personal_set_info_passward);
        birthdayLayout = (LinearLayout) findViewById(R.id.personal_set_info_birthday);
        cityLayout = (LinearLayout) findViewById(R.id.personal_set_info_city);
        qrCodeLayout = (LinearLayout) findViewById(R.id.personal_set_info_qrcode);
        phoneLayout = (LinearLayout) findViewById(R.id.personal_set_info_phone);
        emailLayout = (LinearLayout) findViewById(R.id.personal_set_info_email);
        emergencyPhoneLayout = (LinearLayout) findViewById(R.id.personal_set_info_emergency_phone);

        genderText = (TextView) findViewById(R.id.tv_update_information_gender);
        emailText = (TextView) findViewById(R.id.tv_update_information_email);
        nicknameText = (TextView) findViewById(R.id.tv_update_information_nickname);
        cityText = (TextView) findViewById(R.id.tv_update_information_city);
        birthdayText = (TextView) findViewById(R.id.tv_update_information_birthday);
        phoneText = (TextView) findViewById(R.id.tv_update_information_phone);
        emergencyText = (TextView) findViewById(R.id.tv_update_information_emergencyCall);

        iconImage = (CircleImageView) findViewById(R.id.iv_update_information_icon);
        backView = (TextView) findViewById(R.id.ll_update_information_back);

        dataLayout = (LinearLayout) findViewById(R.id.ll_update_info_showData);
        fragmentLayout = (LinearLayout) findViewById(R.id.ll_update_info_showFragment);

        passwordImage = (ImageView) findViewById(R.id.tv_update_information_password_image);
        passwordTitleText = (TextView) findViewById(R.id.tv_update_information_password_title);
        passwordText = (TextView) findViewById(R.id.tv_update_information_password);
    }

    private void initData2() {

        // The extra defaults to false when the activity was not started from the registration
        // guide.
        regSkip = getIntent().getBooleanExtra("isRegSkip", false);
        LogUtils.log("UpdateInfo-initData()", "isRegSkip=" + regSkip);
        userId = ApplicationData.instance.getAccount();

        presenter = new PersonalInfoPresenter(handler, userId, this);
        // Shows the cached avatar at once, before the profile arrives and populateInfo loads the
        // avatar again.
        loadHeadImage(ApplicationData.instance.getIconUri());
        // 网络可用时，加载网络数据，否则从本地加载
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Uses the same request code 101 as reloadData.
            presenter.fetch(101);
        } else {
            presenter.load();
        }

        initThirdLogin();
    }


    /**
     * 设置第三方登录信息
     *
     * */
    private void initThirdLogin() {
        // 设置第三方应用登录UI显示和事件响应
        thirdLoginType = PrefsHelper.getInt(this, "thirdLogin");
        // The values 1, 2 and 3 each swap the password text for a platform icon; any other value
        // leaves the password row as laid out.
        switch (thirdLoginType) {
            case 1:
                passwordTitleText.setText("第三方登录");
                passwordText.setVisibility(View.GONE);
                passwordImage.setVisibility(View.VISIBLE);
                passwordImage.setImageResource(R.drawable.umeng_socialize_qq_on);
                break;
            case 2:
                passwordTitleText.setText("第三方登录");
                passwordText.setVisibility(View.GONE);
                passwordImage.setVisibility(View.VISIBLE);
                passwordImage.setImageResource(R.drawable.umeng_socialize_wechat);
                break;
            case 3:
                passwordTitleText.setText("第三方登录");
                passwordText.setVisibility(View.GONE);
                passwordImage.setVisibility(View.VISIBLE);
                passwordImage.setImageResource(R.drawable.umeng_socialize_sina_on);
                break;
        }
    }

    public PersonalInfoPresenter getPresenter() {
        return presenter;
    }

    /**
     * Lets the fragment side know which Type row opened it.
     */
    public int getSelectedItem() {
        return selectedItem;
    }

    private void loadHeadImage(String uri) {
        // A null or empty uri falls back to the default head image; otherwise the uri is formatted
        // with argument 0 and appended to TFS_UPLOAD_URL before the image is loaded.
        if (ToastUtil.isEmpty(uri)) {
            iconImage.setImageResource(R.drawable.ic_default_head);
        } else {
            String url = AppConstants.TFS_UPLOAD_URL + UserInfoUtils.formatUri(uri, 0);
            ImageLoader.getInstance().displayImage(url, iconImage);
        }
    }

    private void initListeners() {
        // Each row gets its own listener carrying its Type constant, so one onClick switch handles
        // every row.
        nicknameLayout.setOnClickListener(new ItemClickListener(Type.NICKNAME));
        passwordLayout.setOnClickListener(new ItemClickListener(Type.PASSWORD));
        genderLayout.setOnClickListener(new ItemClickListener(Type.GENDER));
        birthdayLayout.setOnClickListener(new ItemClickListener(Type.BIRTHDAY));
        phoneLayout.setOnClickListener(new ItemClickListener(Type.PHONE));
        emergencyPhoneLayout.setOnClickListener(new ItemClickListener(Type.EMERGENCY));
        emailLayout.setOnClickListener(new ItemClickListener(Type.EMAIL));
        iconLayout.setOnClickListener(new ItemClickListener(Type.ICON));
        backView.setOnClickListener(new ItemClickListener(Type.BACK));
        qrCodeLayout.setOnClickListener(new ItemClickListener(Type.QR_CODE));
        cityLayout.setOnClickListener(new ItemClickListener(Type.CITY));

        // Pull-to-refresh is handled by PullRefreshListener, which is given this activity.
        scrollView.setOnRefreshListener(new PullRefreshListener(this));
    }

    public static void reloadData(UpdateInfoActivity activity){
        activity.reloadData();
    }
    /**
     * 重新加载数据
     */
    private void reloadData(){
        // After onDestroy the presenter is null, so a late refresh starts no progress animation
        // and no fetch.
        if (presenter != null) {
            if (proLoader == null)
                proLoader = new ProLoader(proImageView);
            // The progress animation is started before the fetch so it runs while the request is
            // pending.
            proLoader.start();
            presenter.fetch(101);
            ApplicationData.instance.addPendingId(1);
        }
    }

    /**
     * 展示个人信息到页面上
     *
     */
    public static void populateInfo(UpdateInfoActivity activity){
        // Static entry point for callers that hold the activity, since populateInfo itself is
        // private.
        activity.populateInfo();
    }
    private void populateInfo(){
        // Does nothing until personalInfo has been set, for example through setPersonalInfo.
        if (personalInfo != null){
            nicknameText.setText(personalInfo.getNickname());
            // The age is recalculated from the birthday on every call and stored back into the
            // entity, and the birthday row shows that age rather than the date.
            personalInfo.setAge(DateUtils.calculateAge(personalInfo.getBirthday()));
            birthdayText.setText(String.valueOf(personalInfo.getAge()));
            // Empty or null phone numbers are shown as "未知".
            phoneText.setText(ToastUtil.isEmpty(personalInfo.getPhone()) ? "未知" : personalInfo.getPhone());
            emergencyText.setText(ToastUtil.isEmpty(personalInfo.getEmergencyCall()) ? "未知"
                    : personalInfo.getEmergencyCall());
            // A gender of 0 is shown as "男"; every other value is shown as "女".
            genderText.setText( personalInfo.getGender() == 0 ? "男" : "女");
            emailText.setText(personalInfo.getEmial());
            cityText.setText(personalInfo.getCity());
            loadHeadImage(personalInfo.getIconUri());
            new PersonalInfoDisplay(this).show(personalInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch treats a non-null data intent as the sign of a returned result; a cancelled
        // picker gives null data and nothing changes.
        switch (requestCode) {
            // 选择城市
            case SELECT_CITY_REQUEST_CODE:
                // A picked city is dropped if the profile has not loaded yet, because it is
                // written into personalInfo and the whole entity is submitted with code 103.
                if (data != null && personalInfo != null){
                    String cityName = data.getStringExtra("city");
                    personalInfo.setCity(cityName);
                    cityChanged = true;
                    presenter.submit(103, personalInfo);
                }
                break;
            // 图片裁剪
            case CROP_PHOTO:
                if (data != null){
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop screen returns the path of the cropped file under the
                        // "data-src" extra.
                        cropImagePath = extras.getString("data-src");
                        if(!ToastUtil.isEmpty(cropImagePath)){
                            // Message 2 is queued 100 ms later, and the cropped path is submitted
                            // at once with code 102.
                            handler.sendEmptyMessageDelayed(2, 100);
                            presenter.submit(102, cropImagePath);
                        }
                    } else {
                        // Returning here skips the super.onActivityResult call below.
                        return;
                    }
                }
                break;
            // 图片选择返回
            case SELECT_PIC:
                if (data != null){
                    // The picker was opened with a limit of 1, so only the first path in
                    // "pic_list" is used.
                    ArrayList<String> images = data.getExtras().getStringArrayList("pic_list");
                    if (images != null && !images.isEmpty()) {
                        picPath = images.get(0);
                        // Message 1 is sent only after picPath is set, so the handler can read the
                        // new path through getPicPath.
                        handler.sendEmptyMessage(1);
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     *
     */
    public static void startCrop(UpdateInfoActivity activity, Uri uri){
        activity.startCrop(uri);
    }
    /**
     * Opens CropImage on the given image with a circular crop and equal aspect values of 200 by
     * 200, which gives a square; the result returns under CROP_PHOTO.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent(UpdateInfoActivity.this,
                CropImage.class);
        Bundle extras = new Bundle();
        extras.putString("circleCrop", "true");
        extras.putInt("aspectX", 200);
        extras.putInt("aspectY", 200);
        intent.setDataAndType(uri, "image/*");
        intent.putExtras(extras);
        startActivityForResult(intent, CROP_PHOTO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open edit fragment; if no fragment is open and the page came from
        // the registration skip, it goes to the main screen; otherwise the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && fragment.isVisible()) {
                hideFragment();
                return true;
            } else if (regSkip) {
                /**
                 * 注册引导页面,选择跳过结果时点击返回键跳转至首页
                 */
                returnToMain();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts MainActivity and finishes this page, so back from the main screen does not return
     * here.
     */
    private void returnToMain() {
        Intent intent = new Intent(UpdateInfoActivity.this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * 展示页面片段
     *
     */
    private void showFragment() {
        // The fragment is created lazily and kept, so repeated edits reuse one instance.
        if (fragment == null) {
            fragment = new ModifyInfoFragment();
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // The data list is hidden before the fragment is added, so the fragment fills the
        // container alone.
        dataLayout.setVisibility(View.GONE);
        fragmentLayout.setVisibility(View.VISIBLE);

        transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is added on every show, so hideFragment must remove it before the next
        // show.
        transaction.add(R.id.ll_update_info_showFragment, fragment);
        transaction.commit();
    }

    public static void hideFragment(UpdateInfoActivity activity){
        activity.hideFragment();
    }
    /**
     * 隐藏页面片段
     *
     */
    private void hideFragment() {
        // Needs a prior showFragment, because it removes the fragment field, which stays null
        // until the first show.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        dataLayout.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        transaction.remove(fragment);
        transaction.commit();

    }

    /**
     * 展示用户解绑第三方账号
     *
     * */
    private void showUnbindDialog(int loginType) {
        String text = "";
        switch (loginType) {
            case 1:
                text = "QQ登录";
                break;
            case 2:
                text = "微信登录";
                break;
            case 3:
                text = "新浪微博登录";
                break;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showDialog(text + "说明", "您是通过" + text + "绑定账号，您可以退出账号后重新登录修改本账号密码", "退出");
        // The confirm button, labelled "退出", is wired to LogoutClickListener with both this
        // activity and the dialog.
        dialog.getConfirmButton().setOnClickListener(new LogoutClickListener(this, dialog));
    }

    /**
     * Routes row taps by the Type constant fixed when the listener was built.
     */
    class ItemClickListener implements View.OnClickListener {
        private int type;

        public ItemClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
                case Type.ICON:
                    openPhotoPicker();
                    break;
                case Type.BACK:
                    // Same rule as the back key: the registration-skip flow goes to the main
                    // screen, and any other flow just finishes.
                    LogUtils.log("UpdateInfo", "isRegSkip=" + regSkip);
                    if (regSkip) {
                        /**
                         * 注册引导页面,选择跳过结果时点击返回键跳转至首页
                         */
                        returnToMain();
                    } else {
                        finish();
                    }
                    break;
                case Type.QR_CODE:
                    // Cleared first, so a tap before the profile has loaded leaves no old dialog
                    // in the field and shows nothing.
                    qrCodeDialog = null;
                    if (getPersonalInfo(UpdateInfoActivity.this) != null) {
                        qrCodeDialog = new QrCodeDialog(UpdateInfoActivity.this, avatarBitmap,
                                getPersonalInfo(UpdateInfoActivity.this).getAccount(),
                                getPersonalInfo(UpdateInfoActivity.this).getNickname(),
                                getPersonalInfo(UpdateInfoActivity.this).getGender());
                        qrCodeDialog.show();
                    }
                    break;
                case Type.CITY:
                    Intent intent = new Intent(UpdateInfoActivity.this, SelectCityActivity.class);
                    // Request code 1 matches SELECT_CITY_REQUEST_CODE, so the result is handled by
                    // the city branch of onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case Type.PASSWORD:
                    // Accounts with a third-party login get the unbind dialog instead of the
                    // password editor, and selectedItem is not changed.
                    if (thirdLoginType > 0) {// 是第三方登录用户，弹出提示框

                        showUnbindDialog(thirdLoginType);
                        return;
                    }
                    selectedItem = type;
                    showFragment();
                    break;
                // These rows all open the shared edit fragment; selectedItem tells it which field
                // to edit.
                case Type.NICKNAME:
                case Type.GENDER:
                case Type.BIRTHDAY:
                case 5:
                case Type.PHONE:
                case Type.EMERGENCY:
                case Type.EMAIL:
                    selectedItem = type;
                    showFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择图片
     */
    private void openPhotoPicker() {
        // The "surplus_count" extra is 1, which matches onActivityResult using only the first
        // returned path.
        Intent intent = new Intent(UpdateInfoActivity.this, PhotoActivity.class);
        intent.putExtra("surplus_count", 1);
        startActivityForResult(intent, SELECT_PIC);
    }

    /**
     * 加载数据
     *
     */
    public void showLoading(String text) {
        // Builds a new dialog only when there is none or the current one is not showing, so a
        // visible dialog is kept.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog2(this, text);
        }
    }

    /**
     * 隐藏加载数据
     */
    public static void dismissLoading(UpdateInfoActivity activity){
        activity.dismissLoading();
    }
    /**
     * 隐藏加载数据
     *
     */
    private void dismissLoading() {
        // The field is cleared even when nothing was showing, so the next showLoading always
        // builds a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    protected void onResume() {
        // Local data is reloaded on every resume; exceptions from the presenter are ignored so the
        // lifecycle call still reaches super.
        try {
            presenter.load();
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            presenter.pause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Closes any loading dialog when the page stops, so it does not remain after the page
        // leaves the screen.
        dismissLoading();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the QR dialog and drops the profile before the cropped file is deleted and the
        // presenter released; the outer catch stops any failure from blocking super.onDestroy.
        try {
            if (qrCodeDialog != null) {
                qrCodeDialog.dismiss();
                qrCodeDialog = null;
            }
            personalInfo = null;

            // Deletes the cropped image file only when a crop result set a non-empty path and the
            // file still exists.
            if(!ToastUtil.isEmpty(cropImagePath)){
                File file = new File(cropImagePath);
                if(file.exists()){
                    file.delete();
                }
            }

            try {
                // The presenter is nulled in the finally block even if release throws, which makes
                // later reloadData calls do nothing.
                presenter.release();
            } catch (Exception e) {
            } finally {
                presenter = null;
            }

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Int constants that identify each row; they are passed to ItemClickListener and stored in
     * selectedItem.
     */
    class Type {
        static final int NICKNAME = 1;
        static final int PASSWORD = 2;
        static final int GENDER = 3;
        static final int BIRTHDAY = 4;
        static final int PHONE = 6;
        static final int EMERGENCY = 7;
        static final int EMAIL = 8;
        static final int ICON = 9;
        static final int BACK = 10;
        static final int QR_CODE = 11;
        static final int CITY = 12;
    }

}
