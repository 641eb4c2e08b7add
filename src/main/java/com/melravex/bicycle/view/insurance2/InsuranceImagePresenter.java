/*
 * Runs the screen where a user photographs a bicycle for an insurance policy and submits the
 * photos. A list of four photo rows is built, and each row is filled by picking a picture, which
 * is compressed when large. The footer's confirm button starts a two-stage send: new local files
 * are uploaded first and the returned URLs are stored on their rows, then every row's URL and
 * picture type is posted with the policy id. Background tasks report back through one Handler,
 * which moves from the upload stage to the submit stage and shows the final outcome. setup needs
 * the fragment's activity and view to exist, and picker results are written into the row chosen by
 * the last onPictureSelected.
 */
package com.melravex.bicycle.view.insurance2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskCallback;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.BycImgUpload;
import com.melravex.bicycle.entity.insurance.ImageItem4BikeInsurance;
import com.melravex.bicycle.entity.insurance.ImgLoadList;
import com.melravex.bicycle.enums.BikePictureType;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.insurance.adapter.InsuranceImageAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 车辆实际图片采集Presenter
 */
@SuppressLint("HandlerLeak")
public class InsuranceImagePresenter implements InsuranceImageAdapter.OnPictureSelectedListener {
    protected static final int MSG_IDLE = 0;

    /**
     * Message codes the handler switches on: the upload stage sends the no-images and
     * upload-failed codes, and the submit stage sends the result and submit-failed codes.
     */
    protected static final int MSG_POLICY_UPLOAD_RESULT = 4;
    protected static final int MSG_NO_IMAGES_TO_UPLOAD = 291;
    protected static final int MSG_TFS_UPLOAD_FAILED = 819;
    protected static final int MSG_POLICY_UPLOAD_FAILED = 1638;
    /**
     * Host fragment that supplies the activity, view, task tag and resources, and receives the
     * success result.
     */
    private BaseFragment fragment;

    private MainActivity activity;
    private ListView imageListView;
    /**
     * One row per picture type, in buildImageItems order; each row holds a local path and, once
     * uploaded, a server URL.
     */
    private ArrayList<ImageItem4BikeInsurance> imageItems;
    private InsuranceImageAdapter imageAdapter;
    private TextView confirmText;
    private View reviewLayout;
    /**
     * Path of the last picked or compressed file, shared between compressImage and its callers;
     * compressImage overwrites it on success.
     */
    private String currentImagePath;
    /**
     * Row index stored by onPictureSelected; later picker results are written into this row.
     */
    private int selectedIndex;
    private int policyId;
    /**
     * Only one task is kept at a time; each stage cancels the previous task before replacing it.
     */
    private TaskEntity uploadTask;

    public InsuranceImagePresenter(BaseFragment fragment, int policyId) {
        this.fragment = fragment;
        this.policyId = policyId;
    }

    public void setup() {
        // The cast requires the host activity to be a MainActivity, which provides loading, dialog
        // and task helpers.
        activity = (MainActivity) fragment.getActivity();
        initViews(fragment.getView());
        bindClickListener();
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        ToastUtil.showToast(activity, "为避免拍照出现问题,请使用手机自带清理软件进行内存清理,谢谢配合!");
        imageListView = (ListView) view.findViewById(R.id.lv_image_upload_list);
        footerView = LayoutInflater.from(activity).inflate(R.layout.item_confrim, null, false);
        imageItems = buildImageItems();
        imageAdapter = new InsuranceImageAdapter(activity, imageItems, this);
        reviewLayout = (LinearLayout) footerView.findViewById(R.id.review_img_ll);
        confirmText = (TextView) footerView.findViewById(R.id.review_img_confrim);
        reviewLayout.setVisibility(View.VISIBLE);
        // The footer is added only when the list has none, so a second setup call does not stack a
        // second confirm footer.
        if (imageListView.getFooterViewsCount() == 0)
            imageListView.addFooterView(footerView);
        imageListView.setAdapter(imageAdapter);
    }

