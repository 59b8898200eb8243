// Stand-in for com.yancy.imageselector.ImageConfig of Yancy's ImageSelector (not on Maven Central):
// the picker's settings, made with ImageConfig.Builder.
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {
    final ImageLoader loader;
    int steepToolBarColor;
    int titleBgColor;
    int titleSubmitTextColor;
    int titleTextColor;
    boolean mutiSelect = true;
    int maxSize = 9;
    boolean crop;
    int aspectX = 1;
    int aspectY = 1;
    int outputX = 500;
    int outputY = 500;
    boolean showCamera;
    ArrayList<String> pathList = new ArrayList<>();
    String filePath = "/temp/pictures";

    private ImageConfig(ImageLoader loader) {
        this.loader = loader;
    }

    public static class Builder {
        private final ImageConfig config;

        public Builder(ImageLoader loader) {
            config = new ImageConfig(loader);
        }

        public Builder steepToolBarColor(int color) {
            config.steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            config.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            config.mutiSelect = false;
            return this;
        }

        public Builder mutiSelect() {
            config.mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /** Crops a single pick to aspectX:aspectY and scales it to outputX x outputY pixels. */
        public Builder crop(int aspectX, int aspectY, int outputX, int outputY) {
            config.crop = true;
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder showCamera() {
            config.showCamera = true;
            return this;
        }

        /** Paths shown as already selected. */
        public Builder pathList(ArrayList<String> pathList) {
            config.pathList = pathList;
            return this;
        }

        /** Folder under external storage for camera shots and crops, e.g. "/ImageSelector/Pictures". */
        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        /**
         * This stub returns the builder's own config object, so builder calls made after build()
         * still change it. The ImageSelector library builds a new config from the builder instead.
         */
        public ImageConfig build() {
            return config;
        }
    }
}
