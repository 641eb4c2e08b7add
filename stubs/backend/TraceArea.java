// Stand-in for the app's backend: the trace endpoints (/app/dev/track, /app/trackshare).
package backend;

public class TraceArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
