package com.tallavia.guitarmusic.activity;

import d.m.a.a.c_2;
import d.m.a.a.f_2;

public class ImageCompressCallback implements c_2 {
    private final ImageCompressTask task;
    private final String compressedPath;

    public ImageCompressCallback(ImageCompressTask task, String compressedPath) {
        this.task = task;
        this.compressedPath = compressedPath;
    }

    @Override
    public void a(f_2 options) {
        // Uploads the compressed copy and passes true so that copy is deleted after a successful
        // upload.
        task.activity.uploadFile(task.file, compressedPath, true);
    }

    @Override
    public void b(f_2 options) {
        // Falls back to the original path, which is never deleted.
        task.activity.uploadFile(task.file, task.file.getPath(), false);
    }
}
