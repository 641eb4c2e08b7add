// Stand-in for the app's backend: the device, terminal, statistics and fee endpoints (/app/dev, device fees of /app/user, weather and brands of /app/system).
package backend;

public class DeviceArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
