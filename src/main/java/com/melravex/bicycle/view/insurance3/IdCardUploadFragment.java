/*
 * Lets the user pick a front and a back ID card photo, previews both, and returns their paths to
 * the previous page. Optional "foreImg" and "backImg" arguments preload previews, either from
 * local files or from names on the upload server. Tapping either image or its reselect button
 * stores the side in pickIndex, shows a tips dialog, then opens the photo picker. The picker's
 * result arrives in onResult, which uses pickIndex to choose which path and preview to replace.
 * Confirming returns both paths only when both are set.
 */
package com.melravex.bicycle.view.insurance3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;

import java.util.ArrayList;

/**
 * 身份证照片上传页面
 */
public class IdCardUploadFragment extends BaseFragment {

    private View backButton; // 返回按钮
    private View confirmButton; // 确定按钮
    private ImageView foreImage; // 正面预览图片
    private ImageView backImage; // 背面预览图片
    private TextView foreLabel; // 图片提示信息
    private TextView backLabel;
    private View foreReselectButton; // 正面重新上传按钮
    private View backReselectButton; // 背面重新上传按钮

    private String foreImgPath; // 正、反面图片路径
    private String backImgPath;
    /**
     * Written by showTipsAndPick before the picker opens and read by onResult when the photo comes
     * back; any value other than 1 is treated as the back side.
     */
    private int pickIndex; // 上传的图片索引，1-正面身份证照片，2-反面身份证照片

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_upload_idcard, container, false);
    }

    @Override
    public void onLoad() {
        initViews(getView());
        bindClicks();
        showPreviews();
    }

    private void showPreviews() {
        // With no arguments both paths stay null, the sample images set in initViews remain, and
        // submit will ask for both photos.
        if (getArguments() == null || getArguments().isEmpty())
            return;

        foreImgPath = getArguments().getString("foreImg");
        backImgPath = getArguments().getString("backImg");

        // 网络图片不包括路径分隔符
        if (foreImgPath.contains("/")) {
            ImageLoader.display(getActivity(), "file://" + foreImgPath, foreImage);
            ImageLoader.display(getActivity(), "file://" + backImgPath, backImage);
        } else {
            ImageLoader.display(getActivity(), AppConstants.TFS_UPLOAD_URL + foreImgPath, foreImage);
            ImageLoader.display(getActivity(), AppConstants.TFS_UPLOAD_URL + backImgPath, backImage);
        }
    }

    /**
     * 初始化视图
     * @param fragView 页面根视图
     */
    private void initViews(View fragView) {
        backButton = fragView.findViewById(R.id.img_idcard_back);
        confirmButton = (TextView) fragView.findViewById(R.id.tv_idcrad_confirm);

        // Both halves inflate the same item layout, so the same ids are looked up inside each
        // container view to tell the front controls from the back ones.
        View upView = fragView.findViewById(R.id.item_upView);
        foreReselectButton = upView.findViewById(R.id.license_sel_again);
        foreLabel = (TextView) upView.findViewById(R.id.license_sel_typename);
        foreImage = (ImageView) upView.findViewById(R.id.license_main_photo);
        foreImage.setImageResource(R.drawable.ic_example_idcard_up);
        foreLabel.setText("正面照");

        View downView = fragView.findViewById(R.id.item_downView);
        backImage = (ImageView) downView.findViewById(R.id.license_main_photo);
        backReselectButton = downView.findViewById(R.id.license_sel_again);
        backLabel = (TextView) downView.findViewById(R.id.license_sel_typename);
        backImage = (ImageView) downView.findViewById(R.id.license_main_photo);
        backImage.setImageResource(R.drawable.ic_example_idcard_down);
        backLabel.setText("背面照");
    }

    /**
     * The listener's type code picks the action: 1 and 2 start picking the front or back photo, 3
     * submits, and 4 closes without a result.
     */
    private void bindClicks() {
        // 正面事件相应
        foreReselectButton.setOnClickListener(new ImageClickListener(1));
        foreImage.setOnClickListener(new ImageClickListener(1));

        // 反面事件相应
        backReselectButton.setOnClickListener(new ImageClickListener(2));
        backImage.setOnClickListener(new ImageClickListener(2));

        confirmButton.setOnClickListener(new ImageClickListener(3)); // 确定按钮

        backButton.setOnClickListener(new ImageClickListener(4)); // 返回按钮
    }

    @Override
    public void onResult(Object param) { // 照片返回回调
        // The picker result is a list of paths, and only the first entry is used; the picker is
        // opened asking for a single photo.
        if (param instanceof ArrayList<?>) {
            ArrayList<String> paths = (ArrayList<String>) param;
            if (pickIndex == 1) {
                foreImgPath = paths.get(0);
                ImageLoader.display(getActivity(), "file://" + paths.get(0), foreImage);
            } else {
                backImgPath = paths.get(0);
                ImageLoader.display(getActivity(), "file://" + paths.get(0), backImage);
            }
        }
    }

    /**
     * The front side is checked before the back, so when both are missing only the front-side
     * message appears.
     */
    public void submit() {
        if (TextUtils.isEmpty(foreImgPath)) {
            ToastUtil.showToast(getActivity(), "请拍摄身份证正面照");
            return;
        }

        if (TextUtils.isEmpty(backImgPath)) {
            ToastUtil.showToast(getActivity(), "请拍摄身份证反面照");
            return;
        }

        // The result order is fixed: index 0 holds the front path and index 1 the back path.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(foreImgPath);
        paths.add(backImgPath);
        finishPage(IdCardUploadFragment.this, paths, R.anim.slide_out_right); // 把两张照片路径返回给上一页
    }

    private class ImageClickListener implements View.OnClickListener {

        /**
         * This is the action code set in bindClicks; values outside 1–4 do nothing in onClick.
         */
        private int type;

        public ImageClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
            case 1: // 选择正面身份证照片，1-正面照
                showTipsAndPick(1);
                break;

            case 2: // 选择反面身份证照片，2-反面照
                showTipsAndPick(2);
                break;

            case 3: // 确定按钮
                submit();
                break;

            case 4: // 返回按钮
                finishPage(IdCardUploadFragment.this, null, R.anim.slide_out_right);
                break;
            }
        }
    }

    /**
     * 显示照片选择提示
     * @param index 照片索引， index=1-正面、index=2-反面
     */
    private void showTipsAndPick(int index) {
        // pickIndex must be set before the picker opens because onResult reads it to route the
        // returned photo. Calling this again for the other side overwrites it.
        pickIndex = index;

        ConfirmDialog2 tipsDialog = new ConfirmDialog2(getActivity()); // 显示拍照提示框
        tipsDialog.setup("提醒", getResources().getString(R.string.grip_tips), "确定");
        // Only confirming the tips opens the picker; cancelling leaves the current photo
        // unchanged.
        tipsDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() { // 进入照片选择页面
                Bundle args = new Bundle();
                args.putInt("surplus_count", 1); // 剩余可选数量
                openPage(PhotoPickerFragment.class.getName(), args, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
