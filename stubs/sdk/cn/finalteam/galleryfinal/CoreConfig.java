// Stand-in for GalleryFinal's core configuration (see GalleryFinal): a plain holder.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private final ImageLoader mImageLoader;

    private CoreConfig(Builder builder) {
        mImageLoader = builder.mImageLoader;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static class Builder {
        private final ImageLoader mImageLoader;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            mImageLoader = imageLoader;
        }

        /**
         * Ignores its argument, where GalleryFinal's own builder keeps the function config.
         */
        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
