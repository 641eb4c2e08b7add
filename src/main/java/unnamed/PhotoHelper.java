package unnamed;

/**
 * The month task's photo helper. The screen keeps a field for one and lets it go when it closes,
 * but never makes one, so there is nothing to let go.
 */
public class PhotoHelper {

    /**
     * Does nothing, however often it is called.
     */
    public void release() {
    }
}
