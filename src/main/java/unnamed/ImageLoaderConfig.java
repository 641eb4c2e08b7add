package unnamed;

import android.content.Context;

/**
 * The setup of the older screens' ImageLoader: the display options every image gets. The
 * builder's one-letter members are the names the application's own setup calls them by.
 */
public class ImageLoaderConfig {
    final DisplayOptions defaultOptions;

    ImageLoaderConfig(DisplayOptions defaultOptions) {
        this.defaultOptions = defaultOptions;
    }

    public static class Builder {
        private DisplayOptions defaultOptions;

        /**
         * The context is neither used nor kept.
         */
        public Builder(Context context) {
        }

        /** The display options every image gets. */
        public Builder a(DisplayOptions options) {
            defaultOptions = options;
            return this;
        }

        /** build. */
        public ImageLoaderConfig c() {
            // Without a call to a, the options are null, and ImageLoader then applies none.
            return new ImageLoaderConfig(defaultOptions);
        }
    }
}
