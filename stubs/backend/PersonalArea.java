// Stand-in for the app's backend: the endpoints of the older version's personal screens.
package backend;

public class PersonalArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
