/*
 * Shows the upload items held by the shared UploadManager in a grid and reports upload results as
 * toasts. onCreate builds the views and adapter, copies the manager's items into the adapter,
 * registers an UploadListener, then wires the back button. The static accessors expose this
 * activity's manager and handler, and its result display, to code outside the class.
 */
package com.melravex.bicycle.model.upload;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;

import java.util.ArrayList;

import unnamed.BackClickListener;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.UploadAdapter;
import unnamed.UploadGridAdapter;
import unnamed.UploadHandler;
import unnamed.UploadItem;
import unnamed.UploadListener;
import unnamed.UploadManager;

@SuppressLint("HandlerLeak") public class UploadStateActivity extends BaseActivity {
    private UploadAdapter adapter;
    private TextView backButton;
    private GridView uploadGrid;

    private UploadManager uploadManager;
    private ArrayList<UploadItem> uploadItems;
    private Handler handler = new UploadHandler(this);

    public static UploadManager getUploadManager(UploadStateActivity activity) {
        return activity.uploadManager;
    }

    public static Handler getHandler(UploadStateActivity activity) {
        return activity.handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_state);
        // initViews must run before loadUploadData, which reads uploadManager and calls
        // adapter.setItems.
        initViews();
        loadUploadData();
        bindListeners();
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.ll_upload_activity_back);
        uploadGrid = (GridView) findViewById(R.id.gv_upload_activity_uploadState);
        uploadManager = UploadManager.getInstance();
        // uploadItems has not been loaded yet at this point, so the grid's list is only replaced
        // later through setItems.
        adapter = new UploadGridAdapter(this, this, uploadItems);
        uploadGrid.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));
    }

    private void loadUploadData() {
        // When the manager returns a null or empty list, the adapter keeps its initial list, but
        // the listener below is still registered.
        if (uploadManager.getItems() != null && !uploadManager.getItems().isEmpty()) {
            uploadItems = uploadManager.getItems();
            adapter.setItems(uploadItems);
        }
        uploadManager.setListener(new UploadListener(this));
    }

    public static void onUploadResult(UploadStateActivity activity, int state) {
        activity.showUploadResult(state);
    }

    private void showUploadResult(int state) {
        // Only -1 (failure) and 2 (success) show a toast; every state, including any other value,
        // still refreshes the grid.
        switch (state) {
            case -1:
                ToastUtil.show(this, "图片上传失败");
                break;
            case 2:
                ToastUtil.show(this, "图片上传成功");
                break;
        }
        adapter.notifyDataSetChanged();
    }
}
