/*
 * Lets the user attach one photo to each required bike view for a policy, then submits the photos
 * in two network stages. buildImageItems sets up the slots, each with a picture type, a caption
 * and a sample drawable. Tapping a slot records its position, shows a one-time landscape tip and
 * opens the photo picker, whose result arrives in onResult and is stored in that slot, compressed
 * first when large. Confirm checks that every slot has a local file, uploads the files that have
 * no server URL yet, fills the returned URLs into the empty slots in order, then posts the whole
 * list with policyId. Background tasks report their outcome through handler messages, and
 * uploadTask holds the current task, which is cancelled before a new one replaces it.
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
import android.widget.ImageView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 功能：车辆图片上传
 */

@SuppressLint("HandlerLeak")
public class BikeImageUploadFragment extends BaseFragment implements InsuranceImageAdapter.OnPictureSelectedListener {

    //图片是否已上传完成
    protected static final int MSG_UPLOAD_FINISHED = 291;

    //提交结果
    protected static final int MSG_POLICY_RESULT = 4;
    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK
     * compresses currentImagePath and stores it in the selected slot.
     */
    protected static final int REQUEST_PICK_IMAGE = 0;


    //图片上传失败
    protected static final int MSG_TFS_UPLOAD_FAILED = 819;
    //保单提交失败
    protected static final int MSG_POLICY_UPLOAD_FAILED = 1638;

    /* *
     *主页
     * */
    private MainActivity activity;

    //车辆图片适配器
    private InsuranceImageAdapter imageAdapter;

    //返回键
    private ImageView backButton;

    //确认选取
    private TextView confirmButton;

    //车辆照片列表
    private ListView imageListView;

    /**
     * One entry per picture slot, in display order; the adapter is built on this same list, so
     * changing an entry and calling notifyDataSetChanged refreshes its row, and positions from
     * onPictureSelected index into it.
     */
    private ArrayList<ImageItem4BikeInsurance> imageItems;

    //请求任务
    private TaskEntity uploadTask;

    /**
     * Path of the latest picked file; compressImage overwrites it with the compressed copy's path,
     * and onResult reads it afterwards to decide what goes into the slot.
     */
    private String currentImagePath;

    //点击的图片位置编号
    private int selectedPosition;

    // 保单id
    private int policyId;

    //是否已确认拍照提示
    protected boolean tipConfirmed;

    /**
     * Footer row appended under the image list; it holds the review layout and the confirm button.
     */
    private View footerView;

    private View reviewLayout;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * worker tasks post their results here instead of touching views or the activity directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception inside a case still cancels the task, hides the loading indicator and
            // is reported, so the screen never stays stuck on loading.
            try {
                switch (msg.what) {
                    // Stage one has finished, or had nothing to send, so stage two posts the image
                    // records for the policy.
                    case MSG_UPLOAD_FINISHED:
                        if (uploadTask != null) {
                            ToastUtil.cancelTask(uploadTask);
                        }
                        uploadPolicyImages();
                        break;
                    case MSG_TFS_UPLOAD_FAILED:

                        if (uploadTask != null) {
                            ToastUtil.cancelTask(uploadTask);
                        }
                        activity.dismissLoading();
                        ToastUtil.showMessage(activity, "图片上传失败:请保持网络的顺畅,尽量在WIFI环境下上传!");
                        break;
                    case MSG_POLICY_UPLOAD_FAILED:
                        if (uploadTask != null) {
                            ToastUtil.cancelTask(uploadTask);
                        }
                        activity.dismissLoading();
                        ToastUtil.showMessage(activity, "提交失败,请稍后再试!");
                        break;
                    // msg.obj is the raw response string from uploadPolicyImages; ResultUtil
                    // decides success, and on success the fragment closes itself.
                    case MSG_POLICY_RESULT:
                        activity.dismissLoading();
                        if (ResultUtil.isSuccess(activity, (String) msg.obj, "上传图片失败!")) {
                            ToastUtil.showMessage(activity, "图片上传成功!");
                            activity.closeFragment(BikeImageUploadFragment.this, null, R.anim.slide_out_right);
                        } else {
                            if (uploadTask != null) {
                                ToastUtil.cancelTask(uploadTask);
                            }
                            ToastUtil.showMessage(activity, getResources().getString(R.string.loadError));
                        }
                        break;
                }
            } catch (Exception e) {
                if (uploadTask != null) {
                    ToastUtil.cancelTask(uploadTask);
                }
                activity.dismissLoading();
                CrashReporter.reportException(e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_byc_img_upload, container, false);
    }

