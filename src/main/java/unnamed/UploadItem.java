package unnamed;

/**
 * One picture of the older version's uploads: its file, how far it is (WAITING, SENDING, SENT,
 * FAILED) and, once sent, the name the file store gave it.
 */
public class UploadItem {
    public static final int WAITING = 0;
    public static final int SENDING = 1;
    public static final int SENT = 2;
    public static final int FAILED = -1;

    private final String path;
    /**
     * volatile, so the screen sees a state or name set on another thread.
     */
    private volatile int state = WAITING;
    private volatile String name;

    UploadItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }
}
