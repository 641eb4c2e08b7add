/*
 * A screen that shows monthly mileage progress and offers recharge and share actions. onLoad looks
 * up the buttons, attaches listeners and starts the MonthTaskProgress animation from the target
 * and completed mileage in the arguments. Recharge first sends an owe-fee check for the host's
 * device; when the result reaches onTaskEvent, it opens DeviceRechargeFragment with the recharge
 * type that result chose. Share captures the screen, takes text through LineConfirmDialog, uploads
 * the image, then posts the returned paths with the text and the last known location. The
 * uploading flag spans that whole chain.
 */
package com.melravex.bicycle.view.person.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.route.RoutePoint;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.map.route.LineConfirmDialog;
import com.melravex.bicycle.view.person.recharge.DeviceRechargeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlowTaskFragment extends BaseFragment {

    private View backView;
    private View rechargeView;
    private View shareView;
    /**
     * The screen capture offered in the share dialog; releaseImage recycles it before a new
     * capture and on destroy.
     */
    private Bitmap shareBitmap;
    private String imagePath;
    private String description;
    /**
     * True from the image upload request until onShareResult or a back press; pickShareImage
     * refuses to start while it is set.
     */
    private boolean uploading;
    /**
     * Set from the owe-fee check result: errorCode 020013 gives 1 and anything else gives 0. It is
     * then passed to the recharge screen.
     */
    private int rechargeType = 0; // 0-普通充值 , 1 - 欠费充值
    /**
     * Created in initProgress; onDestroy stops its pending animation messages.
     */
    private MonthTaskProgress progressTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_flow_task, container, false);
    }

    @Override
    public void onLoad() {
        // Order matters: views must be found before listeners are set on them. Any exception
        // silently ends the remaining steps.
        try {
            findViews();
            bindListeners();
            initProgress();
        } catch (Exception e) {
        }

    }

    private void findViews() {
        backView = getView().findViewById(R.id.iv_flowTask_back);
        rechargeView = (TextView) getView().findViewById(R.id.tv_flowTask_recharge);
        shareView = (TextView) getView().findViewById(R.id.tv_flowTask_share);

    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    closeFragment(FlowTaskFragment.this, null, R.anim.slide_out_right);
                } catch (Exception e) {
                }
            }
        });

        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestOweFeeCheck();
                } catch (Exception e) {
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cleared before the capture, so the screenshot shows the share button
                    // unpressed.
                    shareView.setPressed(false);
                    pickShareImage();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 进度初始化
     */
    private void initProgress() throws Exception{
        // A missing key reads as 0.0 from the Bundle; a zero target leaves the bar empty, as
        // traced in MonthTaskProgress.update.
        double target = getArguments().getDouble("avgMileage");
        double complete = getArguments().getDouble("mileage");
        progressTask = new MonthTaskProgress(getView());
        progressTask.update(target, complete);
    }

    private void goRecharge() throws Exception {
        Bundle args = new Bundle();
        // rechargeType must already hold the value chosen by the owe-fee check response.
        args.putInt("recharge_type", rechargeType);
        args.putInt("devices_id", host.getDeviceId());
        openFragment(DeviceRechargeFragment.class.getName(), args, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 检查设备是否欠费
     */
    protected void requestOweFeeCheck() {
        int devicesId = host.getDeviceId();

        // A device id of zero or below sends no check, so no recharge screen opens.
        if (devicesId <= 0) return;

        String url = AppConstants.SERVER_URL + "/app/user/checkDeviceOweFee/"
                + devicesId + ".do";
        // The task name routes the response to the matching branch of onTaskEvent.
        TaskEntity task = new TaskEntity(url, getTaskTag(),
                null, "getDevicesAccountAndGo2PayFt");
        task.setHttpType(1);
        host.loadWithDialog(task, getResources().getString(R.string.loadingData));
    }


    /**
     * 弹窗输入--分享图片
     */
    private void pickShareImage() throws Exception {
        // A second share cannot start while an upload or post from the first is still running.
        if (uploading) {
            ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.onLoading));
            return;
        }
        // Frees the previous capture before taking a new one.
        releaseImage();
        shareBitmap = ImageLoader.captureScreen(getActivity());
        LineConfirmDialog dialog = new LineConfirmDialog(getActivity(), shareBitmap) {
            @Override
            public void onPublish(String content, Bitmap bmp) {
                try {
                    String base64Str = ImageLoader.toBase64(bmp, 80);
                    // An empty encoding counts as a failed share; the bitmap is freed and nothing
                    // is uploaded.
                    if (TextUtils.isEmpty(base64Str)) {
                        onShareResult(-1);
                        bmp.recycle();
                        return;
                    }
                    // The flag and description are stored before the request, because uploadShare
                    // reads description once the upload returns.
                    uploading = true;
                    description = content;
                    TaskEntity task = new TaskEntity(getTaskTag(),
                            "uploadImage", AppConstants.MULTI_UPLOAD_URL, new String[]{base64Str});
                    task.setHttpType(2);
                    host.loadWithDialog(task, FlowTaskFragment.this.getResources().getString(R.string.uploading));
                } catch (Exception e) {
                }
            }
        };
        dialog.setInputHint(30, "请在此输入");
        dialog.showDialog();
    }

    @Override
    public void onTaskEvent(String taskName, TaskEntity task) {
        // Dispatches finished tasks by name. After a successful image upload, the returned path
        // list is posted through uploadShare and the capture is freed; uploading stays true until
        // the post's own result arrives. A failure at either step shows the failure toast and
        // clears the flag.
        try {
            String result = task.getResult();

            if (taskName.equals("uploadImage")) {//上传图片
                if (ResultUtil.isSuccess(host, result, null)) {
                    ArrayList<String> paths = JsonUtils.getJsonList(result, "result", String.class);
                    uploadShare(paths);
                    releaseImage();
                } else
                    onShareResult(-1);
            } else if (taskName.equals("share")) {//发布图文
                if (ResultUtil.isSuccess(host, result, null))
                    onShareResult(0);
                else
                    onShareResult(-1);
            } else if (taskName.equals("getDevicesAccountAndGo2PayFt")
                    && !TextUtils.isEmpty(result)) {//获取设备欠费信息

                // Reached only with a non-empty result; an empty one opens nothing.
                String errorCode = JsonUtils.getJsonString(result,
                        "errorCode");
                if ("020013".equals(errorCode)) {
                    rechargeType = 1;
                } else {
                    rechargeType = 0;
                }

                goRecharge();

            }
        } catch (Exception e) {
        }
    }

    //发布图文
    private void uploadShare(ArrayList<String> paths) throws Exception {
        // The post body holds the description and the uploaded image paths. Only when a last
        // location exists does it also hold that location's coordinates and fuzzy address.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("description", description);
        RoutePoint rp = new RoutePoint();
        if (host.locationHelper.getLastLocation() != null) {
            rp.lat = host.locationHelper.getLastLocation().getLat();
            rp.lng = host.locationHelper.getLastLocation().getLng();
            map.put("location", rp);
            map.put("address", host.locationHelper.getLastLocation().getFuzzyAddress());
        }
        map.put("descImages", paths);
        String url = AppConstants.SERVER_URL + "/app/imagetext/create.do";
        // The map is serialised with toJson2 and sent under the task name "share".
        TaskEntity task = new TaskEntity(url, getTaskTag(),
                JsonUtils.toJson2(map), "share");
        host.loadWithDialog(task, getResources().getString(R.string.uploading));
    }

    //发布图文返回结果
    private void onShareResult(int resultCode) throws Exception {
        if (resultCode == 0)
            ToastUtil.show(getActivity(), "分享成功");
        else
            ToastUtil.show(getActivity(), "分享失败");
        // Both outcomes clear uploading, so a new share can start.
        uploading = false;
    }

    private void releaseImage() throws Exception {
        // Each reference is set to null after it is freed, so a repeated call does nothing more.
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (!ToastUtil.isEmpty(imagePath)) {
            // Deletes the file at imagePath if it exists.
            File f = new File(imagePath);
            if (f.exists())
                f.delete();
            imagePath = null;
        }
    }

    @Override
    public boolean isBackInterceptedFlag() {
        try {
            // A back press during an upload cancels the tasks under this fragment's tag and clears
            // the flag before the default back handling runs.
            if (uploading) {
                uploading = false;
                host.cancelTask(getTaskTag());
            }
        } catch (Exception e) {
        }
        return super.isBackInterceptedFlag();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releaseImage();
            // Removes pending progress messages so the handler stops updating the views once the
            // fragment is destroyed.
            progressTask.stop();
        } catch (Exception e) {
        }
    }
}
