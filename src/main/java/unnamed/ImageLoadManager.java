package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

/**
 * The app's image loader (the same as ImageLoader) as a screen sets it up for its own many
 * images: its display options, a smaller memory for decoded images, loading paused and resumed
 * (while a list flings), the memory let go, and loading stopped when the screen is done, after
 * which the application sets the loader up again as it was.
 */
public class ImageLoadManager {
    private static ImageLoadManager instance;
    private Context context;

    public static synchronized ImageLoadManager getInstance() {
        if (instance == null) {
            instance = new ImageLoadManager();
        }
        return instance;
    }

    public void init(LoaderConfig config) {
        context = config.context;
        ImageLoader.getInstance().init(config);
        // Memory is lowered only for a positive size below Glide's computed default; otherwise the
        // category stays as it was.
        if (config.memoryCacheSize > 0
                && config.memoryCacheSize < new MemorySizeCalculator(context).getMemoryCacheSize()) {
            Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
        }
    }

    public void pauseLoading() {
        // Before init, or after shutdown, this and the calls below do nothing.
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }

    public void resumeLoading() {
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    public void clearCache() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /** Stops the screen's loading; the memory goes back to its usual size. */
    public void shutdown() {
        if (context != null) {
            // Requests are paused, not cleared. The category returns to NORMAL even if init never
            // lowered it.
            Glide.with(context).pauseRequests();
            Glide.get(context).setMemoryCategory(MemoryCategory.NORMAL);
            // Cleared so that a second shutdown, or any later pause, resume or clear, does nothing
            // until init runs again.
            context = null;
        }
    }
}
