/*
 * Shows the state of one theft claim. On load it reads the policy passed in the arguments and asks
 * the server for the claim detail. When the "detail" reply arrives it fills in the receipt time,
 * both evidence images, a map with the bike's latest position and the theft spot, the distance
 * between them, and a status label and button chosen by the claim's status code. The button either
 * opens the cancel screen or resubmits the claim, and the label opens a detail screen. claimDetail
 * stays null until that reply is parsed, and the click handlers check it first. The MapView's
 * lifecycle calls are forwarded from the fragment's own.
 */
package com.melravex.bicycle.view.claim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.claims.ClaimDetailEty;
import com.melravex.bicycle.entity.insurance.claims.ClaimPolicyEty;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

public class ClaimStatusFragment extends BaseFragment {
    private View backView;
    private TextView settlementButton;
    private TextView receiptTimeText;
    private TextView stateText;
    private TextView msgText;
    private TextView distanceText;
    private ImageView receiptPicView;
    private ImageView lostPictureView;
    private ScrollView scrollView;

    /**
     * Cast from getActivity in onLoad. It is used to run requests behind a loading dialog and to
     * check replies through ResultUtil.
     */
    private MainActivity activity;

    // 实例化传进来的参数
    private ClaimPolicyEty claimPolicy;
    // 从后台获取的理赔详情
    private ClaimDetailEty claimDetail;
    // 地图
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_claim_status, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is null before bindViews runs and after onDestroyView, so the map is only
        // resumed or paused while it exists.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            // Cleared so that later onResume/onPause calls skip the destroyed map.
            mapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLoad() {
        // The order matters. setListeners attaches to views and to the map that bindViews looks
        // up, and loadArguments comes last because its reply fills those views. Any exception,
        // including missing arguments, goes to CrashReporter and skips the remaining steps.
        try {
            activity = (MainActivity) getActivity();
            bindViews();
            setListeners();
            loadArguments();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 绑定View,初始化控件
     */
    private void bindViews() {
        backView = getView().findViewById(R.id.iv_claimStatus_back);
        settlementButton = (TextView) getView().findViewById(R.id.tv_claimStatus_settlementClaim);
        distanceText = (TextView) getView().findViewById(R.id.tv_claimStatus_distance);
        receiptTimeText = (TextView) getView().findViewById(R.id.tv_claimStatus_receiptTime);
        msgText = (TextView) getView().findViewById(R.id.tv_claimStatus_msg);
        stateText = (TextView) getView().findViewById(R.id.tv_claimStatus_state);
        receiptPicView = (ImageView) getView().findViewById(R.id.iv_claimStatus_receiptPic);
        lostPictureView = (ImageView) getView().findViewById(R.id.iv_claimStatus_lostPicture);
        scrollView = (ScrollView) getView().findViewById(R.id.sv_claimStatus_scroll);

        // The button starts selected, and the apply branch in the click handler needs it
        // unselected, so clicks do nothing until updateStatusUi clears the flag.
        settlementButton.setSelected(true);

        // 地图
        mapView = (MapView) getView().findViewById(R.id.map_claimStatus_mapview);
        // 关闭缩放按钮
        MapUtils.setZoomControls(mapView.getMap(), false);
        mapView.getMap().getUiSettings().setLogoPosition(2);

        // 必须要写
        mapView.onCreate(getSavedInstanceState());
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(ClaimStatusFragment.this, null, R.anim.slide_out_right);
            }
        });

        settlementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止后台数据还未返回
                if (claimDetail == null) {
                    return;
                }

