package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melravex.bicycle.model.ApplicationData;

/**
 * The application's binding to the BLE service, which keeps the service running while the app
 * does; the service itself is reached through BLEService.getInstance(), so the binder is not
 * kept.
 */
public class BleServiceConnection implements ServiceConnection {

    /**
     * The application is accepted but not kept.
     */
    public BleServiceConnection(ApplicationData app) {
    }

    /**
     * Nothing is stored from the binder; the binding only keeps the service alive.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    /**
     * Nothing to clear, since no reference was taken on connect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
