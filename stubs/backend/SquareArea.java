// Stand-in for the app's backend: the endpoints of the older version's square, new-things and record screens.
package backend;

public class SquareArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
