/*
 * Downloads an update package in the background and writes it to a file. It returns the file path
 * on success, "fail" when there is no body or the copy falls short, and "error" when an exception
 * escapes. downloadApk fetches the body, saveResponseBody picks the target file, and copyToFile
 * and copyStream write it. While writing, whole-percent progress goes through onProgressUpdate as
 * the percent and a readable size text. lastPercent is kept on the instance between reports.
 */
package com.melravex.bicycle.upgrade;

import android.content.Context;
import android.os.AsyncTask;

import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DebugLog;
import com.melravex.bicycle.util.DistanceFormatter;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 远程文件下载器
 */
public class DownloadTask extends AsyncTask<UpgradeEntity, String, String> {
    private int lastPercent;
    private Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(UpgradeEntity... params) {
        return downloadApk(params);
    }

    protected String downloadApk(UpgradeEntity... params) {
        try {
            UpgradeEntity entity = params[0];
            String url = entity.getUploadUrl();
            // The file name is the text after the last slash: ".../v2/app.apk" gives "app.apk",
            // and a URL with no slash is used whole.
            String apkName = url.substring(url.lastIndexOf("/") + 1, url.length());
            ResponseBody resp = HttpUtil.download(url);
            return saveResponseBody(resp, apkName, entity.getVersionSize());
        } catch (Exception e) {
            CrashReporter.reportException(e);
            // Any failure, including a missing URL or a network error, is reported and becomes the
            // "error" result.
            return "error";
        }
    }

    private String saveResponseBody(ResponseBody values, String name, int size) throws Exception {
        if (values == null) {
            return "fail";
        }
        DebugLog log = new DebugLog(context);
        File folder = log.getFile(name);
        boolean result = copyToFile(values.byteStream(), folder, values.contentLength());
        return result ? folder.getAbsoluteFile().getAbsolutePath() : "fail";
    }

    public boolean copyStream(InputStream source, OutputStream target, long contentLength) throws IOException {
        if (source == null || target == null) {
            return false;
        }
        BufferedInputStream input = new BufferedInputStream(source);
        BufferedOutputStream output = new BufferedOutputStream(target);
        long copiedSize = 0;
        int count = -1;
        byte[] data = new byte[1024];
        boolean result = false;
        while ((count = input.read(data)) != -1) {
            copiedSize += count;
            try {
                output.write(data, 0, count);
                // Progress is computed only after a read that filled the 1024-byte buffer. For
                // example, 524288 of 1048576 bytes gives 50, which is reported if it is at least
                // one point above lastPercent.
                if (count % 1024 == 0) {
                    int percent = (int) (copiedSize * 1.0 / contentLength * 100);
                    if (percent - lastPercent >= 1) {
                        lastPercent = percent;
                        // 直接在下载线程中回调进度
                        onProgressUpdate(String.valueOf(lastPercent), formatProgress(copiedSize, contentLength));
                    }
                }
                // Success depends on byte count alone: the result turns true once the copied total
                // reaches contentLength.
                if (contentLength <= copiedSize) {
                    result = true;
                }
                output.flush();
            } catch (Exception e) {
                // A failed write is reported, and the loop keeps reading.
                CrashReporter.reportException(e);
            }
        }
        source.close();
        target.close();
        input.close();
        output.close();
        return result;
    }

    public boolean copyToFile(InputStream is, File folder, long contentLength) throws IOException {
        if (is == null || folder == null) {
            return false;
        }
        // The parameter named folder is the target file itself; only its parent directories are
        // created here.
        if (!folder.getParentFile().exists()) {
            folder.getParentFile().mkdirs();
        }
        FileOutputStream os = new FileOutputStream(folder);
        return copyStream(is, os, contentLength);
    }

    public String formatProgress(long total, long max) {
        String value = DistanceFormatter.formatMegabytes(total, "#0.00") + "M/" + DistanceFormatter.formatMegabytes(max, "#0.00") + "M";
        return "已下载：" + value;
    }

    public void cancelDownload() {
        this.cancel(true);
        context = null;
    }
}
