/*
 * Runs the camera scan loop on the main thread. The constructor starts a DecodeThread, the
 * preview, the autofocus loop and the first frame request. Each frame goes to the decode thread's
 * looper, and its outcome returns here as DECODE_SUCCEEDED or DECODE_FAILED. A failure requests
 * the next frame, so frames are decoded one at a time. The scanning flag gates every re-request; a
 * success or quit clears it.
 */
package com.melravex.bicycle.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melravex.bicycle.R;
import com.melravex.bicycle.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程：启动相机预览，把预览帧交给解码线程，直到解出一个码交给扫码界面（ScanHost）；
 * 扫码结果消息（R.id.return_scan_result）到达时以结果关闭扫码界面。
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * Private message codes; R.id.return_scan_result is tested before the switch because the host
	 * sends it.
	 */
	private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3, AUTO_FOCUS = 4;

	private final ScanHost fragment;
	private final DecodeThread decodeThread;
	/**
	 * While false, AUTO_FOCUS and DECODE_FAILED messages no longer request more, so both loops
	 * stop.
	 */
	private boolean scanning;

	/**
	 * Null formats or character set put no restriction on what is decoded.
	 */
	public CaptureActivityHandler(ScanHost fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper, so host callbacks run on the UI thread whichever thread builds
		// this handler.
		super(Looper.getMainLooper());
		this.fragment = fragment;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(this, hints);
		decodeThread.start();
		scanning = true;
		// Preview must start first: requestAutoFocus and requestPreviewFrame do nothing unless
		// CameraManager is previewing.
		CameraManager.get().startPreview();
		CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		// getHandler blocks until the decode thread has made its handler.
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
		fragment.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.return_scan_result) {
			fragment.finishWithResult(message.obj);
			return;
		}
		switch (message.what) {
		case AUTO_FOCUS:
			if (scanning) {
				// CameraManager sends AUTO_FOCUS back 1.5 s after each focus ends, so focusing
				// repeats until scanning stops.
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			// No further frame is requested after a success.
			scanning = false;
			fragment.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// No code in this frame: ask for the next one.
			if (scanning) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			}
			break;
		}
	}

	/** 停止扫码 */
	public void quit() {
		scanning = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		// Pending results and focus messages are dropped so they do not reach the host after quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}

	/**
	 * Decodes preview frames on its own looper and reports each outcome to the owner.
	 */
	private static final class DecodeThread extends Thread {

		private final CaptureActivityHandler owner;
		/**
		 * One reader, given the hints once, serves every frame.
		 */
		private final MultiFormatReader reader = new MultiFormatReader();
		private Handler handler;

		DecodeThread(CaptureActivityHandler owner, Map<DecodeHintType, Object> hints) {
			super("capture-decode");
			this.owner = owner;
			reader.setHints(hints);
		}

		@Override
		public void run() {
			Looper.prepare();
			// The handler is made under the lock and waiters are woken, so getHandler cannot
			// return before it exists unless interrupted.
			synchronized (this) {
				handler = new Handler(Looper.myLooper()) {
					@Override
					public void handleMessage(Message message) {
						if (message.what == DECODE) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						}
					}
				};
				notifyAll();
			}
			Looper.loop();
		}

		synchronized Handler getHandler() {
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupted wait gives null, which quit checks for.
					return null;
				}
			}
			return handler;
		}

		void quit() {
			Handler h = getHandler();
			if (h != null) {
				h.getLooper().quit();
			}
		}

		private void decode(byte[] data, int width, int height) {
			try {
				// Reads the whole frame's first width * height bytes as grey levels, not mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				owner.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
			} catch (ReaderException | IllegalArgumentException e) {
				owner.obtainMessage(DECODE_FAILED).sendToTarget();
			} finally {
				// decodeWithState keeps state between calls; reset clears it before the next
				// frame.
				reader.reset();
			}
		}
	}
}