    /**
     * When state is restored, the int stored under "qwer" is only logged; nothing else is read
     * back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int id = savedInstanceState.getInt("qwer");
            LogUtil.logValue(getTagName(), id);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: activity must be set before initViews uses it for toasts and inflation,
     * and bindClickListeners needs the buttons that initViews looks up.
     */
    @Override
    public void onLoad() {
        activity = (MainActivity) getActivity();
        initViews(getView());
        bindClickListeners();
        readPolicyId();
    }

    /**
     * 解析保单参数
     */
    private void readPolicyId() {
        // Requires arguments containing "policyId"; Bundle.getInt returns 0 if the key is absent.
        policyId = getArguments().getInt("policyId");
        LogUtil.logValue(getTagName(), policyId);
    }

    /**
     * 初始化页面
     *
     * @param view 视图
     */
    private void initViews(View view) {
        ToastUtil.showToast(activity, "为避免拍照出现问题,请使用手机自带清理软件进行内存清理,谢谢配合!");
        imageListView = (ListView) view.findViewById(R.id.byc_img_list);
        //初始化底部布局
        footerView = LayoutInflater.from(activity).inflate(R.layout.item_confrim, null, false);
        imageItems = buildImageItems();
        imageAdapter = new InsuranceImageAdapter(activity, imageItems, this);
        reviewLayout = (LinearLayout) footerView.findViewById(R.id.review_img_ll);
        confirmButton = (TextView) footerView.findViewById(R.id.review_img_confrim);
        reviewLayout.setVisibility(View.VISIBLE);
        // The footer is added before setAdapter, which every API level accepts, because ListView
        // wraps the adapter to show footers.
        imageListView.addFooterView(footerView);
        imageListView.setAdapter(imageAdapter);
        backButton = (ImageView) view.findViewById(R.id.img_byc_img_back);
    }

    /**
     * 生成图片列表
     */
    private ArrayList<ImageItem4BikeInsurance> buildImageItems() {
        ArrayList<ImageItem4BikeInsurance> rslts = new ArrayList<>();
        BikePictureType[] types = {
                BikePictureType.GATE,
                BikePictureType.FRAME_SIDE,
                BikePictureType.OVERALL_SIDE,
                BikePictureType.FIVE_PASS_CODE};
        String[] describtions = {"整体照", "车架侧面含腕组部分", "牙盘一侧的车辆照片", "清晰的车辆五通号"};
        int[] resIds = {
                R.drawable.ex_store_byc_jpg,
                R.drawable.ex_frame,
                R.drawable.ex_right_of_byc,
                R.drawable.ex_five_port_value,};

        // The slot count is the shortest of the three parallel arrays, so the arrays cannot be
        // misindexed; with 4 types, 4 captions and 4 drawables this gives 4 slots.
        int resLength = Math.min(Math.min(types.length, describtions.length), resIds.length);
        for (int i = 0; i < resLength; i++) {
            ImageItem4BikeInsurance imageItem = new ImageItem4BikeInsurance();
            imageItem.setmBikePictureType(types[i]);
            imageItem.setmDescribtion(describtions[i]);
            imageItem.setmDrawbleResourseId(resIds[i]);
            rslts.add(imageItem);
        }
        return rslts;
    }

    /**
     * 绑定按钮监听器
     */
    private void bindClickListeners() {
        // Action codes read by ButtonClickListener: 1 closes the screen, 2 validates and uploads.
        backButton.setOnClickListener(new ButtonClickListener(1));
        confirmButton.setOnClickListener(new ButtonClickListener(2));
    }

    /**
     * 上传图片至图片服务器
     */
    private void uploadImagesToTfs() {
        // Only slots with a local file but no server URL are sent, so confirming again after a
        // partial run resends just the new or replaced pictures.
        final ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem4BikeInsurance item = imageItems.get(i);
            if (item != null && TextUtils.isEmpty(item.getmTfsUrl()) &&
                    !TextUtils.isEmpty(item.getmLocalImagePath())) {
                paths.add(item.getmLocalImagePath());
            }
        }

