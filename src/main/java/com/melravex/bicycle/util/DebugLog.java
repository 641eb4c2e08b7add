package com.melravex.bicycle.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Debug log lines and the app's folder on external storage (&lt;external storage&gt;/yunqi), which
 * holds downloads, saved images and the bundled audio file.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";
    private static final String APP_FOLDER = "yunqi";

    private final Context context;

    /**
     * The context is used only for the cache-folder fallback in getFile.
     */
    public DebugLog(Context context) {
        this.context = context;
    }

    /**
     * Written only while LogUtil output is enabled.
     */
    public static void log(String message) {
        // The flag is read on every call, so switching it takes effect for the next line.
        if (LogUtil.enabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * The app folder on external storage, created if missing, or null when no external storage is
     * mounted.
     */
    public static String getStorageDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A file of that name in the app folder, or in the app's cache folder when there is no
     * external storage. The file itself is not created.
     */
    public File getFile(String name) {
        String dir = getStorageDir();
        return dir != null ? new File(dir, name) : new File(context.getCacheDir(), name);
    }

    /**
     * Copies the asset of that name into the app's cache folder, overwriting an earlier copy, and
     * returns the copy's path.
     */
    public static String copyAssetFile(Context context, String name) throws IOException {
        File target = new File(context.getCacheDir(), name);
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(target);
        try {
            // Copies in 8 KB chunks, so a large asset is never held whole in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
        return target.getAbsolutePath();
    }

    /**
     * Deletes the folder with everything in it; a plain file is deleted as well.
     */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion. For a
        // missing path the final delete does nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because File.delete removes a folder only when it is empty.
        file.delete();
    }
}
