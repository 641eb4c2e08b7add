/*
 * Holds the default DisplayOptions chosen through Builder; build passes on whatever was set, so a
 * builder whose setDefaultOptions was never called gives a config whose defaultOptions is null.
 */
package unnamed;

import android.content.Context;

/**
 * The setup of the older screens' ImageLoader: the display options every image gets.
 */
public class ImageLoaderConfig {
    final DisplayOptions defaultOptions;

    ImageLoaderConfig(DisplayOptions defaultOptions) {
        this.defaultOptions = defaultOptions;
    }

    public static class Builder {
        private DisplayOptions defaultOptions;

        /**
         * The context is not kept, and the builder starts with no options.
         */
        public Builder(Context context) {
        }

        /** The display options every image gets. */
        public Builder setDefaultOptions(DisplayOptions options) {
            defaultOptions = options;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(defaultOptions);
        }
    }
}