                // The action is chosen from the visible text, which updateStatusUi sets per
                // status. For example, status 0 shows cancel_claim and opens CancelClaimFragment.
                // Status -1 with restTime 0 shows apply_claim, unselected, and resubmits. With a
                // nonzero restTime the button stays selected and the click is ignored.
                String btnText = settlementButton.getText().toString().trim();
                // 取消理赔
                if (btnText.equals(getResources().getText(R.string.cancel_claim))) {
                    Bundle args = new Bundle();
                    args.putInt("clmId", claimDetail.getClmId());// 理赔ID
                    openFragment(CancelClaimFragment.class.getName(), args, false,
                            R.anim.slide_in_right, R.anim.slide_out_left);

                } else if (btnText.equals(getResources().getText(R.string.apply_claim))
                        && !settlementButton.isSelected()) { // 可申请理赔
                    requestClaimData(1);// 重新申请理赔
                }
            }
        });

        // 查看理赔具体详情
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClaimDetail();
            }
        });

        // 使滚动视图和地图能同时拖动
        mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // While a finger is down or moving on the map, the ScrollView is told not to
                // intercept, so the drag pans the map instead of scrolling the page. On ACTION_UP
                // the page can take touches again.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);// 禁止ScrollView拦截触摸事件
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);// 允许ScrollView拦截触摸事件
                        break;
                }
            }
        });
    }

    /**
     * 加载传入的参数
     */
    private void loadArguments() {
        Bundle args = getArguments();
        // There is no null check here. Missing arguments throw, and onLoad catches and reports
        // the exception.
        claimPolicy = (ClaimPolicyEty) args.getSerializable("claimPolicy");

        // Type 0 fetches the claim detail for the policy read above; the reply arrives in
        // onTaskEvent under the "detail" tag.
        requestClaimData(0);
    }

    /**
     * 显示理赔状态
     */
    private void showClaimDetail() {
        // 接警回执时间
        receiptTimeText.setText(DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, claimDetail.getAlarmTime()));

        // 添加接警回执、失窃地点取证图片
        ImageLoader.loadImage(getActivity(), AppConstants.TFS_UPLOAD_URL + claimDetail.getAlarmRecieptImg(), receiptPicView);
        // Both images load from the upload base URL followed by the relative path stored in the
        // claim detail.
        ImageLoader.loadImage(getActivity(), AppConstants.TFS_UPLOAD_URL + claimDetail.getLostLocationImg(), lostPictureView);

        // 添加车当前位置与失窃地点
        LatLng devLatlng = new LatLng(claimDetail.getDevLatestLat(), claimDetail.getDevLatestLng());
        LatLng lostLatlng = new LatLng(claimDetail.getLostLocationLat(), claimDetail.getLostLocationLng());

        //添加标注
        MapUtils.addIconMarker(mapView.getMap(), devLatlng, R.drawable.ic_biketrack_bike);
        MapUtils.addIconMarker(mapView.getMap(), lostLatlng, R.drawable.ic_claim_myloc);

        // 设置缩放级别
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(devLatlng);
        latLngs.add(lostLatlng);

        // Frames the camera so both markers are in view.
        MapUtils.fitBounds(mapView, latLngs);

        // 求两点距离
        float distance = AMapUtils.calculateLineDistance(lostLatlng, devLatlng);
        // calculateLineDistance gives metres as a float, and the int cast truncates it, so 325.8
        // shows as "325米".
        distanceText.setText("距离车辆：" + (int) distance + "米");

        // 更新理赔状态UI
        updateStatusUi();
    }

    /**
     * 更新理赔状态UI
     */
    private void updateStatusUi() {
        // The status codes map to screen states. -1 means not yet applied; 0 and 2 are under
        // review with a cancel button; 1 is rejected, showing the message and offering reapply; 3
        // is agreed but keeps the cancel button; 4 is complete with the button hidden; 5 closes
        // this screen. Any other value leaves the UI unchanged.
        switch (claimDetail.getStatus()) {
            case -1:
                stateText.setText(claimDetail.getRestTime() == 0 ? "待申请理赔" : "理赔期未到，请持续追车");
                // 完成追车才能理赔
                settlementButton.setSelected(claimDetail.getRestTime() != 0 ? true : false);

                settlementButton.setText(getResources().getString(R.string.apply_claim));
                break;
            case 0:
                stateText.setText("审核中");

                settlementButton.setSelected(true);
                settlementButton.setText(getResources().getString(R.string.cancel_claim));
                settlementButton.setBackgroundResource(R.drawable.claim_cancel_btn);
                break;
            case 1:
                stateText.setText("已驳回");
                // The message view is shown only for a rejection; status 2 hides it again.
                msgText.setVisibility(View.VISIBLE);

                // 显示驳回信息
                msgText.setText(claimDetail.getMessage());
                // 点击"重新申请理赔"
                settlementButton.setSelected(false);
                settlementButton.setText(getResources().getString(R.string.apply_claim));
                break;
            case 2:
                stateText.setText("审核中");
                msgText.setVisibility(View.GONE);

                settlementButton.setSelected(true);
                settlementButton.setText(getResources().getString(R.string.cancel_claim));
                settlementButton.setBackgroundResource(R.drawable.claim_cancel_btn);
                break;
            case 3:
                stateText.setText("同意理赔");

                settlementButton.setSelected(true);
                settlementButton.setText(getResources().getString(R.string.cancel_claim));
                settlementButton.setBackgroundResource(R.drawable.claim_cancel_btn);
                break;
            case 4:
                // 理赔已完成，隐藏按钮
                stateText.setText("理赔完成");

                settlementButton.setVisibility(View.GONE);
                break;
            case 5:
                // 直接返回到理赔界面
                closeFragment(ClaimStatusFragment.this, true, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * 打开理赔详情界面
     */
    private void openClaimDetail() {
        // 详情未加载或已被顶替时不打开
        if (claimDetail == null || claimDetail.getStatus() == 5) {
            // Status 5 means updateStatusUi is already closing this screen, so the detail screen
            // is not opened.
            return;
        }

        Bundle args = new Bundle();
        // The detail screen receives both the parsed detail and the policy this screen was given.
        args.putSerializable("claimDetail", claimDetail);
        args.putSerializable("claimPolicy", claimPolicy);
        openFragment(ClaimValueFragment.class.getName(), args, false,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 请求后台数据
     *
     * @param type 0-获取详情，1-点击申请理赔
     */
    private void requestClaimData(int type) {
        // The URL and reply tag are picked by type. Type 0 builds the query path from the policy's
        // plcId, and type 1 builds the claim path from its clmId.
        String url = null, tag = null;

        switch (type) {
            case 0:
                // 获得理赔详情
                url = AppConstants.SERVER_URL + "/app/claim/query/" + claimPolicy.getPlcId() + ".do";
                tag = "detail";
                break;
            case 1:
                // 点击重新申请理赔
                url = AppConstants.SERVER_URL + "/app/claim/claim/" + claimPolicy.getClmId() + ".do";
                tag = "claim";
                break;
        }

        // The tag set here is what onTaskEvent uses to route the reply.
        TaskEntity entity = new TaskEntity(url, getTaskListener(), null, tag);
        entity.setHttpType(1);

        if (type == 2) {
            executeTask(entity);
            return;
        }
        // Runs the request through the activity, which shows the loadingData message while it is
        // pending.
        activity.loadWithDialog(entity, getResources().getString(R.string.loadingData));
    }

    /**
     * Any result coming back from a screen opened here closes this screen too and passes the same
     * object back.
     */
    @Override
    public void onResult(Object object) {
        // 直接退出当前界面
        closeFragment(ClaimStatusFragment.this, object, R.anim.slide_out_left);
    }

    /**
     * On a "detail" reply that passes ResultUtil's check, the "result" field is parsed into
     * claimDetail and drawn. On a "claim" reply the local state is updated without refetching. A
     * failed check returns early with the given failure text.
     */
    @Override
    public void onTaskEvent(String taskTag, TaskEntity taskEntity) {
        try {
            String jsonStr = taskEntity.getResult();

            if ("detail".equals(taskTag)) {// 获得理赔详情
                if (!ResultUtil.isSuccess(activity, jsonStr, "数据加载失败")) {
                    return;
                }

                claimDetail = JsonUtils.getJsonObject(
                        jsonStr, "result", ClaimDetailEty.class);
                showClaimDetail();

            } else if ("claim".equals(taskTag)) { // 重新申请理赔返回

                if (!ResultUtil.isSuccess(activity, jsonStr, "操作失败，请重试！")) {
                    return;
                }

                ToastUtil.show(getActivity(), "确定成功，进入审核");
                // Status 0 and claimEnable 1 are set locally so the detail screen opened next sees
                // the under-review state, and openClaimDetail's status-5 guard passes.
                claimDetail.setStatus(0);
                claimPolicy.setClaimEnable(1);
                openClaimDetail();
            }
        } catch (Exception e) {
            // Parse or UI errors are reported rather than thrown back to the task framework.
            CrashReporter.reportException(e);
        }
    }
}