    /**
     * 构造图片项
     */
    private ArrayList<ImageItem4BikeInsurance> buildImageItems() {
        ArrayList<ImageItem4BikeInsurance> imageItems = new ArrayList<ImageItem4BikeInsurance>();
        BikePictureType[] bikePictureTypes = {BikePictureType.GATE, BikePictureType.FRAME_SIDE,
                BikePictureType.OVERALL_SIDE, BikePictureType.FIVE_PASS_CODE};
        String[] descriptions = {"整体照", "车架侧面含腕组部分", "牙盘一侧的车辆照片", "清晰的车辆五通号"};
        int[] drawables = {R.drawable.ex_store_byc_jpg, R.drawable.ex_frame, R.drawable.ex_right_of_byc,
                R.drawable.ex_five_port_value};
        // The loop length is the shortest of the three arrays, which is 4 here; index i pairs a
        // picture type with its description and example drawable.
        for (int i = 0, length = Math.min(Math.min(bikePictureTypes.length, descriptions.length), drawables.length); i < length; i++) {
            ImageItem4BikeInsurance imageItem = new ImageItem4BikeInsurance();
            imageItem.setmBikePictureType(bikePictureTypes[i]);
            imageItem.setmDescribtion(descriptions[i]);
            imageItem.setmDrawbleResourseId(drawables[i]);
            imageItems.add(imageItem);
        }
        return imageItems;
    }

    /**
     * 绑定提交按钮点击事件
     */
    private void bindClickListener() {
        confirmText.setOnClickListener(new SubmitClickListener(2));
    }

    /**
     * 图像上传
     */
    private void uploadImages() {

        // Only rows with a local file and no URL are collected, so rows already uploaded are not
        // sent again; re-picking a row clears its URL and puts it back in this list.
        final ArrayList<String> local = new ArrayList<String>();
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem4BikeInsurance item = imageItems.get(i);
            if (item != null && (TextUtils.isEmpty(item.getmTfsUrl())) && !TextUtils.isEmpty(item.getmLocalImagePath())) {
                local.add(item.getmLocalImagePath());
            }
        }
        // With nothing new to upload, the same message as a successful upload is sent, so the
        // handler goes straight to the submit stage.
        if (local.size() == 0) {
            handler.sendEmptyMessage(MSG_NO_IMAGES_TO_UPLOAD);
            return;
        }
        activity.showLoading(fragment.getResources().getString(R.string.uploading));
        ToastUtil.cancelTask(uploadTask);

