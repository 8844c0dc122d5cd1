// Stand-in for the imgsel image selector's ImgSelConfig: what ImgSelActivity shows and returns.
package com.yuyh.library.imgsel;

import android.content.Context;

public class ImgSelConfig {
    final ImageLoader loader;
    boolean multiSelect;
    int btnBgColor;
    int btnTextColor;
    int statusBarColor;
    int backResId;
    String title;
    int titleColor;
    int titleBgColor;
    int aspectX;
    int aspectY;
    int outputX;
    int outputY;
    boolean needCrop;
    int maxNum = 9;
    String allImagesText;

    private ImgSelConfig(ImageLoader loader) {
        this.loader = loader;
    }

    public static class Builder {
        private final ImgSelConfig config;

        public Builder(Context context, ImageLoader loader) {
            config = new ImgSelConfig(loader);
        }

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        /**
         * This setting is ignored here. In the library, it keeps the earlier picks checked when
         * the picker opens again.
         */
        public Builder rememberSelected(boolean rememberSelected) {
            return this;
        }

        public Builder btnBgColor(int color) {
            config.btnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            config.btnTextColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder backResId(int resId) {
            config.backResId = resId;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        /**
         * This setting is ignored here. In the library, it adds a camera cell to the picture grid,
         * and the grid in this stub has none.
         */
        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public Builder allImagesText(String text) {
            config.allImagesText = text;
            return this;
        }

        public ImgSelConfig build() {
            return config;
        }
    }
}
