/*
 * Screen for writing an image-text post: a description plus up to five photos, tied to a live room
 * when arguments are passed. onLoad wires the views. The grid's last item is an add placeholder
 * that opens PhotoPickerFragment, and the picked paths come back through onResult and are inserted
 * before it. submit either sends the text at once (CreateTextNoImg) or compresses and uploads the
 * photos (uploadImage). onTaskEvent then chains the create request (TextImgCreat) with the
 * returned URLs. The submitting flag blocks a second submit until a response or failure clears it.
 */
package com.melravex.bicycle.view.live2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.create.ImgUploadBean;
import com.melravex.bicycle.entity.map.route.RoutePoint;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.imagegrid.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTextFragment extends BaseFragment {
    private MainActivity activity;
    private View backButton, publishButton;
    private EditText titleEdit, introduceEdit;
    private ImageView bigImage;
    private GridView imageGrid;
    private PhotoGridAdapter imageAdapter;
    /**
     * Picked photo paths followed by one placeholder entry, so its size is the photo count + 1.
     * The grid adapter is built on this same list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Paths of compressed temporary files, rebuilt on each submit.
     */
    private ArrayList<String> localPaths = new ArrayList<String>();
    // liveId 图文从直播间而来时才会有的 所发布的图文属于那个直播间
    private int liveId = 0;
    // 正常图文为 0  直播间为 1
    private int mode = 0;
    /**
     * Kept as a field so onTaskEvent can put it in the create request after the upload finishes.
     */
    private String description;
    private TextView lengthText;//字数
    private ImgUploadBean uploadResult;
    private List<String> uploadedUrls;
    /**
     * Set in submit and cleared on every failure or final response.
     */
    private boolean submitting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_create_text, container, false);
        return view;
    }

    /**
     * Any arguments bundle switches to live-room mode. Bundle.getInt returns 0 when "liveId" is
     * absent.
     */
    private void loadArguments() {
        if (getArguments() == null) {
            mode = 0;
        } else {
            if (getArguments() != null) {
                mode = 1;
                liveId = getArguments().getInt("liveId");
            }
        }
    }

    private void initViews(View view) {
        backButton = view.findViewById(R.id.iv_createText_back);
        publishButton = view.findViewById(R.id.tv_createText_publish);
        titleEdit = (EditText) view.findViewById(R.id.et_createText_title);
        introduceEdit = (EditText) view.findViewById(R.id.et_createText_introduce);
        bigImage = (ImageView) view.findViewById(R.id.iv_createText_bigImg);
        //设置最多只能添加五张照片
        imageGrid = (GridView) view.findViewById(R.id.gv_createText_addImg);
        lengthText = (TextView) view.findViewById(R.id.createtext_length);
        // The placeholder is only added when the list is empty, so photos already chosen survive a
        // rebuild of the views.
        if (selectedPaths.isEmpty()) {
            // 末尾的添加图片占位项
            selectedPaths.add("id:2131165755");
        }
        // Delete removes by grid position, which matches the list index because the adapter works
        // on selectedPaths itself.
        imageAdapter = new PhotoGridAdapter(getActivity(), selectedPaths) {
            @Override
            public void onDeleteClick(int position) {
                selectedPaths.remove(position);
                int length = selectedPaths.size();
                imageAdapter.notifyDataSetChanged();
            }
        };
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the last item (the placeholder) does anything. With 2 photos the
                // size is 3, so the picker may add 6 - 3 = 3 more. Size 6 means five photos, and a
                // toast is shown instead.
                int nextPosition = position + 1;
                if (nextPosition == selectedPaths.size() && selectedPaths.size() <= 5) {
                    int surplusCount = 6 - selectedPaths.size();
                    openImagePicker(surplusCount);
                } else if (nextPosition == selectedPaths.size() && selectedPaths.size() == 6) {
                    Toast.makeText(activity, "最多只能上传5张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openImagePicker(int surplusCount) {
        Bundle mBundle = new Bundle();
        // The picker reads the remaining allowance under "surplus_count"; its result arrives in
        // onResult.
        mBundle.putInt("surplus_count", surplusCount);
        activity.openFragment(PhotoPickerFragment.class.getName(), mBundle, true,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onLoad() {
        activity = (MainActivity) getActivity();
        loadArguments();
        initViews(getView());
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many characters are left; for example, 120 typed gives "380/500".
                lengthText.setText((500 - s.length()) + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with no bundle, so no refresh flag is returned.
                activity.closeFragment(CreateTextFragment.this, null, R.anim.slide_out_right);
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(mode);
            }
        });
    }

    @Override
    public void onResult(Object object) {
        // Each path goes in at size - 1, just before the placeholder, keeping the picked order.
        // For example, [a, P] plus [b, c] becomes [a, b, P] and then [a, b, c, P]. The whole batch
        // is skipped when five photos are already present.
        ArrayList<String> paths = (ArrayList<String>) object;
        int layouSize = selectedPaths.size();
        if (layouSize < 6) {
            for (int i = 0; i < paths.size(); i++) {
                ((ArrayList<String>) selectedPaths).add(selectedPaths.size() - 1, paths.get(i));
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void submit(int mode) {
        description = introduceEdit.getText().toString().trim();
        int length = selectedPaths.size();
        // A size of 1 means only the placeholder, so with empty text there is nothing to send.
        if (description.equals("") && length == 1) {
            ToastUtil.show(activity, "您似乎什么都没输入呢~");
            return;
        }
        // Guards against a second tap while a request is still in flight.
        if (submitting) {
            ToastUtil.show(activity, getResources().getString(R.string.onLoading));
            return;
        }
        submitting = true;
        // Text-only path: the address goes inside RoutePoint, with zero coordinates and a fixed
        // placeholder address when there is no location fix.
        if (length == 1) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("description", description);
            RoutePoint location = new RoutePoint();

            if (activity.locationHelper != null && activity.locationHelper.getLocation() != null) {
                location.lat = activity.locationHelper.getLocation().getLat();
                location.lng = activity.locationHelper.getLocation().getLng();
                location.setAddress(activity.locationHelper.getLocation().getAddress());
            } else {
                // 未定位到地址
                location.lat = 0d;
                location.lng = 0d;
                location.setAddress("暂无");
            }
            map.put("location", location);
            // Reads the field, not the parameter; the publish click passes the same field, so the
            // two agree.
            if (this.mode == 1) {
                //传liveId
                map.put("liveId", liveId);
            }
            String param = JsonUtils.toJson2(map);
            String url = AppConstants.SERVER_URL + "/app/imagetext/create.do";
            // The "CreateTextNoImg" tag routes the response to its branch in onTaskEvent.
            TaskEntity task = new TaskEntity(url, getTaskHandler(), param, "CreateTextNoImg");
            activity.loadWithDialog(task, getResources().getString(R.string.uploading));
        } else {
            // Clearing stops temporary files from an earlier attempt from being uploaded again.
            if (!localPaths.isEmpty()) {
                localPaths.clear();
            }
            // Stops before the last index to skip the placeholder. A failure on any photo clears
            // submitting and aborts the submit before anything is uploaded.
            for (int i = 0; i < selectedPaths.size() - 1; i++) {
                try {
                    byte[] photo = ImageLoader
                            .compressImage(selectedPaths.get(i), 720, 1280).toByteArray();
                    File f = ImageLoader.saveToFile(photo);
                    localPaths.add(f.getAbsolutePath());
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                    ToastUtil.show(getActivity(), "图片获取失败，请选择有效图片");
                    submitting = false;
                    return;
                }
            }
            //传递数组
            String[] path;
            path = new String[localPaths.size()];
            for (int k = 0; k < path.length; k++) {
                path[k] = localPaths.get(k);
            }
            TaskEntity task = new TaskEntity(getTaskHandler(), "uploadImage", AppConstants.MULTI_UPLOAD_URL, path);
            task.setHttpType(2);
            activity.loadWithDialog(task, getResources().getString(R.string.uploading));
        }
    }

    @Override
    public void onTaskEvent(String why, TaskEntity task) {
        // A null task is treated as a lost request; clearing the flag lets the user retry.
        if (task == null) {
            submitting = false;
            ToastUtil.show(activity, "服务器似乎迷路了······");
            return;
        }
        String strResult = task.getResult();
        // On success the returned URLs become descImages in a second request, and submitting stays
        // true until its TextImgCreat response.
        if (why.equals("uploadImage")) {
            try {
                if (ResultUtil.isSuccess(activity, strResult, null)) {
                    uploadResult = JsonUtils.fromJsonClass(strResult, ImgUploadBean.class);
                    uploadedUrls = new ArrayList<String>();
                    uploadedUrls.addAll(uploadResult.result);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("description", description);
                    RoutePoint location = new RoutePoint();
                    // Unlike the text-only path, location and a separate fuzzy "address" key are
                    // sent only when a fix exists.
                    if (activity.locationHelper != null && activity.locationHelper.getLocation() != null) {
                        location.lat = activity.locationHelper.getLocation().getLat();
                        location.lng = activity.locationHelper.getLocation().getLng();
                        map.put("location", location);
                        map.put("address", activity.locationHelper.getLocation().getFuzzyAddress());
                    }
                    map.put("descImages", uploadedUrls);
                    if (mode == 1) {
                        map.put("liveId", liveId);
                    }
                    String param = JsonUtils.toJson2(map);
                    String url = AppConstants.SERVER_URL + "/app/imagetext/create.do";
                    ToastUtil.show(activity, getActivity().getResources().getString(R.string.onLoading));
                    TaskEntity creatTask = new TaskEntity(url, getTaskHandler(), param, "TextImgCreat");
                    activity.loadWithDialog(creatTask, getResources().getString(R.string.uploading));
                } else {
                    ToastUtil.show(activity, "上传图片失败！");
                    submitting = false;
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
                submitting = false;
                ToastUtil.show(activity, "上传图片失败！");
            }
        }
        if (why.equals("TextImgCreat")) {
            // Cleared before the result is checked, so success, failure or an exception all allow
            // another submit. On success the screen closes with refreshView = 1.
            submitting = false;
            try {
                if (ResultUtil.isSuccess(activity, strResult, null)) {
                    ToastUtil.show(activity, "图文创建成功!");
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("refreshView", 1);
                    activity.closeFragment(CreateTextFragment.this, mBundle, R.anim.slide_out_right);
                } else {
                    ToastUtil.show(activity, "图文创建失败！");
                }
            } catch (Exception e) {
                ToastUtil.show(activity, "图文创建失败！");
                CrashReporter.reportException(e);
            }
        }
        if (why.equals("CreateTextNoImg")) {
            // Same handling as TextImgCreat, for posts that have no images.
            submitting = false;
            try {
                if (ResultUtil.isSuccess(activity, strResult, null)) {
                    ToastUtil.show(activity, "图文创建成功!");
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("refreshView", 1);
                    activity.closeFragment(CreateTextFragment.this, mBundle, R.anim.slide_out_right);
                } else {
                    ToastUtil.show(activity, "图文创建失败！");
                }
            } catch (Exception e) {
                ToastUtil.show(activity, "图文创建失败！");
                CrashReporter.reportException(e);
            }
        }

    }
}
