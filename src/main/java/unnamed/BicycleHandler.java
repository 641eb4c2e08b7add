package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.service.BicycleService;

/**
 * The main-thread handler of the older version's BicycleService: hands each message (the upgrade
 * download's progress, failure and end) to the service.
 */
public class BicycleHandler extends Handler {
    private final BicycleService service;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so this
     * must be built on the main thread.
     */
    public BicycleHandler(BicycleService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each message goes to the service unchanged; the service reads its codes.
        BicycleService.dispatchMessage(service, msg);
    }
}
