/*
 * Pager that browses a list of image paths passed in the launching Intent as "pathList", starting
 * at the index in "position". onCreate binds the views, attaches the page-change listener and then
 * fills the pager. The static accessors let the external SkimPageChangeListener and
 * SaveImageClickListener update the counter and stored position and trigger a save. Saving
 * snapshots what the pager currently draws as a JPEG, writes it through UserInfoUtils, reports the
 * outcome with a toast and registers the file with the media store.
 */
package com.melravex.bicycle.view;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import unnamed.ConfirmDialog;
import unnamed.ImagePagerAdapter;
import unnamed.SaveImageClickListener;
import unnamed.SkimPageChangeListener;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.UserInfoUtils;

/**
 * 作用：浏览多张图片的Acitivity
 */
public class SkimImagesActivity extends BaseActivity {

    private TextView currentImageText, totalImageText;
    private ViewPager viewPager;
    private int position;
    private ArrayList<String> pathList;
    private ImagePagerAdapter adapter;

    /**
     * Static accessors give the external listener classes access to private state.
     */
    public static TextView getCurrentImageText(SkimImagesActivity activity) {
        return activity.currentImageText;
    }

    /**
     * Only the field changes here; the counter text is updated separately through
     * getCurrentImageText.
     */
    public static void setPosition(SkimImagesActivity activity, int val) {
        activity.position = val;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skim_images);
        findViews();
        // setListeners depends on findViews having assigned viewPager, so the two calls must stay
        // in this order.
        setListeners();
        setupViewPager();
    }

    private void setupViewPager() {
        // A missing "position" extra defaults to 0.
        position = getIntent().getIntExtra("position", 0);
        pathList = getIntent().getStringArrayListExtra("pathList");
        // With a null or empty list the pager gets no adapter, and both counter texts keep their
        // layout values.
        if (pathList != null && pathList.size() > 0) {
            adapter = new ImagePagerAdapter(SkimImagesActivity.this, pathList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            totalImageText.setText("/" + pathList.size());
            // The counter is one-based: for five paths starting at position 2 it shows "3" beside
            // "/5".
            currentImageText.setText((position + 1) + "");
        }
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.skim_imgs_viewpager);
        currentImageText = (TextView) findViewById(R.id.skim_current_image);
        totalImageText = (TextView) findViewById(R.id.skim_total_images);
    }

    private void setListeners() {
        viewPager.setOnPageChangeListener(new SkimPageChangeListener(this));
    }

    public void showSaveDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(SkimImagesActivity.this);
        dialog.showDialog("保存图片", "是否保存该图片到手机中？", "保存");
        // The confirm listener is attached after the dialog is shown and receives both this
        // activity and the dialog.
        dialog.getConfirmButton().setOnClickListener(new SaveImageClickListener(this, dialog));
    }

    public static void saveImage(SkimImagesActivity skimImagesActivity) {
        skimImagesActivity.saveCurrentImage();
    }

    /**
     * 保存到本地
     */
    private void saveCurrentImage() {
        // The saved image is a capture of the pager's current rendering, not the file at the path.
        // The drawing cache is on only while the capture is made.
        View view = viewPager;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The bytes are encoded as JPEG at quality 100 before the cache is turned off again on
            // the next line.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            view.setDrawingCacheEnabled(false);
            byte[] datas = bao.toByteArray();
            File file = UserInfoUtils.saveImage(datas);// 存入文件
            // A null result from UserInfoUtils.saveImage is reported as a failed save, and nothing
            // is added to the gallery.
            if (file != null) {
                ToastUtil.show(SkimImagesActivity.this, "成功保存到../yunqi/qd_saves目录中");
                addToGallery(file);
            } else {
                ToastUtil.show(SkimImagesActivity.this, "保存失败");
            }
        }
    }

    /**
     * 将图片设置到系统相册
     *
     * @param file
     */
    public void addToGallery(File file) {
        try {
            // ContentValues 是我们希望这条记录被创建时包含的数据信息
            ContentValues values = new ContentValues();
            // The new MediaStore row carries only the MIME type and the absolute file path.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            SkimImagesActivity.this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The scan path is the public DCIM directory joined by "/" to the file's parent path.
            // No MIME types or completion callback are passed.
            MediaScannerConnection.scanFile(
                    SkimImagesActivity.this,
                    new String[]{Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM).getPath()
                            + "/" + file.getParent()}, null, null);

        } catch (Exception e) {
            // Any exception from the insert or the scan is printed and swallowed, and the success
            // toast has already been shown by then.
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Pager views and the path list are released before super.onDestroy. Both fields are
        // nulled, so nothing may use them afterwards.
        if (viewPager != null) {
            viewPager.clearAnimation();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (pathList != null) {
            pathList.clear();
            pathList = null;
        }
        System.gc();
        super.onDestroy();
    }
}
