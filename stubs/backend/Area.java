// Stand-in for the app's backend: one area of endpoints (user, device, trace, ...), in its own
// file, registering its paths on the router. Areas.ALL lists the areas the server loads.
package backend;

public interface Area {
    void register(Router router, Store store);
}
