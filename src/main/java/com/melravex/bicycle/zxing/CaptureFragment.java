/*
 * Hosts a QR code scanner that decodes either from the camera preview or from a picked gallery
 * image, and closes the fragment with the decoded text as its result. The camera opens only once
 * the preview surface exists: onResume starts it at once or waits for surfaceCreated, and onPause
 * quits the decode handler and closes the driver. CaptureActivityHandler is built with this
 * fragment as its ScanHost, and the public getters and handleDecode give it the views and the
 * result path. Gallery images come back through onResult and are decoded in decodeImage. Any
 * decode beeps and vibrates before the text is passed on.
 */
package com.melravex.bicycle.zxing;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.zxing.camera.CameraManager;
import com.melravex.bicycle.zxing.decoding.BitmapLuminanceSource;
import com.melravex.bicycle.zxing.decoding.CaptureActivityHandler;
import com.melravex.bicycle.zxing.decoding.InactivityTimer;
import com.melravex.bicycle.zxing.decoding.ScanHost;
import com.melravex.bicycle.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CaptureFragment extends BaseFragment implements SurfaceHolder.Callback, ScanHost {

    private CaptureActivityHandler handler;

	private SurfaceView previewView;
	
	/**
	 * True between surfaceCreated and surfaceDestroyed, and used by onResume to decide whether the
	 * camera can open at once.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Set again on every resume from the ringer mode.
	 */
	private boolean playBeep;
	private ViewfinderView viewfinderView;
	
	private boolean vibrate;
	/** 返回按钮 */
	private TextView backButton;
	
	/** 图库 */
	private TextView photoButton;
	
	/**
	 * Both are reset to null on every resume and passed as they are to a newly built handler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view =inflater.inflate(R.layout.ft_capture, container, false);
		initViews(view);
		return view;
	}


	private void initViews(View view) {
		// Initialised here, before onResume and the surface callbacks call CameraManager.get().
		CameraManager.init(getActivity());
		viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
		backButton = (TextView) view.findViewById(R.id.scan_capture_back);	
		photoButton = (TextView) view.findViewById(R.id.scan_capture_photo);	
		previewView = (SurfaceView) view.findViewById(R.id.preview_view);
	}
	

	@Override
	public void onLoad() {
		
		// Reset so that the first onResume waits for surfaceCreated.
		hasSurface = false;
		// Created here and shut down in onDestroy, so onDestroy depends on onLoad having run.
		inactivityTimer = new InactivityTimer(getActivity());
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Asks the picker for one image; onResult reads the first entry of the returned
				// list as a path.
				b.putInt("surplus_count", 1);
				openFragment(PhotoPickerFragment.class.getName(), b, true, R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment(CaptureFragment.this, null, 0);
			}
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = previewView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Silent or vibrate ringer mode turns the beep off, while vibration stays on in every
		// mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// With the handler dropped, a decode that arrives while paused takes handleDecode's
			// direct path.
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onStop() {
		CameraManager.get().stopPreview();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}


	@Override
	public boolean isBackInterceptedFlag() {
		// A back press closes the fragment with no result and reports the event as consumed.
		finishFragment(this, null, 0);
		return true;
	}
	
	/**
	 * 返回的图片地址
	 */
	@Override
	public void onResult(Object obj) {
		try{
			if(obj != null && obj instanceof List ){//处理选中图片的二维码
				// Only the first path is decoded; an element that is not a String throws, and the
				// catch reports it.
				Result rawResult = decodeImage(((String) ((ArrayList)obj).get(0)));
				if(rawResult == null){
					ToastUtil.show(getActivity(), "图片扫描失败,请检查图片");
				}else{
					//扫码成功
					handleDecode(rawResult,null);
				}
			}else{
				ToastUtil.show(getActivity(), "图片扫描失败,请检查图片");
			}
		} catch(Exception e){
			CrashReporter.reportException(e);
		}
	}

	 /** 
     * 以图片路径作为结果关闭当前页面
     * @param path 图片的绝对路径
     */
    public void openImage(String path) {

       // An empty path does nothing and leaves the fragment open.
       if(!ToastUtil.isEmpty(path)){
    	   finishFragment(this, path,0);
       }
    }
	
	/** 
     * 扫描二维码图片的方法
     * @param path 图片的绝对路径
     * @return 扫描结果，失败时为null
     */
    public Result decodeImage(String path) {
    	if (TextUtils.isEmpty(path)){
    		return null;
    	}
    	Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>(); 
    	hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); 
        Bitmap mBitmap=ImageLoader.loadBitmap(path, 480, 800);
        BitmapLuminanceSource source = new BitmapLuminanceSource(mBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result rawResult=null;
        try{
        	// The reader throws when it finds no code; that is reported and null is returned,
        	// which onResult turns into the failure toast.
        	rawResult=reader.decode(bitmap1,hints);	
        }catch(Exception e){
        	CrashReporter.reportException(e);
        }
        return rawResult;
    }
	
	/**
	 * A valid barcode has been found, so give an indication of success and
	 * pass the result on to the handler.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            The barcode image
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		// Feedback comes before the text check, so a result with empty text still beeps and
		// vibrates but is then dropped.
		playBeepAndVibrate();
		// handler is null while paused or if the camera failed to open; the result is then
		// returned directly.
		if(!ToastUtil.isEmpty(rawResult.getText())){

            // The text is trimmed, so " ABC123 " is returned as "ABC123".
            String scanResult = rawResult.getText().trim();
            Message message = Message.obtain();
            message.obj = scanResult;
            message.what = R.id.return_scan_result;
            if (handler == null) {
                finishWithResult(scanResult);
                return;
            }
            // The handler receives it after 100 ms, tagged return_scan_result, with the trimmed
            // text in obj.
            handler.sendMessageDelayed(message, 100L);
		}	
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening fails, no handler is built, and only gallery decoding can still produce a
			// result.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// A handler left over from before is kept rather than rebuilt.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes repeated surfaceCreated calls open the camera only once.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for a new surface before opening the camera.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
	


	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getCaptureHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void finishWithResult(Object result) {
		finishFragment(this, result, 0);
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * The beep plays at one tenth of full volume on both channels.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	private void initBeepSound() {
		// The player is built only once; a later silent-mode resume keeps it, but
		// playBeepAndVibrate then skips it.
		if (playBeep && mediaPlayer == null) {
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// When preparing fails, the player is dropped, and later scans run without a beep.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, which is 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}

	}
}
