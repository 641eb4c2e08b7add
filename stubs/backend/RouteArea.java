// Stand-in for the app's backend: the route endpoints (/app/route).
package backend;

public class RouteArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
