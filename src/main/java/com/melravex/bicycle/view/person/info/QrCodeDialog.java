/*
 * Builds a centered dialog that shows a QR code for a given text, with the user's nickname and a
 * small avatar, all sized from the screen width. The whole layout is built once in the
 * constructor, so show and dismiss may then be called in any order and any number of times. A tap
 * anywhere on the content or outside it closes the dialog.
 */
package com.melravex.bicycle.view.person.info;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.zxing.encode.QrCodeEncoder;

/**
 * 我的二维码对话框
 *
 */
@SuppressLint("InflateParams")
public class QrCodeDialog {
	private Context context;
	private String content; // 二维码内容
	private String nickname; // 昵称
	private int userId; // 用户集团编号
	
	/**
	 * Avatar drawn next to the nickname; while it is null the launcher icon is shown instead.
	 */
	private Bitmap logoBitmap; // 头像
	
	private Dialog dialog;
	
	public QrCodeDialog(Context context, String content, String nickname, int userId){
		this.context = context;
		this.content = content;
		this.nickname = nickname;
		this.userId = userId;
		
		this.initView();
	}
	
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Every size in this dialog is a fraction of this width, e.g. 1080 px gives a nickname
		// capped at 360, an avatar of 154 and a QR image of 540 px.
		int screenWidth = dm.widthPixels;
		
		View layoutView = LayoutInflater.from(context).inflate(R.layout.qrcode_dialog_layout, null);
		ImageView qrcodeImage = (ImageView)layoutView.findViewById(R.id.qrcode_dialog_image);
		ImageView headImage = (ImageView) layoutView.findViewById(R.id.qrcode_dialog_head);
		TextView nicknameText = (TextView) layoutView.findViewById(R.id.qrcode_dialog_nickname);
		nicknameText.setMaxWidth(screenWidth / 3);
		nicknameText.setText(nickname);
		
		ImageLoader.bindIcon(context, userId, nicknameText);
		
		if(logoBitmap != null){
			Bitmap bitmap = logoBitmap;
			int size = screenWidth / 7;
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
			headImage.setImageBitmap(newBitmap);
		}else{
			headImage.setImageResource(R.drawable.ic_launcher);
		}
		try {
			// The code is encoded at a quarter of the width and then stretched to half, e.g. 270
			// to 540 px; if encoding fails the error is reported and the image stays empty.
			Bitmap qrCode = QrCodeEncoder.createQrCode(content, screenWidth / 4);
			qrCode = Bitmap.createScaledBitmap(qrCode, screenWidth / 2, screenWidth / 2, true);
			qrcodeImage.setImageBitmap(qrCode);
		} catch (WriterException e) {
			CrashReporter.reportException(e);
		}
		
		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(layoutView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public void show(){
		// Both guards make repeated show or dismiss calls harmless, since nothing happens when the
		// dialog is already in the wanted state.
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	public void dismiss(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

}
