/*
 * Collects a live broadcast's title, description, optional cover and start and end times, then
 * creates the live on the server for the device passed in under devId. The calendar and photo
 * picker are opened as child fragments and answer through onResult, which fills startTime, endTime
 * and coverPath. submit validates the input and either sends createLive at once or first uploads
 * the compressed cover. onTaskEvent chains the upload answer into createLive and closes the page
 * when creation succeeds. The submitting flag spans that whole chain, so a second tap cannot start
 * another request.
 */
package com.melravex.bicycle.view.live2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.create.ImgUploadBean;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.calendar.CalendarFragment;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发起直播：标题、介绍、封面（可选）、开始时间（默认现在）和结束时间（日历选择，最长10天）。
 * Opened from LiveListFragment with the device under "devId"; the live tracks that device. On
 * success it closes with refresh 1, so the list reloads.
 */
public class LiveStartFragment extends BaseFragment {

    private MainActivity activity;
    /**
     * Stays 0 when no arguments are passed, and is then sent as deviceId unchanged.
     */
    private int devId;
    private EditText titleEdit, descriptionEdit;
    private ImageView coverView;
    private TextView startTimeView, endTimeView;
    /** Local path of the chosen cover; null when none. */
    private String coverPath;
    /** 0 means "now" for the start; the end must be chosen. */
    private long startTime, endTime;
    /**
     * Set before any request and cleared on each failure branch and on the createLive answer, so
     * it covers both the upload and the create request.
     */
    private boolean submitting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_live_start, container, false);
    }

    @Override
    public void onLoad() {
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            devId = getArguments().getInt("devId");
        }
        View view = getView();
        titleEdit = (EditText) view.findViewById(R.id.et_liveStart_title);
        descriptionEdit = (EditText) view.findViewById(R.id.et_liveStart_description);
        coverView = (ImageView) view.findViewById(R.id.iv_liveStart_cover);
        startTimeView = (TextView) view.findViewById(R.id.tv_liveStart_startTime);
        endTimeView = (TextView) view.findViewById(R.id.tv_liveStart_endTime);
        view.findViewById(R.id.iv_liveStart_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack(LiveStartFragment.this, null, R.anim.slide_out_right);
            }
        });
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Asks the picker for a single photo; its answer arrives in onResult as a list.
                bundle.putInt("surplus_count", 1);
                openFragment(PhotoPickerFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        view.findViewById(R.id.ll_liveStart_startTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string comes back in the selection, and onResult uses it to decide
                // which field to set.
                openCalendar("start");
            }
        });
        view.findViewById(R.id.ll_liveStart_endTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar("end");
            }
        });
        view.findViewById(R.id.tv_liveStart_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void openCalendar(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        openFragment(CalendarFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The calendar hands back its selection (start or end time), the photo picker a list with the
     * cover's path.
     */
    @Override
    public void onResult(Object data) {
        if (data instanceof CalendarFragment.CalendarSelection) {
            CalendarFragment.CalendarSelection selection = (CalendarFragment.CalendarSelection) data;
            // The selection holds a minute-precision string; a string that does not parse yields
            // null, so the selection is dropped and the earlier value and text stay.
            Date time = DateUtils.parseDate(selection.time, DateUtils.DATE_MINUTE_FORMAT);
            if (time == null) {
                return;
            }
            String text = DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, time.getTime());
            if ("start".equals(selection.type)) {
                startTime = time.getTime();
                startTimeView.setText(text);
            } else {
                endTime = time.getTime();
                endTimeView.setText(text);
            }
        } else if (data instanceof ArrayList && !((ArrayList<?>) data).isEmpty()) {
            // Only the first path is used; an empty list is skipped by the check above, which
            // keeps the previous cover.
            coverPath = String.valueOf(((ArrayList<?>) data).get(0));
            // The preview is requested at 300 by 300 for display only; the full file at coverPath
            // is read again on submit.
            coverView.setImageBitmap(ImageLoader.loadBitmap(coverPath, 300, 300));
        }
    }

    private void submit() {
        // Blocks a second tap while the upload or create request is still running.
        if (submitting) {
            ToastUtil.show(activity, getResources().getString(R.string.onLoading));
            return;
        }
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(activity, "请输入直播标题");
            return;
        }
        if (endTime == 0) {
            ToastUtil.show(activity, "请选择结束时间");
            return;
        }
        // An unset start counts as now, so with no start chosen the end must lie in the future;
        // for example, an end of 10:00 checked at 10:05 fails here.
        long start = startTime == 0 ? System.currentTimeMillis() : startTime;
        if (endTime <= start) {
            ToastUtil.show(activity, "结束时间需晚于开始时间");
            return;
        }
        submitting = true;
        if (coverPath == null) {
            createLive(null);
            return;
        }
        // The cover is compressed and uploaded first; the live is created with its stored path
        try {
            // The image is compressed with bounds 720 and 1280 before upload. A failure to read or
            // save it lands in the catch below, which clears submitting so the user can retry.
            byte[] photo = ImageLoader.compressImage(coverPath, 720, 1280).toByteArray();
            File file = ImageLoader.saveToFile(photo);
            // The task type uploadCover routes the server's answer back to onTaskEvent.
            TaskEntity task = new TaskEntity(getFragmentTag(), "uploadCover", AppConstants.MULTI_UPLOAD_URL,
                    new String[]{file.getAbsolutePath()});
            activity.loadWithDialog(task, getResources().getString(R.string.uploading));
        } catch (Exception e) {
            CrashReporter.reportException(e);
            ToastUtil.show(activity, "图片获取失败，请选择有效图片");
            submitting = false;
        }
    }

    private void createLive(String descImage) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", titleEdit.getText().toString().trim());
        map.put("description", descriptionEdit.getText().toString().trim());
        if (descImage != null) {
            map.put("descImage", descImage);
        }
        map.put("deviceId", devId);
        // Uses the same now-default as submit, read again at send time, so with a cover it is the
        // time after the upload finished.
        map.put("sTime", startTime == 0 ? System.currentTimeMillis() : startTime);
        map.put("eTime", endTime);
        map.put("privacy", 0);
        String url = AppConstants.SERVER_URL + "/app/live/create.do";
        // createLive is the type that onTaskEvent matches for this answer.
        TaskEntity task = new TaskEntity(url, getFragmentTag(), JsonUtils.toJson2(map), "createLive");
        activity.loadWithDialog(task, getResources().getString(R.string.uploading));
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("uploadCover".equals(type)) {
                // A failed upload check gives a null bean, so the branch below handles a server
                // error, a missing result and an empty path list alike.
                ImgUploadBean upload = ResultUtil.isSuccess(activity, result, null)
                        ? JsonUtils.fromJsonClass(result, ImgUploadBean.class) : null;
                if (upload == null || upload.result == null || upload.result.isEmpty()) {
                    ToastUtil.show(activity, "上传图片失败！");
                    submitting = false;
                    return;
                }
                // The first stored path becomes the live's descImage; submitting stays set until
                // the create answer arrives.
                createLive(upload.result.get(0));
            } else if ("createLive".equals(type)) {
                // Cleared before the success check, so a failed create lets the user submit again.
                submitting = false;
                if (ResultUtil.isSuccess(activity, result, "直播创建失败！")) {
                    ToastUtil.show(activity, "直播创建成功!");
                    Bundle bundle = new Bundle();
                    bundle.putInt("refresh", 1);
                    popBack(LiveStartFragment.this, bundle, R.anim.slide_out_right);
                }
            }
        } catch (Exception e) {
            // A parse failure in either step ends the chain here and re-enables submit.
            submitting = false;
            ToastUtil.show(activity, "直播创建失败！");
            CrashReporter.reportException(e);
        }
    }
}
