/*
 * Supplies the QR screen with bitmaps: a QR code encoded from text and a snapshot of a laid-out
 * view. It also reads the screen's display metrics.
 */
package com.melravex.bicycle.view.person.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.zxing.encode.QrCodeEncoder;

/**
 * 二维码界面的图片源：生成二维码图片、把界面绘制成图片、读取屏幕尺寸
 */
public class BitmapSourceImpl implements QrCodeContract.BitmapSource {

	/** 生成失败时返回 null */
	@Override
	public Bitmap createQrBitmap(int qrSize, String content) {
		try {
			return QrCodeEncoder.createQrCode(content, qrSize);
		} catch (Exception e) {
			CrashReporter.reportException(e);
			return null;
		}
	}

	/** 视图尚未测量（宽或高为 0）时返回 null */
	@Override
	public Bitmap captureView(View contentView) {
		if (contentView.getWidth() <= 0 || contentView.getHeight() <= 0) {
			return null;
		}
		// ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 view needs 8,294,400 bytes.
		Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing onto a Canvas backed by the bitmap renders the view's current state off screen.
		contentView.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
