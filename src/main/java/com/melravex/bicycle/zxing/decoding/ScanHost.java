package com.melravex.bicycle.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * The screen a CaptureActivityHandler scans for: the current program's CaptureFragment, or the
 * older screens' CaptureActivity.
 */
public interface ScanHost {
	/**
	 * Asks the scan screen to redraw its viewfinder.
	 */
	void drawViewfinder();

	/**
	 * Receives a decoded code together with the captured image.
	 */
	void handleDecode(Result rawResult, Bitmap barcode);

	/** Closes the scan with the code's text. */
	void finishWithResult(Object result);
}
