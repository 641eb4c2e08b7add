package unnamed;

import com.melravex.bicycle.service.BicycleService;

/**
 * Brings the upgrade download's news to the older version's BicycleService, as messages to its
 * handler (what 50): arg1 1 progress (arg2 the percent, obj the text), -1 failed, 2 done (obj
 * the file's path).
 */
public class DownloadListener {
    private final BicycleService service;

    public DownloadListener(BicycleService service) {
        this.service = service;
    }

    void onProgress(int percent, String text) {
        // The service's handler is looked up on every call; all three messages share what 50 and
        // differ in arg1.
        BicycleService.getHandler(service).obtainMessage(50, 1, percent, text).sendToTarget();
    }

    void onFailed() {
        // A failure carries no obj; arg2 is 0.
        BicycleService.getHandler(service).obtainMessage(50, -1, 0).sendToTarget();
    }

    void onFinished(String path) {
        BicycleService.getHandler(service).obtainMessage(50, 2, 0, path).sendToTarget();
    }
}
