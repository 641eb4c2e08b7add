// Stand-in for the app's backend: the community endpoints (/app/social, /app/imagetext, /app/live).
package backend;

public class SocialArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
