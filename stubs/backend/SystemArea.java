// Stand-in for the app's backend: the settings, feedback, upgrade and push endpoints (/app/system, preferences of /app/user).
package backend;

public class SystemArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