        // Nothing new to upload, so the flow goes straight to stage two through the handler,
        // keeping one path for the next step.
        if (paths.size() == 0) {
            handler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
            return;
        }
        activity.showLoading(getResources().getString(R.string.uploading));
        // Cancels any earlier task before uploadTask is replaced.
        ToastUtil.cancelTask(uploadTask);
        uploadTask = new TaskEntity(getTagName(), "uploadImage", new TaskCallback() {
            @Override
            public void onExecute(TaskEntity task) {
                try {
                    // Blocking multipart upload run inside the task; the file order follows the
                    // slot order of the pending items.
                    String result = HttpUtil.uploadFiles(uploadTask, AppConstants.MULTI_UPLOAD_URL,
                            paths.toArray(new String[paths.size()]));
                    LogUtil.log(task.getTag() + "--" + task.getType(), "result=" + result);
                    ImgLoadList loadList = JsonUtils.fromJsonClass(result, ImgLoadList.class);
                    if (loadList != null && loadList.result != null) {
                        // Each returned URL goes to the first slot that still has an empty URL.
                        // Example: slots 0 and 2 pending and a result of [a, b] gives slot 0 = a
                        // and slot 2 = b.
                        int length = Math.max(loadList.result.size(), imageItems.size());
                        for (int i = 0; i < length; i++) {
                            for (int j = 0; j < imageItems.size(); j++) {
                               if (TextUtils.isEmpty(imageItems.get(j).getmTfsUrl())) {
                                    imageItems.get(j).setmTfsUrl(loadList.result.get(i));
                                    break;
                                }
                            }
                        }
                    }

                    LogUtil.log("path", "TFS结果:" + loadList.result.toString());
                    handler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
                } catch (Exception e) {
                    LogUtil.log("path", "请求失败：" + e.getMessage());
                    CrashReporter.reportException(e);
                    // Any failure, whether network, JSON or indexing, stops the flow here, so
                    // stage two never runs with incomplete URLs.
                    handler.sendEmptyMessage(MSG_TFS_UPLOAD_FAILED);
                }
            }
        });
        activity.executeTask(uploadTask);
    }

    /**
     * 提交图片信息至服务器
     */
    private void uploadPolicyImages() {
        // Builds one record per non-null slot, carrying its server URL, the type code of its
        // picture type and the policy id; the list is serialised as the JSON body below.
        final ArrayList<BycImgUpload> uploads = new ArrayList<>();
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem4BikeInsurance item = imageItems.get(i);
            if (item != null) {
                BycImgUpload upload = new BycImgUpload();
                upload.imgUrl = item.getmTfsUrl();
                upload.index = item.getmBikePictureType().getmType();
                upload.policyId = policyId;
                uploads.add(upload);
            }
        }

        ToastUtil.cancelTask(uploadTask);
        uploadTask = new TaskEntity(getTagName(), "uploadImage", new TaskCallback() {
            @Override
            public void onExecute(TaskEntity task) {
                try {
                    LogUtil.log(getTagName(), JsonUtils.toJson2(uploads));
                    // Posts the JSON to the policy image endpoint and hands the response string to
                    // the handler as MSG_POLICY_RESULT.
                    String result = HttpUtil.post(uploadTask
                            , AppConstants.SERVER_URL + "/app/policy/uploadPolicyImg.do"
                            , JsonUtils.toJson2(uploads));
                    LogUtil.log(getTagName(), "result=" + result);
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = MSG_POLICY_RESULT;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.log("path", "请求失败：" + e.getMessage());
                    CrashReporter.reportException(e);
                    handler.sendEmptyMessage(MSG_POLICY_UPLOAD_FAILED);
                }
            }
        });
        activity.executeTask(uploadTask);
    }

    /**
     * 检查缺失图片
     *
     * @return 是否有缺失图片
     */
    public boolean checkMissingImage() {
        // Stops at the first slot without a local file, scrolls the list to it and returns true,
        // so the confirm handler skips uploading.
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem4BikeInsurance item = imageItems.get(i);
            if (item != null && TextUtils.isEmpty(item.getmLocalImagePath())) {
                ToastUtil.showToast(activity, "请选取图片!");
                imageListView.setSelection(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 弹出提示
     */
    private void showTipThenProceed() {
        // tipConfirmed is set only when the dialog is confirmed; after that, every pick opens the
        // picker directly.
        if (!tipConfirmed) {
            activity.showConfirmDialog("温馨提示", "拍照时,所有图片请务必横拍。否则图片失真，将被审核员驳回，多谢!",
                    "确定", new Runnable() {
                        @Override
                        public void run() {
                            tipConfirmed = true;
                            openSurplusPage();
                        }
                    });
        } else {
            openSurplusPage();
        }
    }

    @Override
    public void onPictureSelected(int position) {
        // The position is stored before the picker opens, because onResult later writes into
        // imageItems at selectedPosition.
        selectedPosition = position;
        // Frees Glide's bitmap pool and memory cache and detaches child views before the picker
        // loads more images.
        recycleViews(imageListView);
        showTipThenProceed();
    }

    /**
     * 打开选择页面
     */
    private void openSurplusPage() {
        Bundle bundle = new Bundle();
        // Asks the picker for one image; onResult reads only the first returned path.
        bundle.putInt("surplus_count", 1);
        openFragment(
                PhotoPickerFragment.class.getName(), bundle, true,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 回收图片资源
     *
     * @param v 要回收的视图
     */
    private void recycleViews(View v) {
        com.bumptech.glide.Glide.get(getActivity()).getBitmapPool().clearMemory();
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        System.gc();
        if (v.getBackground() != null) {
            // 解除背景的回调
            v.getBackground().setCallback(null);
        }
        // AdapterView is excluded because it does not support removeAllViews; other groups are
        // recursed into first, then emptied.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    public void onResult(Object data) throws Exception {
        super.onResult(data);
        // The picker's result is treated as a list of file path strings; a null or empty list
        // leaves every slot unchanged.
        ArrayList<String> paths = (ArrayList<String>) data;
        if (paths != null && paths.size() > 0) {
            File file = new File(paths.get(0));
            currentImagePath = null;
            if (file.exists()) {
                // Files larger than 1000 * 1024 = 1,024,000 bytes are compressed to a new file,
                // and smaller ones are used as they are. A file that does not exist changes no
                // slot.
                currentImagePath = paths.get(0);
                if (file.length() > 1000 * 1024) {
                    compressImage(paths.get(0));
                } else {
                    currentImagePath = paths.get(0);
                }
            }
            // Null only when the file was missing; if compression failed, the original path
            // remains.
            if (currentImagePath == null) {
                return;
            }
            // A new local file makes the old server URL stale, so the URL is cleared and the next
            // confirm uploads this file again.
            imageItems.get(selectedPosition).setmLocalImagePath(currentImagePath);
            imageItems.get(selectedPosition).setmTfsUrl(null);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Expects currentImagePath to already point at the captured file; it is compressed and
        // stored in the selected slot.
        if (request == REQUEST_PICK_IMAGE && result == Activity.RESULT_OK) {
            compressImage(currentImagePath);
            imageItems.get(selectedPosition).setmLocalImagePath(currentImagePath);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 压缩图片
     *
     * @param path 文件路径
     */
    private void compressImage(String path) {
        // An empty or null path is ignored; on IOException, currentImagePath keeps its previous
        // value and the user is asked for a landscape image.
        if (!TextUtils.isEmpty(path)) {
            try {
                LogUtil.log("path", "原图:" + new File(path).length() / 1024 + "k");
                // Compresses with 720 and 1280 as the size arguments, writes the bytes to a new
                // file, and from then on that file's path replaces the original.
                File file = ImageLoader.saveToFile(ImageLoader.compress(path, 720, 1280).toByteArray());
                LogUtil.log("path", "压缩后:" + file.length() / 1024 + "k");
                currentImagePath = file.getAbsolutePath();
            } catch (IOException e) {
                ToastUtil.showToast(activity, "请选择横向的图片!");
                e.printStackTrace();
            }
        }
    }

    /**
     * 单击事件
     */
    private class ButtonClickListener implements View.OnClickListener {

        /**
         * 1 = back, 2 = confirm; any other value makes onClick do nothing.
         */
        private int action;

        public ButtonClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 1:
                    activity.closeFragment(BikeImageUploadFragment.this, null, R.anim.slide_out_right);
                    break;
                case 2:
                    if (!checkMissingImage()) {
                        uploadImagesToTfs();
                    }
                    break;
            }
        }

    }

}
