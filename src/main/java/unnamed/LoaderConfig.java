package unnamed;

import android.content.Context;

/**
 * The setup a screen gives the image loader for its own images (ImageLoadManager): the display
 * options every image gets and how much memory decoded images may take.
 */
public class LoaderConfig extends ImageLoaderConfig {
    final Context context;
    final int memoryCacheSize;

    /**
     * The builder's values are copied when the config is made. Later setter calls on the builder
     * leave this config as it is.
     */
    LoaderConfig(Builder builder) {
        super(builder.defaultOptions);
        context = builder.context;
        memoryCacheSize = builder.memoryCacheSize;
    }

    public static class Builder {
        private final Context context;
        private DisplayOptions defaultOptions;
        private int memoryCacheSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDefaultOptions(DisplayOptions options) {
            defaultOptions = options;
            return this;
        }

        /** Bytes; 0 leaves the loader's own size. */
        public Builder setMemoryCacheSize(int bytes) {
            memoryCacheSize = bytes;
            return this;
        }

        /**
         * Nothing is checked here. Options that were never set stay null, and a size that was
         * never set stays 0.
         */
        public LoaderConfig build() {
            return new LoaderConfig(this);
        }
    }
}
