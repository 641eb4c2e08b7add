/*
 * Builds a centred dialog that shows a route bitmap with a text field and cancel and publish
 * buttons; subclasses implement onPublish to receive the entered text and the bitmap. The
 * constructor builds the whole dialog, so showDialog and setInputHint work right after
 * construction.
 */
package com.melravex.bicycle.view.map.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ToastUtil;

/**
 * 显示路线图片并输入描述后发布的确认对话框
 */
@SuppressLint("InflateParams") 
public abstract class LineConfirmDialog {
	private Activity activity;
	private Dialog dialog;
	private View cancelButton, publishButton;
	private EditText inputEdit;
	private Bitmap bitmap;

	public LineConfirmDialog(Activity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
		initDialog();
	}

	private void initDialog() {
		dialog = new Dialog(activity, R.style.MenuDialogStyle);

		View view = LayoutInflater.from(activity).inflate(R.layout.item_line_confirm, null);
		dialog.setContentView(view);
		// With both flags off, neither the back key nor an outside tap closes the dialog; only the
		// two buttons dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		DisplayMetrics m = new DisplayMetrics();
		WindowManager wm =
				(WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(m); // 获取屏幕宽、高用

		window.setGravity(Gravity.CENTER);
		// Size is four fifths of the screen width and two thirds of the height; on 1080 by 1920
		// that is 864 by 1280 pixels.
		window.setLayout(m.widthPixels * 4 / 5, m.heightPixels * 4 / 6);

		ImageView iconImg = (ImageView) view.findViewById(R.id.iv_lineConfirm_img);
		cancelButton = view.findViewById(R.id.tv_lineConfirm_cancel);
		publishButton = view.findViewById(R.id.tv_lineConfirm_publish);
		inputEdit = (EditText) view.findViewById(R.id.et_lineConfirm_input);
		bindClicks();

		iconImg.setImageBitmap(bitmap);
	}

	private void bindClicks() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling recycles the bitmap, so it must not be drawn afterwards; the check
				// skips a bitmap that is already recycled.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}

				dismissDialog(); 
			}
		});

		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputStr = inputEdit.getText().toString().trim();  // 描述
				// Blank or whitespace-only text shows a toast and keeps the dialog open. Otherwise
				// the dialog closes before onPublish receives the trimmed text and the bitmap,
				// which is not recycled.
				if (TextUtils.isEmpty(inputStr)) {
					ToastUtil.showToast(activity, "什么都没有输入呢");
					return;
				}
				dismissDialog(); 
				onPublish(inputStr, bitmap);
			}
		});
	}

	public void setInputHint(int limit, String hint) {
		// Replaces any existing filters with a single maximum length of limit characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(limit) };
		inputEdit.setHint(hint);
		inputEdit.setFilters(filters);
	}

	public abstract void onPublish(String inputText, Bitmap bitmap);

	public void dismissDialog() { 
		dialog.dismiss(); 
	}

	public void showDialog() { 
		dialog.show();
	}
}
