/*
 * Shows the bicycle photos of an insurance policy as one detail step in a list; tapping a row
 * opens ImageSkimFragment with only that row's image. The photos come from the shared
 * InsuranceCache when it holds a list; otherwise they are requested from the server, and a
 * successful reply is written back to the cache so that later visits skip the request. A
 * StepNavigator is built from the step list and flags in the arguments.
 */
package com.melravex.bicycle.view.insurance.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.insurance.BikePicEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.image.ImageSkimFragment;
import com.melravex.bicycle.view.insurance.adapter.ReviewPicAdapter;
import com.melravex.bicycle.view.insurance.upload.step.InsuranceCache;
import com.melravex.bicycle.view.insurance.upload.step.StepNavigator;

import java.util.ArrayList;

/**
 * 【保险详情步骤】车辆照片
 *
 */
public class BikePicFragment extends BaseFragment {

    private View backButton;

    /**
     * Host activity, used to run the photo request with a loading indicator.
     */
    private MainActivity activity;

    /** 车辆照片 */
    private ListView picList;
    /**
     * Created empty in initData and filled from either the cache or the server reply.
     */
    private ReviewPicAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_bike_pic, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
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
        backButton = getView().findViewById(R.id.iv_ins_back);
        picList = (ListView) getView().findViewById(R.id.lv_bike_pics);
    }

    /**
     * 设置按钮监听
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeFragment(BikePicFragment.this, null, R.anim.slide_out_right);
            }

        });

        picList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> pathList = new ArrayList<>();
                // Only the tapped image's URL is passed, as a one-element list under "pathList".
                pathList.add(((BikePicEntity) adapter.getItem(position)).getImgUrl());

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pathList", pathList);
                openFragment(ImageSkimFragment.class.getName(), bundle, true, 0, 0);
            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        int insId = getArguments().getInt("ins_id");
        // The step list is read as a raw ArrayList and passed unchanged to StepNavigator.
        ArrayList steps = (ArrayList) getArguments().getSerializable("steps");
        boolean notShowState = getArguments().getBoolean("notShowState");
        // StepNavigator receives this fragment, the step list, the policy id and the notShowState
        // flag; no reference to it is kept.
        new StepNavigator(this, steps, insId, notShowState);
        adapter = new ReviewPicAdapter(getActivity(), null);
        picList.setAdapter(adapter);

        // 如果已经缓存了照片，则从缓存加载
        if (InsuranceCache.getInstance().getBikePics() != null) {
            adapter.setData(InsuranceCache.getInstance().getBikePics());

            // 如果还没缓存照片，则从后台请求照片
        } else {
            // For policy id 12 the URL is SERVER_URL + "/app/policy/findPolicyImgs/12.do".
            String url = AppConstants.SERVER_URL + "/app/policy/findPolicyImgs/" + insId + ".do";
            TaskEntity entity = new TaskEntity(url, getPageTag(), null, "reqValue");
            entity.setHttpType(1);
            activity.runTaskWithLoading(entity, getResources().getString(R.string.loadingData));
        }
    }

    @Override
    public void onTaskEvent(String tag, TaskEntity entity) {
        try {
            // The tag is not checked because this fragment sends only the one photo request.
            if (ResultUtil.isSuccess(activity, entity.getResult(), "请求失败，请重新请求")) {
                ArrayList data = JsonUtils.getJsonList(entity.getResult(), "result", BikePicEntity.class);
                adapter.setData(data);
                // The parsed list is cached so that the next visit loads it without a request.
                InsuranceCache.getInstance().setBikePics(data);
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

}
