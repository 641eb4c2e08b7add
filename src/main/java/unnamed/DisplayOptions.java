/*
 * Holds fixed image display settings that are built step by step through Builder. build copies the
 * builder's current values, so changing the builder later does not affect options already built.
 */
package unnamed;

/**
 * How the older screens' ImageLoader shows an image: whether it is kept in memory and on disk,
 * whether it fades in, the picture shown while it loads and the one shown when there is none
 * or it cannot be had (0: none).
 */
public class DisplayOptions {
    /**
     * Package-private and final: readable within this package, and fixed once built.
     */
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean fadeIn;
    final int loadingImage;
    final int failImage;

    private DisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        fadeIn = builder.fadeIn;
        loadingImage = builder.loadingImage;
        failImage = builder.failImage;
    }

    public static class Builder {
        /**
         * Unset fields keep Java defaults: no caching, no fade, and 0 for both pictures, which
         * means none.
         */
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean fadeIn;
        private int loadingImage;
        private int failImage;

        public Builder setCacheInMemory(boolean on) {
            cacheInMemory = on;
            return this;
        }

        public Builder setCacheOnDisk(boolean on) {
            cacheOnDisk = on;
            return this;
        }

        /**
         * Each call makes a new DisplayOptions, so one builder can yield several.
         */
        public DisplayOptions build() {
            return new DisplayOptions(this);
        }

        /** Whether a loaded image fades in. */
        public Builder setFadeIn(boolean on) {
            fadeIn = on;
            return this;
        }

        /** The picture shown while an image loads. */
        public Builder setLoadingImage(int resId) {
            loadingImage = resId;
            return this;
        }

        /** The picture shown when there is no image or it cannot be had. */
        public Builder setFailImage(int resId) {
            failImage = resId;
            return this;
        }
    }
}