        uploadTask = new TaskEntity(fragment.getTaskTag(), "uploadImage", new TaskCallback() {
            @Override
            public void doInBackground(TaskEntity task) {

                try {
                    String result = HttpUtil.uploadFiles(uploadTask, AppConstants.MULTI_UPLOAD_URL, local.toArray(new String[local.size()]));
                    LogUtil.logDebug(task.getTag() + "--" + task.getType(), "result=" + result);
                    ImgLoadList imgLoadList = JsonUtils.fromJsonClass(result, ImgLoadList.class);
                    if (imgLoadList != null && imgLoadList.result != null) {
                        // Each pass gives result i to the first row still lacking a URL; for
                        // example, if rows 1 and 3 were sent, result 0 goes to row 1 and result 1
                        // to row 3, and later passes find no empty row.
                        int loopTime = Math.max(imgLoadList.result.size(), imageItems.size());
                        for (int i = 0; i < loopTime; i++) {
                            for (int j = 0; j < imageItems.size(); j++) {
                                if (TextUtils.isEmpty(imageItems.get(j).getmTfsUrl())) {
                                    imageItems.get(j).setmTfsUrl(imgLoadList.result.get(i));
                                    break;
                                }
                            }
                        }
                    }
                    LogUtil.logDebug("path", "TFS结果:" + imgLoadList.result.toString());
                    // Success also posts the no-images code, which makes the handler continue with
                    // submitPolicyImages.
                    handler.sendEmptyMessage(MSG_NO_IMAGES_TO_UPLOAD);
                } catch (Exception e) {
                    LogUtil.logDebug("path", "请求失败：" + e.getMessage());
                    CrashReporter.reportException(e);
                    handler.sendEmptyMessage(MSG_TFS_UPLOAD_FAILED);
                }
            }
        });
        activity.loadTask(uploadTask);
    }

    /**
     * 提交图片结果到服务器
     */
    private void submitPolicyImages() {
        // One entry per row carries its URL, its picture-type code as the index and the policy id;
        // the list is posted as JSON.
        final ArrayList<BycImgUpload> uploads = new ArrayList<BycImgUpload>();
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem4BikeInsurance item = imageItems.get(i);
            if (item != null) {
                BycImgUpload bycImgUpload = new BycImgUpload();
                bycImgUpload.imgUrl = item.getmTfsUrl();
                bycImgUpload.index = item.getmBikePictureType().getmType();
                bycImgUpload.policyId = policyId;
                uploads.add(bycImgUpload);
            }
        }
        ToastUtil.cancelTask(uploadTask);
        uploadTask = new TaskEntity(fragment.getTaskTag(), "uploadImage", new TaskCallback() {
            @Override
            public void doInBackground(TaskEntity task) {
                try {
                    LogUtil.logDebug(fragment.getTaskTag(), JsonUtils.toJson2(uploads));
                    String result = HttpUtil.post(uploadTask, AppConstants.SERVER_URL + "/app/policy/uploadPolicyImg.do",
                            JsonUtils.toJson2(uploads));
                    LogUtil.logDebug(fragment.getTaskTag(), "result=" + result);
                    Message message = Message.obtain();
                    // The raw response travels in obj so the handler can check it with ResultUtil
                    // on the handler's thread.
                    message.obj = result;
                    message.what = MSG_POLICY_UPLOAD_RESULT;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    LogUtil.logDebug("path", "请求失败：" + e.getMessage());
                    CrashReporter.reportException(e);
                    handler.sendEmptyMessage(MSG_POLICY_UPLOAD_FAILED);
                }
            }
        });
        activity.loadTask(uploadTask);
    }

    /**
     * 判断是否有图片未采集
     */
    public boolean hasMissingImage() {
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem4BikeInsurance item = imageItems.get(i);
            // Stops at the first row without a picture, shows a prompt and scrolls the list to it,
            // so the caller can skip the upload.
            if (item != null && TextUtils.isEmpty(item.getmLocalImagePath())) {
                ToastUtil.showToast(activity, "请选取图片!");
                imageListView.setSelection(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 打开拍照界面
     */
    private void prepareCamera() {
        // The landscape reminder appears once per presenter; confirming it sets the flag, so later
        // picks open the picker directly.
        if (!hasConfirmedReminder)
            activity.showConfirmDialog("温馨提示", "拍照时,所有图片请务必横拍。否则图片失真，将被审核员驳回，多谢!", "确定", new Runnable() {
                @Override
                public void run() {
                    hasConfirmedReminder = true;
                    openCameraPage();
                }
            });
        else
            openCameraPage();
    }

    @Override
    public void onPictureSelected(int position) {
        // The index is stored before the picker opens, because the picked path arrives later
        // through onImagesPicked.
        selectedIndex = position;
        // Called with the ListView, which is an AdapterView, so its rows are kept; the call clears
        // Glide's caches and the list background callback to free memory before the camera opens.
        releaseViews(imageListView);
        prepareCamera();
    }

    private void openCameraPage() {
        Bundle bundle = new Bundle();
        // Asks the picker for a single picture; onImagesPicked reads only the first returned path.
        bundle.putInt("surplus_count", 1);
        fragment.startFragment(PhotoPickerFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void releaseViews(View imageView) {
        // Glide's bitmap pool and memory cache are cleared on every call, including each recursive
        // call.
        com.bumptech.glide.Glide.get(fragment.getActivity()).getBitmapPool().clearMemory();
        com.bumptech.glide.Glide.get(fragment.getActivity()).clearMemory();
        System.gc();
        if (imageView.getBackground() != null) {
            imageView.getBackground().setCallback(null);
        }
        if (imageView instanceof ViewGroup && !(imageView instanceof AdapterView) // AdapterView的子类比较特殊，不能将其子View回收掉。
                ) {
            for (int i = 0; i < ((ViewGroup) imageView).getChildCount(); i++) {
                releaseViews(((ViewGroup) imageView).getChildAt(i));
            }
            ((ViewGroup) imageView).removeAllViews();
        }
    }

    public void onImagesPicked(Object pickedObject) throws Exception {
        // The picker result is cast to a list of file paths; any other type makes the cast throw
        // to the caller.
        ArrayList<String> paths = (ArrayList<String>) pickedObject;
        if (paths != null && paths.size() > 0) {
            File file = new File(paths.get(0));
            // Reset first so that a missing file or a failed compression leaves it null and the
            // check below returns.
            currentImagePath = null;
            if (file.exists()) {
                // Files over 1000 * 1024 = 1,024,000 bytes are compressed: a 2,000,000-byte photo
                // is replaced by a scaled copy, while an 800,000-byte photo is used as is.
                if (file.length() > 1000 * 1024) {
                    compressImage(paths.get(0));
                } else {
                    currentImagePath = paths.get(0);
                }
            }
            // A file that does not exist or can't be compressed changes no row.
            if (currentImagePath == null) {
                return;
            }
            imageItems.get(selectedIndex).setmLocalImagePath(currentImagePath);
            // Clearing the URL makes uploadImages send the new file instead of keeping the old
            // upload.
            imageItems.get(selectedIndex).setmTfsUrl(null);
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 compresses the file at currentImagePath and stores it in the selected
        // row; if compression fails the path is left unchanged and the uncompressed file is
        // stored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            compressImage(currentImagePath);
            imageItems.get(selectedIndex).setmLocalImagePath(currentImagePath);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 压缩图片
     */
    private void compressImage(final String imagePath) {
        // An empty path returns at once and leaves currentImagePath as it was.
        if (TextUtils.isEmpty(imagePath)) return;
        try {
            LogUtil.logDebug("path", "原图:" + (new File(imagePath).length() / 1024) + "k");
            // The file is scaled with bounds 720 and 1280, the bytes are written to a new file,
            // and currentImagePath is switched to that file.
            ByteArrayOutputStream byteArrayOutputStream = ImageLoader.scaleImage(imagePath, 720, 1280);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            File file = ImageLoader.saveBytes(bytes);
            LogUtil.logDebug("path", "压缩后:" + (file.length() / 1024) + "k");
            currentImagePath = file.getAbsolutePath();
        } catch (IOException e) {
            // On failure currentImagePath is left untouched and the user is asked for a landscape
            // picture.
            ToastUtil.showToast(activity, "请选择横向的图片!");
            e.printStackTrace();
        }
    }

    private View footerView;
    protected boolean hasConfirmedReminder;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the presenter, so the
     * UI work below runs on that thread while the tasks post from the background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case MSG_POLICY_UPLOAD_RESULT:
                        activity.dismissLoading();
                        // ResultUtil decides success from the response string, with a fallback
                        // message for failure.
                        if (!ResultUtil.isSuccess(activity, (String) msg.obj,
                                "上传图片失败!")) {
                            if (uploadTask != null)
                                ToastUtil.cancelTask(uploadTask);
                            ToastUtil.showMessage(activity,
                                    fragment.getResources().getString(R.string.loadError));
                        } else {
                            ToastUtil.showMessage(activity, "图片上传成功!");
                            Bundle arg = new Bundle();
                            // The refresh flag tells the host fragment, through its onResult, to
                            // reload after a successful submit.
                            arg.putInt("refresh", 1);
                            // The refresh flag asks the host fragment to reload after a successful
                            // submit.
                            fragment.onResult(arg);
                        }

                        break;
                    // The upload stage is over, either with nothing to send or after URLs were
                    // stored, so the submit stage starts here.
                    case MSG_NO_IMAGES_TO_UPLOAD:
                        if (uploadTask != null)
                            ToastUtil.cancelTask(uploadTask);
                        submitPolicyImages();
                        break;
                    // A failed submit hides the loading view; the stored URLs stay on the rows, so
                    // a retry skips the upload of those files.
                    case MSG_POLICY_UPLOAD_FAILED:
                        if (uploadTask != null)
                            ToastUtil.cancelTask(uploadTask);
                        activity.dismissLoading();
                        ToastUtil.showMessage(activity, "提交失败,请稍后再试!");
                        break;
                    // A failed upload stops before submitting, and the rows that received no URL
                    // are sent again on the next confirm.
                    case MSG_TFS_UPLOAD_FAILED:
                        if (uploadTask != null)
                            ToastUtil.cancelTask(uploadTask);
                        activity.dismissLoading();
                        ToastUtil.showMessage(activity, "图片上传失败:请保持网络的顺畅,尽量在WIFI环境下上传!");
                        break;
                }
            } catch (Exception e) {
                // Any exception while handling a message cancels the task, hides the loading view
                // and is reported, so the screen is not left on the loading view.
                if (uploadTask != null)
                    ToastUtil.cancelTask(uploadTask);
                activity.dismissLoading();
                CrashReporter.reportException(e);
            }
        }
    };

    /**
     * 提交按钮点击事件
     */
    private class SubmitClickListener implements View.OnClickListener {
        /**
         * Selects the click behaviour; only action 2, upload and submit, does anything.
         */
        private int action;

        public SubmitClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 2:
                    // The upload starts only when every row has a picture; otherwise
                    // hasMissingImage has already scrolled to the empty row.
                    if (!hasMissingImage()) uploadImages();
                    break;
            }
        }
    }
}
