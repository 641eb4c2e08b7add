package com.melravex.bicycle.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码相机：打开、预览、关闭设备相机，并把预览帧与对焦结果交给解码的 Handler。
 * One instance for the app, set up by init before get is called.
 */
public final class CameraManager {

	/** Delay between two focus requests while scanning. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * The single instance; the Context given to init is not kept.
	 */
	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	/**
	 * Null until init has run.
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
	}

	/**
	 * 打开相机并把预览显示在 holder 上
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// Opening again while open keeps the camera and its first holder.
		if (camera == null) {
			// Camera.open() returns null on a device without a back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			// The display must be set before startPreview.
			camera.setPreviewDisplay(holder);
			// The size is read once at opening. Every frame is reported with it.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
	}

	/** 关闭相机 */
	public void closeDriver() {
		if (camera != null) {
			// Releasing also ends the preview, so previewing is reset and the next startPreview
			// runs.
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The pending frame request is dropped first, so no frame arrives after stopping.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with the frame data in obj and its
	 * width and height in arg1 and arg2.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// One-shot: only one frame per request, so the decoder must ask again after each
			// failed frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * Focuses once; message what reaches handler a while after focusing ends, to ask again.
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// The next focus is asked for 1500 ms later, whether or not focusing
						// succeeded.
						handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
					}
				});
			} catch (RuntimeException e) {
				// A camera without focus control keeps its fixed focus.
			}
		}
	}
}
