/*
 * Lets the user photograph a police alarm receipt, pick the receipt time and submit both for the
 * claim passed in the "claimPolicy" argument. onLoad finds the views, sets the listeners and reads
 * the claim; if the claim already has a receipt, the latest one is fetched and shown with its
 * review status. Submitting is a chain: compress the photo on a worker thread, upload the file
 * under the "uploadImage" tag, then send the returned image name with device id, claim id and time
 * under "upalm". Each later step is started from onTaskEvent, and the uploading flag and
 * uploadedImagePath carry state across the steps.
 */
package com.melravex.bicycle.view.claim;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.melravex.bicycle.entity.insurance.claims.AlarmReceiptEty;
import com.melravex.bicycle.entity.insurance.claims.ClaimPolicyEty;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.DateTimePickerDialog;

import java.io.File;
import java.util.HashMap;

/**
 * 【上传】警察回执
 *
 */
public class AlarmReceiptUploadFragment extends BaseFragment {

    /** 警察回执照片 */
    private ImageView photoImage;

    private View backButton;
    /** 理赔状态布局，包括：理赔状态、审核驳回原因 */
    private View statusLayout;
    /** 驳回原因布局 */
    private View rejectionLayout;
    /** 拍照提示 */
    private View photoPromptView;
    /** 理赔状态 */
    private TextView statusText;
    /** 审核驳回原因 */
    private TextView rejectionText;
    /** 提交按钮文字显示 */
    private TextView submitText;
    /** 回执时间 */
    private TextView timeText;

    /**
     * Host activity, cast in onLoad; it runs every network task here and shows or hides the
     * loading indicator, so it is null until onLoad has run.
     */
    private MainActivity activity;

