package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.service.BicycleService;
import com.melravex.bicycle.upgrade.DownloadTask;
import com.melravex.bicycle.util.DistanceFormatter;

/**
 * The older version's download of a new app version, for the whole app: fetches the upgrade's
 * APK into the app folder on a worker thread (as the current program's DownloadTask does) and
 * tells its listener the progress, the failure or the downloaded file. A service made again
 * registers itself to hear the download under way.
 */
public class UpgradeDownloader {
    private static UpgradeDownloader instance;
    /**
     * Read on the download thread. The result goes to whichever listener is set when the download
     * ends, which may come from a later download or register.
     */
    private volatile DownloadListener listener;
    private int status;

    public static synchronized UpgradeDownloader getInstance() {
        if (instance == null) {
            instance = new UpgradeDownloader();
        }
        return instance;
    }

    public void download(Context context, final UpgradeEntity info, DownloadListener listener) {
        this.listener = listener;
        final ApkDownload task = new ApkDownload(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = task.fetch(info);
                DownloadListener current = UpgradeDownloader.this.listener;
                // After cleanup, nobody hears the result.
                if (current == null) {
                    return;
                }
                // DownloadTask answers "error" or "fail", or the file's path.
                if ("error".equals(result) || "fail".equals(result)) {
                    current.onFailed();
                } else {
                    current.onFinished(result);
                }
            }
        }).start();
    }

    /** The service hears the download under way from now on. */
    public void register(BicycleService service) {
        listener = new DownloadListener(service);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The downloaded size, e.g. "已下载：1.50M". */
    public String formatProgress(long bytes) {
        return "已下载：" + DistanceFormatter.formatMegabytes(bytes, "#0.00") + "M";
    }

    /** Forgets the finished download. */
    public void cleanup() {
        listener = null;
        status = 0;
    }

    private class ApkDownload extends DownloadTask {
        ApkDownload(Context context) {
            super(context);
        }

        String fetch(UpgradeEntity info) {
            return downloadApk(info);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            DownloadListener current = listener;
            if (current != null) {
                // values[0] must be a decimal integer, or parseInt throws; values[1] is passed on
                // as it is.
                current.onProgress(Integer.parseInt(values[0]), values[1]);
            }
        }
    }
}
