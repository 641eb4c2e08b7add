/*
 * onCreate sets up CameraManager, the viewfinder and the inactivity timer. The camera opens only
 * once the screen is resumed and its preview surface exists, tracked by hasSurface. A
 * CaptureActivityHandler then drives preview, focus and decoding. Every decoded code, from the
 * camera or from a picked picture, goes through handleDecode. handleDecode either closes the
 * screen at once or hands the text back to the handler, which later calls finishWithResult.
 */
package com.melravex.bicycle.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.photo.PhotoActivity;
import com.melravex.bicycle.zxing.camera.CameraManager;
import com.melravex.bicycle.zxing.decoding.BitmapLuminanceSource;
import com.melravex.bicycle.zxing.decoding.CaptureActivityHandler;
import com.melravex.bicycle.zxing.decoding.InactivityTimer;
import com.melravex.bicycle.zxing.decoding.ScanHost;
import com.melravex.bicycle.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The older screens' QR scanner, over the same camera and decoding as the current program's
 * CaptureFragment: scans with the camera, or reads a picture chosen in the picture picker, and
 * closes with RESULT_OK and the code's text under "scanRet".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, ScanHost {
    /**
     * Marks the picker's reply in onActivityResult; replies with any other code are ignored there.
     */
    private static final int REQUEST_PICTURE = 300;

    private CaptureActivityHandler handler;
    private SurfaceView previewView;
    private ViewfinderView viewfinderView;
    private InactivityTimer inactivityTimer;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera directly
     * when the surface outlived a pause instead of waiting for the callback.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_capture);
        // Must run before the CameraManager.get() calls in initCamera and onPause, which otherwise
        // get null.
        CameraManager.init(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        // Constructing the timer already turns the keep-screen-on flag on and starts its
        // countdown.
        inactivityTimer = new InactivityTimer(this);
        findViewById(R.id.scan_capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scan_capture_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(CaptureActivity.this, PhotoActivity.class);
                // Extra passed to the picker as it stands; only the first picture of its reply is
                // read below.
                pick.putExtra("surplus_count", 1);
                startActivityForResult(pick, REQUEST_PICTURE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // Without a surface yet, the camera waits for surfaceCreated, which opens it.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The handler quits first, so it stops the preview while the camera is still open;
        // closeDriver then releases the camera. Clearing the field lets the next resume build a
        // fresh handler.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending timeout and lifts the keep-screen-on flag at once.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * If opening fails, no handler is made and nothing is scanned, but a picture from the picker
     * can still be read.
     */
    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // Without a camera there is no scanning; a picture can still be read.
            return;
        }
        if (handler == null) {
            // The handler's constructor starts the preview, the autofocus loop, the decode thread
            // and the first frame request.
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated callback opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Each code found restarts the screen-off countdown.
        inactivityTimer.onActivity();
        // A code without text is ignored and the screen stays open.
        if (TextUtils.isEmpty(rawResult.getText())) {
            return;
        }
        String text = rawResult.getText().trim();
        // No handler means no live camera scan, as when the camera failed. It also happens when a
        // picture result arrives: onPause cleared the handler and onActivityResult runs before
        // onResume rebuilds it. The screen then closes at once.
        if (handler == null) {
            finishWithResult(text);
        } else {
            // The text rides on R.id.return_scan_result, and after 100 ms the handler passes it to
            // finishWithResult.
            Message message = handler.obtainMessage(R.id.return_scan_result, text);
            handler.sendMessageDelayed(message, 100L);
        }
    }

    @Override
    public void finishWithResult(Object result) {
        Intent data = new Intent();
        // String.valueOf turns the message's Object back into text.
        data.putExtra("scanRet", String.valueOf(result));
        setResult(RESULT_OK, data);
        finish();
    }

    /** The picture chosen: its code is read, or the user is told it has none. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies to other requests, a cancelled pick and an empty reply are all ignored.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> pictures = data.getStringArrayListExtra("pic_list");
        // A missing or empty picture list counts the same as a picture with no code.
        Result result = pictures == null || pictures.isEmpty() ? null : decodeImage(pictures.get(0));
        if (result == null) {
            ToastUtil.show(this, "图片扫描失败,请检查图片");
        } else {
            handleDecode(result, null);
        }
    }

    /** The QR code in the picture (read at most 480x800), or null. */
    private Result decodeImage(String path) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Tells the reader to take the code's bytes as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Bitmap picture = ImageLoader.loadBitmap(path, 480, 800);
            // BitmapLuminanceSource turns the pixels into grey levels, and HybridBinarizer turns
            // those into black and white for the QR reader.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(picture)));
            return new QRCodeReader().decode(bitmap, hints);
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return null;
        }
    }
}
