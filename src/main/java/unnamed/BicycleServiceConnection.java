package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.service.BicycleService;

/**
 * The application's binding to the older version's BicycleService: hands the service to the
 * application once bound (its binder is the service's LocalBinder), and takes it back when the
 * service goes away.
 */
public class BicycleServiceConnection implements ServiceConnection {
    private final ApplicationData app;

    public BicycleServiceConnection(ApplicationData app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only the in-process LocalBinder gives the service object; any other binder is ignored
        // and nothing is handed over.
        if (binder instanceof BicycleService.LocalBinder) {
            ApplicationData.bindBicycleService(app, ((BicycleService.LocalBinder) binder).getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service's process is lost; the application's reference is cleared so it
        // stops using that service.
        ApplicationData.bindBicycleService(app, null);
    }
}
