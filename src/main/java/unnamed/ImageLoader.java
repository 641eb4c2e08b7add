package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.model.BicycleApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The older screens' image loader, one for the app: shows images from URLs in views (through
 * Glide, with the display options it was set up with), fetches one as a bitmap there and then,
 * and lets go of the images kept in memory.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private DisplayOptions options;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** The display options every image gets from now on, as the configuration says. */
    public void init(ImageLoaderConfig config) {
        // Null options leave Glide's defaults for every later display.
        options = config.defaultOptions;
    }

    public void displayImage(String url, ImageView view) {
        DrawableRequestBuilder<String> request = Glide.with(view.getContext()).load(url);
        // Without options, an image loads with no placeholder or error image and with Glide's
        // default caching.
        if (options != null) {
            request = request.placeholder(options.loadingImage).error(options.failImage)
                    .skipMemoryCache(!options.cacheInMemory)
                    .diskCacheStrategy(options.cacheOnDisk ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE);
            request = options.fadeIn ? request.crossFade() : request.dontAnimate();
        }
        request.into(view);
    }

    public void display(String url, ImageView view) {
        displayImage(url, view);
    }

    /**
     * Downloads and decodes the image, waiting for it; null when it cannot be had. The download
     * runs on its own thread, as the main thread may not use the network.
     */
    public Bitmap loadBitmap(final String url) {
        // A one-slot array lets the thread hand back its bitmap. The join below makes that write
        // visible here.
        final Bitmap[] result = new Bitmap[1];
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        // decodeStream gives null for data it cannot decode.
                        result[0] = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure is logged and leaves the result null.
                    ErrorLogger.log(e);
                }
            }
        });
        download.start();
        try {
            // The calling thread blocks for the whole download. If it is interrupted, it returns
            // at once with whatever has been stored, and the interrupt flag is set again.
            download.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    public Bitmap loadImage(String url) {
        return loadBitmap(url);
    }

    /** Drops the decoded images kept in memory; the disk cache stays. Main thread only. */
    public void clearMemoryCache() {
        Context context = BicycleApplication.getAppContext();
        Glide.get(context).clearMemory();
    }
}
