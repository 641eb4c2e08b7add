/*
 * Shows a swipeable set of images passed in the arguments and keeps a "current / total" counter in
 * step with the visible page. It can also save that page as a JPEG and register the file with the
 * media store. onLoad binds the views, attaches the page listener and then reads the arguments, so
 * the listener is already in place when setCurrentItem runs. Confirming the dialog from
 * showSaveDialog leads to saveCurrentImage and then saveToGallery.
 */
package com.melravex.bicycle.view.image;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

//图片浏览与处理Fragment 包括保存图片 或者 添加文字等
public class ImageSkimFragment extends BaseFragment {

	private ViewPager pager;
	private TextView indexText;
	private TextView totalText;
	
	/**
	 * Zero-based page index; the counter shows it plus one.
	 */
	private int currentIndex;
	private ArrayList<String> imagePaths;
	
	private ImagePagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_skim_images, container, false);
	}

	@Override
	public void onLoad() {
		// Any setup exception is reported instead of crashing, and views bound before the failure
		// stay bound.
		try {
			bindViews(getView());
			
			addPageListener();

			loadImages();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}
	
	/** 加载图片 */
	private void loadImages() {
		// With a missing or empty "pathList", the pager gets no adapter and the counter text is
		// left as the layout has it.
		currentIndex = getArguments().getInt("position", 0);
		//图片网址列表
		imagePaths = getArguments().getStringArrayList("pathList");
		
		if(imagePaths != null && imagePaths.size() > 0) {
			adapter = new ImagePagerAdapter(this, imagePaths);
			
			pager.setAdapter(adapter);
			
			pager.setCurrentItem(currentIndex);
	
			totalText.setText("/" + imagePaths.size());
			// For example, position 2 with 5 paths shows "3" and "/5".
			indexText.setText("" + (currentIndex + 1));
		}
	}
	
	/** 绑定控件 */
	private void bindViews(View v) {
		pager = (ViewPager) v.findViewById(R.id.skim_imgs_viewpager);
		indexText = (TextView) v.findViewById(R.id.skim_current_image);
		totalText = (TextView) v.findViewById(R.id.skim_total_images);
	}
	
	
	/** 添加ViewPager滑动事件监听 */
	private void addPageListener() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Kept in step with the pager so the counter follows swipes as well as the initial
				// setCurrentItem.
				currentIndex = position;

				indexText.setText((position + 1) + "");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/** 添加处理图片相关操作 */
	public void showSaveDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
		dialog.setContent("保存图片", "是否保存该图片到手机中？", "保存");
		dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				saveCurrentImage();
			}
		});
	}
	
	/** 保存当前显示的图片 */
	private void saveCurrentImage() {
		if(pager != null) {
			// The drawing cache renders what the pager currently shows. When it comes back null,
			// the save stops with a failure toast.
			pager.setDrawingCacheEnabled(true);
			
			if(pager.getDrawingCache() == null) {
				ToastUtil.showToast(getActivity(), "保存失败");
				return;
			}
			
			// The bitmap is copied before the cache is disabled, because disabling the drawing
			// cache destroys the cached bitmap. The result is the pager area as drawn, compressed
			// at JPEG quality 100.
			Bitmap bitmap = Bitmap.createBitmap(pager.getDrawingCache());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			pager.setDrawingCacheEnabled(false);
			
			// A null file means the write failed.
			File result = ImageLoader.saveToFile(out.toByteArray());
			
			if(result != null) {
				ToastUtil.showToast(getActivity(), "成功保存到../yunqi/qd_saves目录中");
				
				saveToGallery(result);
			} 
			else {
				ToastUtil.showToast(getActivity(), "保存失败");
			}
		}
	}
	
	/** 保存图片到系统相册 @param targeFile 目标文件 */
	public void saveToGallery(File targeFile){
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The "_data" column carries the file path, so the inserted MediaStore row points at
			// the saved file. Exceptions here are swallowed, so a failed registration gives no
			// message after the success toast.
			values.put("_data", targeFile.getAbsolutePath());
			getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
			// The scan path is built from the DCIM directory plus the saved file's parent
			// directory.
			MediaScannerConnection.scanFile(getActivity(), new String[] { Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getPath() + "/" + targeFile.getParent() }, null, null);
			
		} catch(Exception e) {
		}

	}
	
	@Override
	public void onDestroy() {
		// The pager is set to null here, and saveCurrentImage checks for null before using it.
		if(pager != null) {
			pager.clearAnimation();
			pager.removeAllViews();
			pager = null;
		}

		super.onDestroy();
	}
}
