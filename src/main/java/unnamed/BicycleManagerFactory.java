package unnamed;

import android.content.Context;

/**
 * Makes the BicycleManager of the older version's BicycleService.
 */
public class BicycleManagerFactory {

    public static BicycleManager create(Context service) {
        // A new manager on each call; each keeps only the application context.
        return new BicycleManager(service);
    }
}
