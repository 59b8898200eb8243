/*
 * Routes the result of one image compression into an upload of the same QiniuFile. On success it
 * uploads the compressed copy and marks it for deletion after the upload. On failure it falls back
 * to the original path, which is kept.
 */
package com.tallavia.guitarmusic.activity;

import standin.imagecompress.CompressCallback;
import standin.imagecompress.CompressOptions;

public class ImageCompressCallback implements CompressCallback {
    private final ImageCompressTask task;
    private final String compressedPath;

    public ImageCompressCallback(ImageCompressTask task, String compressedPath) {
        this.task = task;
        this.compressedPath = compressedPath;
    }

    @Override
    public void onCompressed(CompressOptions options) {
        task.activity.uploadFile(task.file, compressedPath, true);
    }

    @Override
    public void onFailed(CompressOptions options) {
        task.activity.uploadFile(task.file, task.file.getPath(), false);
    }
}
