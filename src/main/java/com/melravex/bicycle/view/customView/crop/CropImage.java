/*
 * Crop activity. It loads a bitmap from the Intent's "data" extra or, failing that, from the
 * Intent's content URI, and shows it in a CropImageView. Preparation runs a CropPrepareRunnable on
 * a background thread behind a progress dialog, through CropTask, which ties the dialog to this
 * activity's lifecycle. Confirming calls performCrop, which draws the selected rectangle into a
 * new bitmap, resizes it if asked, shows it, and passes it to CropSaveRunnable on another thread.
 * saveBitmap writes a JPEG and sends MSG_SAVE_DONE to resultHandler. The static accessors expose
 * private state to the external helper classes.
 */
package com.melravex.bicycle.view.customView.crop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.melravex.bicycle.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CropBackClickListener;
import unnamed.CropConfirmClickListener;
import unnamed.CropInitRunnable;
import unnamed.CropPrepareRunnable;
import unnamed.CropResultHandler;
import unnamed.CropSaveRunnable;
import unnamed.CropTaskFinisher;
import unnamed.HighlightView;
import unnamed.LifecycleActivity;

/**
 * 作用：自定义裁剪Activity
 */
public class CropImage extends LifecycleActivity {
    private CropImageView cropImageView;
    /**
     * Stays empty until performCrop stores the temp file path chosen for the result.
     */
    private String savedPath = "";
    private Bitmap sourceBitmap;
    /**
     * The aspect and output sizes come from extras and are 0 when absent. An output size of 0 on
     * either axis means no fixed output size.
     */
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    /**
     * Stays false when the Intent has no extras at all. Otherwise it defaults to true.
     */
    private boolean scale;
    private ProgressDialog progressDialog;
    /**
     * Once set, later performCrop calls return at once, and CropImageView ignores touches while it
     * is true.
     */
    boolean cropping;
    public Context context;
    /**
     * The crop frame whose rectangle performCrop cuts out. While it is null, confirming does
     * nothing.
     */
    public HighlightView cropWindow;

    /**
     * Static accessors used by the external runnables, listeners and handler, which cannot reach
     * the private fields.
     */
    public static String getSavedPath(CropImage cropImage) {
        return cropImage.savedPath;
    }

    public static int getAspectX(CropImage cropImage) {
        return cropImage.aspectX;
    }

    public static int getAspectY(CropImage cropImage) {
        return cropImage.aspectY;
    }

    public static Handler getHandler(CropImage cropImage) {
        return cropImage.handler;
    }

    public static boolean isSaveDone(CropImage cropImage) {
        return cropImage.saveDone;
    }

    public static CropImageView getCropImageView(CropImage cropImage) {
        return cropImage.cropImageView;
    }

    public static ProgressDialog getProgressDialog(CropImage cropImage) {
        return cropImage.progressDialog;
    }

    public static void setProgressDialog(CropImage cropImage,
                                         ProgressDialog progressDialog) {
        cropImage.progressDialog = progressDialog;
    }

    public static void setSourceBitmap(CropImage cropImage,
                                       Bitmap sourceBitmap) {
        cropImage.sourceBitmap = sourceBitmap;
    }

    public static Bitmap getSourceBitmap(CropImage cropImage) {
        return cropImage.sourceBitmap;
    }

    public static Handler getResultHandler(CropImage cropImage) {
        return cropImage.resultHandler;
    }

    /* 私有静态常量 start */
    private static final boolean ENABLED = true;
    /* 私有静态常量 end */
    private final Handler handler = new Handler();
    /**
     * Receives MSG_SAVE_DONE from saveBitmap once the JPEG has been written and closed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler resultHandler = new CropResultHandler(CropImage.this);
    /**
     * The extra "scaleUpIfNeeded" overrides this default only when the Intent carries extras.
     */
    private boolean scaleUpIfNeeded = true;

    /**
     * Message codes for resultHandler. saveBitmap sends only MSG_SAVE_DONE.
     */
    protected static final int MSG_SHOW_PROGRESS = 0xe101;
    protected static final int MSG_SAVE_DONE = 0xe102;

    private boolean saveDone = false;

