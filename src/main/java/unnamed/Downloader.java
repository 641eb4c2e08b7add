package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.upgrade.DownloadTask;

/**
 * The older upgrade screen's download of the new version's APK (into the app folder, as the
 * current program's DownloadTask does), on a worker thread. The screen's handler hears it as
 * messages under the code given to startDownload: arg1 0 started, 1 progress (arg2 the percent,
 * obj the text), 2 done (obj the file's path), -1 failed. One download runs at a time.
 */
public class Downloader {
    private static Downloader instance;
    private UpgradeHandler handler;
    private boolean running;

    /**
     * Synchronized, so threads calling at once share one instance.
     */
    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /** The screen that hears the download from now on. */
    void setHandler(UpgradeHandler handler) {
        this.handler = handler;
    }

    /** Downloads the version the screen was opened for; nothing while a download runs. */
    public synchronized void startDownload(final int what) {
        final UpgradeHandler target = handler;
        final UpgradeEntity info = target == null ? null : target.getUpgrade();
        // A request is refused while a download runs, or when there is no screen, version or URL.
        if (running || info == null || info.getUploadUrl() == null) {
            // A running download's refusal is silent; other refusals tell the screen -1 when there
            // is one.
            if (target != null && !running) {
                target.obtainMessage(what, -1, 0).sendToTarget();
            }
            return;
        }
        // Set under the lock before the thread starts, so a second call meanwhile is refused.
        running = true;
        target.obtainMessage(what, 0, 0).sendToTarget();
        final ApkDownload task = new ApkDownload(ApplicationData.instance, what);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = task.fetch(info);
                // The same lock as startDownload, so a new download can start only after this one
                // has cleared the flag.
                synchronized (Downloader.this) {
                    running = false;
                }
                // The handler is read after the download, so whichever screen was set last hears
                // the result; with none set it goes unheard.
                UpgradeHandler current = handler;
                if (current == null) {
                    return;
                }
                // DownloadTask answers "error" or "fail", or the file's path.
                if ("error".equals(result) || "fail".equals(result)) {
                    current.obtainMessage(what, -1, 0).sendToTarget();
                } else {
                    current.obtainMessage(what, 2, 0, result).sendToTarget();
                }
            }
        }).start();
    }

    private class ApkDownload extends DownloadTask {
        private final int what;

        ApkDownload(Context context, int what) {
            super(context);
            this.what = what;
        }

        String fetch(UpgradeEntity info) {
            return downloadApk(info);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            UpgradeHandler current = handler;
            if (current != null) {
                // values[0] must be an integer string (the percent), and values[1] is the text
                // shown.
                current.obtainMessage(what, 1, Integer.parseInt(values[0]), values[1]).sendToTarget();
            }
        }
    }
}