    /** 理赔信息 */
    private ClaimPolicyEty claimPolicy;
    /** 拍摄的照片的路径 */
    private String photoPath;
    /** 正在拍摄的照片的路径 */
    private String pendingPhotoPath;
    /** 压缩后的照片的路径 */
    private String uploadedImagePath;
    /** 回执时间 */
    private long alarmTime;
    /** 是否正在上传 */
    private boolean uploading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_upload_alarm_receipt, container, false);
    }

    @Override
    public void onLoad() {
        // Any exception during setup, such as a missing argument or view, is reported instead of
        // crashing, and the remaining setup steps are skipped.
        try {
            activity = (MainActivity) getActivity();
            // Views must be found before initListeners attaches click handlers to them.
            initViews();
            initListeners();
            initData();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Every lookup here reads the view returned by onCreateView, so these calls only work once
        // that layout is attached.
        backButton = getView().findViewById(R.id.iv_uploadAlarmReceipt_back);
        statusLayout = getView().findViewById(R.id.ll_uploadAlarmReceipt_status);
        rejectionLayout = getView().findViewById(R.id.ll_uploadAlarmReceipt_reasonForRejection);
        photoPromptView = getView().findViewById(R.id.tv_uploadAlarmReceipt_photoPrompt);
        statusText = (TextView) getView().findViewById(R.id.tv_uploadAlarmReceipt_status);
        rejectionText = (TextView) getView().findViewById(R.id.tv_uploadAlarmReceipt_reasonForRejection);
        submitText = (TextView) getView().findViewById(R.id.tv_uploadAlarmReceipt_submit);
        timeText = (TextView) getView().findViewById(R.id.tv_uploadAlarmReceipt_time);
        photoImage = (ImageView) getView().findViewById(R.id.iv_uploadAlarmReceipt_uploadPhoto);
    }

    /**
     * 设置按钮监听
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeFragment(AlarmReceiptUploadFragment.this, null, R.anim.slide_out_right);
            }

        });

        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }

        });

        photoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file name is the current time to the second, so each capture gets a 14-digit
                // name plus ".jpg". The path stays pending until the camera reports success, so a
                // cancelled capture leaves photoPath unchanged.
                pendingPhotoPath = ImageLoader.getPhotoDir() + "/" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pendingPhotoPath)));
                // Request code 200 is the value onActivityResult checks for.
                startActivityForResult(takePhotoIntent, 200);
            }

        });

        submitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The claim must be passed as a Serializable under "claimPolicy"; without it the next line
        // throws, and onLoad reports the exception.
        claimPolicy = (ClaimPolicyEty) getArguments().getSerializable("claimPolicy");
        // A value of 1 marks a receipt as already uploaded; onTaskEvent sets the same value after
        // a successful submit.
        if (claimPolicy.getAlarmReceiptUploaded() == 1) {
            requestData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍摄照片后返回时，显示该照片
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The pending path becomes the real photo only on RESULT_OK. Clearing
            // uploadedImagePath makes the next submit compress this new photo instead of reusing
            // the previous compressed file.
            photoPath = pendingPhotoPath;
            uploadedImagePath = null;
            ImageLoader.display(getActivity(), "file://" + photoPath, photoImage);
        }
    }

    /**
     * 显示回执信息
     */
    private void showReceipt(AlarmReceiptEty receiptEty) {
        // The time comes back from the server in milliseconds and is shown in the minute format;
        // photoPath is not set here, so submit still requires a newly taken photo.
        alarmTime = receiptEty.getAlarmTime();
        timeText.setText(DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, alarmTime));
        ImageLoader.display(getActivity(), AppConstants.TFS_UPLOAD_URL + receiptEty.getAlarmRecieptImg(), photoImage);
        // Status codes other than 1 to 5 keep this default label; code 1 also shows the prompt to
        // retake the photo, and codes 3 and 4 share one label.
        String status = "待审核";
        switch (claimPolicy.getClmStatus()) {
            case 1:
                status = "证据驳回";
                photoPromptView.setVisibility(View.VISIBLE);
                break;
            case 2:
                status = "审核中";
                break;
            case 3:
            case 4:
                status = "审核完成";
                break;
            case 5:
                status = "理赔取消";
                break;
        }
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(status);
        // The rejection row stays hidden when the server sends no rejection message.
        if (!ToastUtil.isEmpty(receiptEty.getRejectMsg())) {
            rejectionLayout.setVisibility(View.VISIBLE);
            rejectionText.setText(receiptEty.getRejectMsg());
        }
    }

    /**
     * 显示日期选择框
     */
    private void showDatePicker() {
        // The picker starts at the current time, formatted to the minute.
        final DateTimePickerDialog picker = new DateTimePickerDialog(getActivity(),
                DateUtils.formatNow(DateUtils.DATE_MINUTE_FORMAT), true);
        picker.getConfirmButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is closed before the check, so after an invalid choice the user has
                // to reopen it.
                picker.close();
                String date = picker.getWheelView().getTime();
                // The chosen time is compared with the current time in the same minute format; if
                // the check fails, a toast is shown and the previous text and alarmTime are kept.
                if (!(DateUtils.isBeforeFormatted(date, DateUtils.formatNow(DateUtils.DATE_MINUTE_FORMAT),
                        DateUtils.DATE_MINUTE_FORMAT))) {
                    ToastUtil.showToast(getActivity(), "请求选择有效的日期");
                    return;
                }
                timeText.setText(date);
                // alarmTime is parsed back from the formatted text, so it has minute precision;
                // this is the value later sent as almTime.
                alarmTime = DateUtils.parseDate(date, DateUtils.DATE_MINUTE_FORMAT).getTime();
            }

        });
    }

    /**
     * 提交回执
     */
    private void submit() {
        // photoPath is set only after a successful capture, so a receipt loaded from the server
        // does not satisfy this check.
        if (ToastUtil.isEmpty(photoPath)) {
            ToastUtil.showToast(getActivity(), "请先拍摄回执照片");
            return;
        }

        if (ToastUtil.isEmpty(timeText.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择回执时间");
            return;
        }
        activity.showLoading(getResources().getString(R.string.uploading));
        // While a chain is running, further taps do not start a second upload.
        if (!uploading) {
            uploading = true;
            // 如果照片没有压缩过，则先压缩照片再上传
            if (ToastUtil.isEmpty(uploadedImagePath)) {
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            // Compression and file writing run off the UI thread; 720 and 1280 are
                            // the size arguments passed to compress.
                            File photoFile = ImageLoader.saveToFile(ImageLoader.compress(photoPath, 720, 1280).toByteArray());
                            // The compressed path is stored before uploading, so a retry after a
                            // failed upload skips compression.
                            uploadedImagePath = photoFile.getAbsolutePath();
                            // uploadPhoto is posted back to the UI thread, where it starts the
                            // network task through the activity.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    uploadPhoto();
                                };

                            });
                        } catch (Exception e) {
                            CrashReporter.reportException(e);
                            // uploading is cleared on failure so the next tap can retry; the flag
                            // is only reset here and in onTaskEvent.
                            uploading = false;
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    activity.dismissLoading();
                                    ToastUtil.showToast(getContext(),
                                            getResources().getString(R.string.upload_failure));
                                };

                            });
                        }
                    }

                }.start();

            } else {
                // A photo already compressed by an earlier attempt is uploaded directly.
                uploadPhoto();
            }
        }
    }

    /**
     * 上传照片
     */
    private void uploadPhoto() {
        // The compressed file is sent as a one-element array to the multi-upload URL; its reply
        // arrives in onTaskEvent under "uploadImage".
        TaskEntity entity = new TaskEntity(getPageTag(), "uploadImage", AppConstants.MULTI_UPLOAD_URL, new String[] {
                uploadedImagePath });
        entity.setHttpType(2);
        // No loading text is passed here because submit already showed the loading indicator.
        activity.runTask(entity);

    }

    /**
     * 请求数据
     */
    private void requestData() {
        // For claim id 57 the URL is SERVER_URL + "/app/claim/alm/latest/57.do"; the reply arrives
        // under "reqData".
        String url = AppConstants.SERVER_URL + "/app/claim/alm/latest/" + claimPolicy.getClmId() + ".do";
        TaskEntity entity = new TaskEntity(url, getPageTag(), null, "reqData");
        entity.setHttpType(1);
        activity.runTaskWithLoading(entity, getResources().getString(R.string.loadingData));
    }

    /**
     * 上传回执信息到后台
     *
     * @param imageTag
     *            上传到服务器的照片的名称
     */
    private void uploadReceipt(String imageTag) {
        String url = AppConstants.SERVER_URL + "/app/claim/lost/upalm.do";
        HashMap<String, Object> map = new HashMap<>();
        map.put("devId", claimPolicy.getDevId());
        map.put("clmId", claimPolicy.getClmId());
        map.put("receipt", imageTag);
        // alarmTime is in milliseconds, either from the picker or from a receipt loaded earlier.
        map.put("almTime", alarmTime);
        LogUtil.log(getPageTag(), JsonUtils.toJson2(map));
        // The same JSON that is logged is sent as the request body, and the reply is handled under
        // "upalm".
        TaskEntity entity = new TaskEntity(url, getPageTag(), JsonUtils.toJson2(map), "upalm");
        activity.runTaskWithLoading(entity, getResources().getString(R.string.uploading));
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity entity) {
        try {
            String result = entity.getResult();
            if ("uploadImage".equals(tag)) {
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.upload_failure))) {
                    // The first entry of the "result" list is taken as the stored image name and
                    // passed on to the receipt submission.
                    uploadReceipt((String) JsonUtils.getJsonList(result, "result", String.class).get(0));
                } else {
                    // A failed image upload ends the chain here; the compressed path is kept for
                    // the next attempt.
                    uploading = false;
                }
            } else if ("upalm".equals(tag)) {
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.upload_failure))) {
                    ToastUtil.showToast(getActivity(), "提交成功，请等待审核");
                    // The claim is marked as having a receipt and handed back to the previous
                    // fragment through closeFragment.
                    claimPolicy.setAlarmReceiptUploaded(1);
                    closeFragment(this, claimPolicy, R.anim.slide_out_right);
                }
                // The flag is cleared whether or not the submission succeeded, so a failed submit
                // can be retried.
                uploading = false;
            } else if ("reqData".equals(tag)) {
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
                    showReceipt(JsonUtils.getJsonObject(result, "result", AlarmReceiptEty.class));
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

}