    public Runnable cropInitRunnable = new CropInitRunnable(CropImage.this);

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.cropimage);
        cropImageView = (CropImageView) findViewById(R.id.image);
        // The view keeps this activity so its touch handling can cast back and read cropping. This
        // must be assigned before any touch arrives.
        cropImageView.cropImage = this;
        context = CropImage.this;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A bitmap passed directly as "data" takes priority over the Intent's URI.
            sourceBitmap = (Bitmap) extras.getParcelable("data");
            aspectX = extras.getInt("aspectX");
            aspectY = extras.getInt("aspectY");
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scale = extras.getBoolean("scale", true);
            scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // Without a passed bitmap, the image is decoded from the content URI in the Intent's data.
        if (sourceBitmap == null) {
            InputStream is = null;
            try {
                Uri mImageUri = intent.getData();
                is = getContentResolver().openInputStream(mImageUri);
                sourceBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // A failure to open the URI is rethrown unchecked, so creation aborts instead of
                // finishing quietly.
                throw new RuntimeException(e);
            } finally {
                if (is != null) {
                    try {
                        // Errors while closing the stream are ignored.
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // If decoding gave no bitmap, the activity finishes without wiring the buttons or starting
        // a crop.
        if (sourceBitmap == null) {
            finish();
        } else {
            findViewById(R.id.crop_image_back).setOnClickListener(
                    new CropBackClickListener(CropImage.this));
            findViewById(R.id.crop_image_confirm).setOnClickListener(
                    new CropConfirmClickListener(CropImage.this));
            startCrop();
        }
    }



    private void startCrop() {
        // Skipped if the activity is already finishing, for example after an early finish call.
        if (isFinishing())
            return;
        cropImageView.setImageBitmapResetBase(sourceBitmap, true);
        // The preparation job runs off the main thread behind a dialog with no title, built on the
        // shared main-thread handler.
        runWithProgress(CropImage.this, null, "xixi", new CropPrepareRunnable(CropImage.this), handler);
    }

    private static void runWithProgress(final LifecycleActivity ia, String title, String message, Runnable job, Handler handler) {
        // The dialog is indeterminate and cannot be cancelled by the user. CropTask hides, shows
        // and finishes it as the lifecycle changes.
        ProgressDialog dialog = ProgressDialog.show(ia, title, message, true,false);
        CropTask task = new CropTask(ia, job, dialog, handler);
        new Thread(task).start();
    }

    public static void triggerCrop(CropImage cri){
        cri.performCrop();
    }
    private void performCrop() {
        if (cropWindow == null || cropping)
            return;
        cropping = true;
        Bitmap croppedImage =null;
        // Without a full output size, or when scale is set, the crop rectangle is copied at its
        // own size in RGB_565. For example, a 400x300 crop with output 200x200 and scale set is
        // copied at 400x300 and then passed to resizeBitmap.
        if (outputX == 0 || outputY == 0 || scale) {
            Rect r = cropWindow.getCropRect();
            int width = r.width();
            int height = r.height();
            croppedImage = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(sourceBitmap, r, dstRect, null);
            cropImageView.clear();
            // The source is recycled right after drawing. The cropping guard keeps any later
            // performCrop from touching it again.
            sourceBitmap.recycle();
            if (outputX != 0 && outputY != 0 && scale) {
                Matrix m = new Matrix();
                croppedImage = resizeBitmap(m, croppedImage, outputX, outputY,
                        scaleUpIfNeeded, true);
            }
        } else {
            // With a fixed output and scale off, the centers are matched without scaling. A
            // 400x300 crop into 200x200 gives dx=100, dy=50, so r shrinks to its middle 200x200. A
            // 100x100 crop gives dx=dy=-50, so dstRect shrinks to a centered 100x100 inside a
            // 200x200 bitmap.
            croppedImage = Bitmap.createBitmap(outputX, outputY,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(croppedImage);
            Rect r = cropWindow.getCropRect();
            Rect dstRect = new Rect(0, 0, outputX, outputY);
            int dx = (r.width() - dstRect.width()) / 2;
            int dy = (r.height() - dstRect.height()) / 2;
            int maxd = Math.max(0, dx);
            r.inset(maxd, Math.max(0, dy));
            maxd = Math.max(0, -dx);
            dstRect.inset(maxd, Math.max(0, -dy));
            canvas.drawBitmap(sourceBitmap, r, dstRect, null);
            cropImageView.clear();
            sourceBitmap.recycle();
        }
        // The result replaces the displayed image, and the frames are cleared so no crop frame is
        // drawn over it.
        cropImageView.setImageBitmapResetBase(croppedImage, true);
        cropImageView.center(true, true);
        cropImageView.highlightViews.clear();
        // The path is stored before the save thread starts, so getSavedPath already returns it
        // while saving runs.
        savedPath = getTempFile().getAbsolutePath();
        new Thread(new CropSaveRunnable(CropImage.this, croppedImage)).start();
    }
    public static void saveBitmapFor(CropImage cri,String path,Bitmap bitmap){
        cri.saveBitmap(path, bitmap);
    }
    private void saveBitmap(String path, Bitmap b) {
        File file = new File(path);
        FileOutputStream out = null;
        try {
            // If the file cannot be opened, the method returns and no MSG_SAVE_DONE is sent.
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
            // MSG_SAVE_DONE is sent only after close succeeds. A failure while flushing is printed
            // but does not stop the message.
            resultHandler.sendEmptyMessage(MSG_SAVE_DONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getTempFile() {
        // The directory "TempCropimage" sits at the root of external storage and is created if
        // missing. The result of mkdir is not checked.
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/TempCropimage");

        if (!file.exists()) {
            file.mkdir();
        }
        // Names have second resolution, so two crops within the same second share one file name.
        return new File(file, "/" + generateFileName() + ".jpg");
    }

    @SuppressLint("SimpleDateFormat")
    private String generateFileName() {
        // The file name is a 12-digit timestamp built from the two-digit year through the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        return sdf.format(new Date());
    }

    private static Bitmap resizeBitmap(Matrix m, Bitmap b, int outputX,
                                       int outputY, boolean scaleUpIfNeeded, boolean recycle) {
        int widthDiffernce = b.getWidth() - outputX;
        int heightDifference = b.getHeight() - outputY;
        Bitmap resized = null;
        // Scaling applies when enlarging is allowed or the bitmap covers the output on both axes.
        // The image is scaled so it covers the output, then the middle is cut out. For example,
        // 400x300 into 200x200 is wider than 1:1, so the scale is 200/300, about 0.67, giving
        // 267x200. Then startX=67 and the crop starts at x=33.
        if (scaleUpIfNeeded || (widthDiffernce >= 0 && heightDifference >= 0)) {
            float bitmapWidth = b.getWidth();
            float bitmapHeight = b.getHeight();
            boolean isWider = bitmapWidth / bitmapHeight > (float) outputX
                    / (float) outputY;
            if (isWider) {
                float origScale = (float) outputY / bitmapHeight;
                // A factor between 0.9 and 1.0 inclusive skips scaling, and the bitmap is used as
                // is.
                if (origScale < 0.9f || origScale > 1.0f) {
                    m.setScale(origScale, origScale);
                } else {
                    m = null;
                }
            } else {
                float origScale = (float) outputX / bitmapWidth;
                if (origScale < 0.9f || origScale > 1.0f) {
                    m.setScale(origScale, origScale);
                } else {
                    m = null;
                }
            }
            Bitmap newb = (m != null) ? Bitmap.createBitmap(b, 0, 0,
                    b.getWidth(), b.getHeight(), m, true) : b;
            // The input is recycled only when scaling produced a new bitmap and recycling was
            // requested.
            if (recycle && newb != b) {
                b.recycle();
            }
            widthDiffernce = newb.getWidth() - outputX;
            int startX = Math.max(0, widthDiffernce);
            heightDifference = newb.getHeight() - outputY;
            int startY = Math.max(0, heightDifference);
            resized = Bitmap.createBitmap(newb, startX / 2, startY / 2, outputX,
                    outputY);
            // The intermediate bitmap is freed when the crop produced a different bitmap. The
            // caller's bitmap is freed only if recycle is set.
            if (resized != newb) {
                if (recycle || newb != b) {
                    newb.recycle();
                }
            }
        } else {
            // A bitmap smaller than the output, with enlarging off, is centered unscaled. For
            // example, 100x300 into 200x200 gives src (0,50,100,250) and dst (50,0,150,200),
            // leaving the sides unpainted.
            resized = Bitmap.createBitmap(outputX, outputY,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resized);
            int startX = Math.max(0, widthDiffernce / 2);
            int startY = Math.max(0, heightDifference / 2);
            Rect src = new Rect(startX, startY, Math.min(outputX,
                    b.getWidth())
                    + startX, Math.min(outputY, b.getHeight()) + startY);
            int dstX = (outputX - src.width()) / 2;
            int dstY = (outputY - src.height()) / 2;
            Rect dst = new Rect(dstX, dstY, outputX - dstX, outputY
                    - dstY);
            canvas.drawBitmap(b, src, dst, null);
            if (recycle) {
                b.recycle();
            }
        }
        return resized;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs a job on a worker thread and then posts CropTaskFinisher to the handler. It also
     * follows the activity's lifecycle: the dialog is hidden on stop and shown on start, and on
     * destroy the finisher runs at once and the pending post is removed.
     */
    public static class CropTask extends LifecycleActivity.LifecycleAdapter implements Runnable {
        private final LifecycleActivity activity;
        private final ProgressDialog dialog;
        private final Handler handler;
        private final Runnable task;
        private final Runnable postRunnable = new CropTaskFinisher(CropTask.this);

        public static LifecycleActivity getActivity(CropTask task) {
            return task.activity;
        }

        public static ProgressDialog getDialog(CropTask task) {
            return task.dialog;
        }

        public CropTask(LifecycleActivity context, Runnable job, ProgressDialog dialog,
                        Handler handler) {
            activity = context;
            this.dialog = dialog;
            this.task = job;
            // It registers as a lifecycle listener in the constructor, before the worker thread is
            // started.
            activity.addLifecycleListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // The finisher is posted in finally, so it still runs on the handler's thread if
                // the job throws.
                handler.post(postRunnable);
            }
        }

        @Override
        public void onActivityDestroyed(LifecycleActivity acitivity) {
            // Because the activity is going away, the finisher runs immediately and the queued
            // copy is dropped.
            postRunnable.run();
            handler.removeCallbacks(postRunnable);
        }

        @Override
        public void onActivityStopped(LifecycleActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityStarted(LifecycleActivity activity) {
            dialog.show();
        }
    }
}
