/*
 * Runs the lost-bicycle photo evidence screen. The user's position comes from the activity's
 * location helper, and the vehicle's position is polled from the server in a loop: a type 0
 * request is answered, it chains to type 1, and the type 1 reply schedules the next type 0 after
 * 15 s. takePhoto opens the camera only when both positions are known and at most 300 m apart, and
 * onActivityResult accepts the shot into photoPath. uploadEvidence compresses the photo on a
 * worker thread and hands off to the main-thread handler, which uploads the image. onTaskEvent
 * then sends the image path with the user's coordinates and finishes the fragment on success. The
 * uploading flag blocks a second submission until a reply or a failure clears it.
 */
package com.melravex.bicycle.view.claim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.claims.ClaimPolicyEty;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoEvidenceFragment extends BaseFragment {
    private MainActivity activity;
    private View backButton;
    private View shotLayout;
    private View shotButton;
    private View submitLayout;
    private View submitButton;
    private View retakeButton;
    private TextView distanceText;
    private ImageView photoView;

    private MapView mapView;
    private ClaimPolicyEty claimPolicy;
    /**
     * Null until the first location callback, and after that only ever replaced with a new fix,
     * never cleared; takePhoto and updateDistance check it before use.
     */
    private LatLng userLatLng;
    /**
     * Null until the first successful "lostLoc" reply; later replies move the same marker rather
     * than adding another.
     */
    private LatLng carLatLng;

    private Marker userMarker;
    private Marker carMarker;

    /**
     * The last photo the camera confirmed; an empty value makes uploadEvidence refuse to submit.
     */
    private String photoPath;
    /**
     * The file path handed to the camera; it becomes photoPath only if the camera returns OK, so a
     * cancelled shot never replaces the current photo.
     */
    private String pendingPhotoPath;
    /**
     * The compressed copy of photoPath; it is written on the worker thread and read by message 2
     * on the main thread after the message is queued.
     */
    private String uploadedImagePath;
    /**
     * Set by uploadEvidence and cleared on a compression failure, an "uploadImage" failure or any
     * "uploc" reply.
     */
    private boolean uploading;

    /**
     * Bound to the main looper so the worker thread in uploadEvidence can post UI and network work
     * back to the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The 15-second poll tick starts the chain again with type 0, which is
                    // answered and then requests type 1.
                    loadLocation(0);
                    break;
                case 1:
                    // Sent when compression fails; it closes the loading dialog that
                    // uploadEvidence opened.
                    activity.hideLoading();
                    ToastUtil.show(getContext(), getResources().getString(R.string.upload_failure));
                    break;
                case 2:
                    // Uploads uploadedImagePath, the compressed copy, never the full-size
                    // photoPath; the reply arrives in onTaskEvent under "uploadImage".
                    TaskEntity task = new TaskEntity(getTaskOwner(), "uploadImage", AppConstants.MULTI_UPLOAD_URL,
                            new String[]{uploadedImagePath});
                    task.setHttpType(2);
                    activity.executeTask(task);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_photo_evidence, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            initViews();
            bindListeners();
            initData();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.iv_photoEvidence_back);
        shotLayout = getView().findViewById(R.id.rl_photoEvidence_shotView);
        shotButton = getView().findViewById(R.id.tv_photoEvidence_shot);
        submitLayout = getView().findViewById(R.id.rl_photoEvidence_submitView);
        submitButton = getView().findViewById(R.id.tv_photoEvidence_submit);
        retakeButton = getView().findViewById(R.id.tv_photoEvidence_retShot);
        distanceText = (TextView) getView().findViewById(R.id.tv_photoEvidence_dis);
        photoView = (ImageView) getView().findViewById(R.id.iv_photoEvidence_photo);

        mapView = (MapView) getView().findViewById(R.id.map_photoEvidence_mapview);
        MapUtils.setZoomControls(mapView.getMap(), false);
        mapView.getMap().getUiSettings().setLogoPosition(2);
        // Forwards the fragment's saved state into the map's lifecycle; onResume, onPause,
        // onRemoved and onDestroy forward the remaining calls.
        mapView.onCreate(getSavedState());
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadEvidence();
            }
        });
        shotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    private void initData() {
        // The claim must be passed in the arguments under "claimPolicy"; without it the later
        // getClmId and getDevId calls throw and onLoad's catch reports the exception.
        claimPolicy = (ClaimPolicyEty) getArguments().getSerializable("claimPolicy");
        // 地图定位
        activity.locationHelper.setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(AMapLocation location) {
                userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (userMarker == null) {
                    userMarker = MapUtils.addIconMarker(mapView.getMap(), userLatLng, R.drawable.ic_now_loc);
                } else {
                    userMarker.setPosition(userLatLng);
                }
                updateDistance();
            }
        });
        activity.locationHelper.startLocation();

        // An earlier upload is fetched first (type 0) so its photo can be shown; otherwise the
        // code goes straight to the vehicle's location (type 1).
        if (claimPolicy.getLostLocationUploaded() == 1) {
            activity.showLoading(getResources().getString(R.string.loadingData));
            loadLocation(0);
        } else {
            loadLocation(1);
        }
    }

    private void showPhoto(String uploadedPhoto) {
        // uploadedPhoto is a server path appended to TFS_UPLOAD_URL; the screen switches to the
        // submit layout as if a photo had been taken.
        ImageLoader.displayImage(getActivity(), AppConstants.TFS_UPLOAD_URL + uploadedPhoto, photoView);
        shotLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 计算两坐标间距离
     */
    private void updateDistance() {
        if (carLatLng == null || userLatLng == null) return;
        // The distance is in metres and the cast truncates it, so 299.8 displays as 299.
        float dis = AMapUtils.calculateLineDistance(userLatLng, carLatLng);
        distanceText.setText("您距离车辆：" + (int) dis + "米");
    }

    /**
     * 退出确认
     */
    private void confirmExit() {
        // The selected state is set once a new photo is taken and not yet sent; without one the
        // screen closes at once, otherwise the user must confirm.
        if (!submitButton.isSelected()) {
            finishFragment(this, null, R.anim.slide_out_right);
        } else {
            ConfirmDialog cd = new ConfirmDialog(getActivity(), true);
            cd.showMessage("提示", "照片未提交，若点击确定，照片将丢失。", "确定");
            cd.setConfirmListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    finishFragment(PhotoEvidenceFragment.this, null, R.anim.slide_out_right);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The checks run in order: user fix, then vehicle fix, then distance. Each missing fix
        // triggers a new request for that source before returning.
        if (userLatLng == null) {
            ToastUtil.show(getActivity(), "定位失败，请检查GPS是否开启");
            activity.locationHelper.startLocation();
            return;
        }
        if (carLatLng == null) {
            loadLocation(1);
            ToastUtil.show(getActivity(), "暂未获取到车辆位置信息，请检查网络是否正常");
            return;
        }
        // Only distances strictly above 300 m are refused, so 300.0 passes and 300.5 shows the
        // dialog.
        if (AMapUtils.calculateLineDistance(userLatLng, carLatLng) > 300) {
            ConfirmDialog cd = new ConfirmDialog(getActivity(), false);
            cd.showMessage("提醒", "距离超过300米，无效，请追踪到更近位置", "返回");
            return;
        }
        // The name is the current time to the second, so two shots within the same second write to
        // the same file.
        pendingPhotoPath = ImageLoader.getPhotoDir() + "/" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(pendingPhotoPath)));
        // The request code 200 must match the check in onActivityResult.
        startActivityForResult(takePictureIntent, 200);
    }

    /**
     * 相机拍照返回
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. When the camera is cancelled, photoPath keeps the earlier
        // path and the screen keeps the earlier photo.
        if (requestCode == 200 && resultCode == -1) {
            photoPath = pendingPhotoPath;
            // Clearing the compressed path forces uploadEvidence to compress the new photo instead
            // of resending the previous one.
            uploadedImagePath = null;
            // Only the first photo has to switch layouts; a retake is already on the submit
            // layout.
            if (shotLayout.getVisibility() == View.VISIBLE) {
                shotLayout.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayImage(getActivity(), "file://" + photoPath, photoView);
            // Marking the submit button makes confirmExit warn before leaving, and stops a later
            // "lostLocData" reply from showing the server's earlier photo over this one.
            submitButton.setSelected(true);
        }
    }

    private void uploadEvidence() {
        if (ToastUtil.isEmpty(photoPath)) {
            ToastUtil.show(getActivity(), "请先拍摄回执照片");
            return;
        }
        // The dialog is shown even while an upload is running, but the flag check below keeps a
        // second request from starting.
        activity.showLoading(getResources().getString(R.string.uploading));
        if (!uploading) {
            uploading = true;
            // A compressed file is kept after a failed network upload, so a retry sends the same
            // file again without recompressing. A retake clears it, so the new photo is
            // compressed.
            if (ToastUtil.isEmpty(uploadedImagePath)) {
                // Compression runs off the main thread; message 2 carries the upload back to the
                // handler once the file is written.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // 压缩照片并写入文件
                            File file = ImageLoader.saveToFile(ImageLoader.compressImage(photoPath, 720, 1280)
                                    .toByteArray());
                            uploadedImagePath = file.getAbsolutePath();
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            CrashReporter.reportException(e);
                            // Clearing the flag before posting message 1 lets the user press
                            // submit again.
                            uploading = false;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }.start();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 上传取证照片和位置信息
     */
    private void uploadLocation(String uploadedPhoto) {
        // The coordinates sent are the user's, not the vehicle's. userLatLng is non-null here
        // because a photo can only exist after takePhoto checked it.
        String url = AppConstants.SERVER_URL + "/app/claim/lost/uploc.do";
        HashMap<String, Object> values = new HashMap<>();
        values.put("devId", claimPolicy.getDevId());
        values.put("locImgs", uploadedPhoto);
        values.put("clmId", claimPolicy.getClmId());
        values.put("lng", userLatLng.longitude);
        values.put("lat", userLatLng.latitude);
        TaskEntity task = new TaskEntity(url, getTaskOwner(), JsonUtils.toJson2(values), "uploc");
        // The reply arrives in onTaskEvent under "uploc".
        activity.loadWithDialog(task, getResources().getString(R.string.uploading));
    }

    /**
     * Type 0 asks for the claim's latest evidence record (flag "lostLocData"); type 1 asks for the
     * device's latest tracked position (flag "lostLoc").
     */
    private void loadLocation(int type) {
        String url = null;
        String tag = null;
        switch (type) {
            case 0:
                url = AppConstants.SERVER_URL + "/app/claim/lostLoc/latest/" + claimPolicy.getClmId() + ".do";
                tag = "lostLocData";
                break;
            case 1:
                url = AppConstants.SERVER_URL + "/app/dev/track/locs/latest/" + claimPolicy.getDevId() + ".do";
                tag = "lostLoc";
                break;
        }
        TaskEntity task = new TaskEntity(url, getTaskOwner(), null, tag);
        task.setHttpType(1);
        executeTask(task);
    }

    @Override
    public void onTaskEvent(String flag, TaskEntity response) {
        try {
            String jsonStr = response.getResult();
            if ("lostLocData".equals(flag)) {
                if (ResultUtil.isSuccess(activity, jsonStr, null)) {
                    String data = JsonUtils.getJsonString(jsonStr, "result");
                    // A photo from the server is shown only when the user has not taken a new one,
                    // so the poll never overwrites an unsent shot.
                    if (!ToastUtil.isEmpty(data) && !submitButton.isSelected()) {
                        showPhoto(JsonUtils.getJsonString(data, "locImgs"));
                    }
                }
                // The vehicle lookup follows whether or not the evidence request succeeded, which
                // keeps the polling chain alive.
                loadLocation(1);
            } else if ("lostLoc".equals(flag)) {
                if (ResultUtil.isSuccess(activity, jsonStr, null)) {
                    DevLoc dl = JsonUtils.getJsonObject(jsonStr, "result", DevLoc.class);
                    carLatLng = new LatLng(dl.getLat(), dl.getLng());
                    if (carMarker == null) {
                        carMarker = MapUtils.addIconMarker(mapView.getMap(), carLatLng, R.drawable.ic_biketrack_bike);
                        MapUtils.moveCameraTo(mapView.getMap(), carLatLng, mapView.getMap().getMaxZoomLevel());
                    } else {
                        carMarker.setPosition(carLatLng);
                    }
                    updateDistance();
                }
                // The next poll is scheduled even when the request failed, so the vehicle position
                // keeps refreshing every 15 s.
                handler.sendEmptyMessageDelayed(0, 15000);
            } else if ("uploadImage".equals(flag)) {
                if (ResultUtil.isSuccess(activity, jsonStr, getResources().getString(R.string.upload_failure))) {
                    ArrayList<String> list = JsonUtils.getJsonList(jsonStr, "result", String.class);
                    // Only the first returned path is sent on to uploadLocation; the flag stays
                    // set until the "uploc" reply.
                    uploadLocation(list.get(0));
                } else {
                    uploading = false;
                }
            } else if ("uploc".equals(flag)) {
                // An empty reply is treated as a network error instead of being parsed.
                if (!ToastUtil.isEmpty(jsonStr)) {
                    ResultUtil.Result result = JsonUtils.fromJsonClass(jsonStr, ResultUtil.Result.class);
                    if (result.success) {
                        ToastUtil.show(getActivity(), getResources().getString(R.string
                                .upload_evidence_success));
                        // The updated claim goes back to the caller through finishFragment, so
                        // reopening the screen starts with the type 0 lookup.
                        claimPolicy.setLostLocationUploaded(1);
                        finishFragment(this, claimPolicy, R.anim.slide_out_right);
                    } else {
                        // Each known server error code gets a dialog with its own message
                        // resource; any other code falls back to a generic failure toast.
                        if (result.errorCode.equals("024041")) {
                            ConfirmDialog cd = new ConfirmDialog(getActivity(), true);
                            cd.showMessage("提示", getResources().getString(R.string.upload_evidence_over_time), "确定");
                        } else if (result.errorCode.equals("02403l")) {
                            ConfirmDialog cd = new ConfirmDialog(getActivity(), true);
                            cd.showMessage("提示", getResources().getString(R.string.upload_evidence_out_of_range), "确定");
                        } else if (result.errorCode.equals("02403h")) {
                            ConfirmDialog cd = new ConfirmDialog(getActivity(), true);
                            cd.showMessage("提示", getResources().getString(R.string.claim_not_existent), "确定");
                        } else if (result.errorCode.equals("024053")) {
                            ConfirmDialog cd = new ConfirmDialog(getActivity(), true);
                            cd.showMessage("提示", getResources().getString(R.string.claim_wrongful), "确定");
                        } else {
                            ToastUtil.show(getActivity(), getResources().getString(R.string.upload_failure));
                        }
                    }
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.upload_evidence_error_network));
                }
                // Cleared after every "uploc" reply, success or failure, so the user can submit
                // again.
                uploading = false;
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public boolean isBackInterceptedFlag() {
        confirmExit();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapView != null) {
                mapView.onResume();
            }
            // Location restarts only while the fragment is shown, matching the stop in onPause.
            if (isVisible()) {
                activity.locationHelper.startLocation();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
            activity.locationHelper.stopLocation();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRemoved() {
        try {
            if (mapView != null) {
                mapView.onDestroy();
                mapView = null;
            }
            activity.locationHelper.stopLocation();
            // Clearing the callback keeps the shared helper from updating this fragment's map and
            // markers after removal.
            activity.locationHelper.setCallback((LocationHelper.LocationCallback) null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onRemoved may already have destroyed the map; nulling the field stops a second
            // destroy.
            if (mapView != null) {
                mapView.onDestroy();
                mapView = null;
            }
        } catch (Exception e) {
        }
    }
}
