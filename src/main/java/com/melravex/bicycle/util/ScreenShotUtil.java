/*
 * Captures the current activity window as a bitmap, crops off the status bar, and writes the
 * result as a PNG named by the current time in milliseconds. screenShot runs captureWindow, then
 * saveBitmap, then checks whether the file appeared.
 */
package com.melravex.bicycle.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {
    private static Bitmap captureWindow(Activity context) {
        Bitmap bitmap = null;
        Log.i("ScreenShot", "activity:" + context);
        View view = context.getWindow().getDecorView();
        Log.i("ScreenShot", "view:" + view);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The pixels come from drawing the decor view into a fresh bitmap, not from the drawing
        // cache built above.
        Bitmap b1 = drawViewToBitmap(view);
        Log.i("ScreenShot", "b1:" + b1);
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("ScreenShot", "statusBarHeight:" + statusBarHeight);
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        Log.i("ScreenShot", "width:" + width);
        Log.i("ScreenShot", "height:" + height);
        // Cropping starts below the status bar. On a 1080×1920 display with frame.top 63, it keeps
        // 1080×1857 from y = 63. createBitmap throws IllegalArgumentException if that region runs
        // past the decor view's bitmap.
        bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
        Log.i("ScreenShot", "b:" + bitmap);
        view.destroyDrawingCache();
        return bitmap;
    }

    public static Bitmap drawViewToBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static void saveBitmap(Bitmap bitmap, String filePath) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            if (null != fileOutputStream) {
                // PNG is lossless, so the quality argument 90 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    public static String screenShot(Activity context) {
        long currentTime = System.currentTimeMillis();
        String filePath = "sdcard/" + currentTime + ".png";
        Bitmap bitmap = captureWindow(context);
        saveBitmap(bitmap, filePath);
        // Errors in saveBitmap are only printed, so this file check decides the result: the path
        // if the file exists, otherwise null.
        return new File(filePath).exists() ? filePath : null;
    }
}
