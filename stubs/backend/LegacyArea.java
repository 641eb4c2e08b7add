// Stand-in for the app's backend: the endpoints of the older version's start, live, message and photo screens.
package backend;

public class LegacyArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
