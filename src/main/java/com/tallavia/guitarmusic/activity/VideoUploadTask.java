/*
 * Uploads one attachment of any type (image, video, audio or GTP) through QiniuUploadHelper. The
 * key is the file's upload name, the same name publishBlog later sends. Progress and completion go
 * to the two callbacks, which read these fields back.
 */
package com.tallavia.guitarmusic.activity;

import com.tallavia.guitarmusic.bean.QiniuFile;

import app.guitar.common.upload.QiniuUploadHelper;

public class VideoUploadTask implements Runnable {
    final BlogEditActivity activity;
    final String path;
    final QiniuFile file;
    final boolean deleteSource;

    public VideoUploadTask(BlogEditActivity activity, String path, QiniuFile file, boolean deleteSource) {
        this.activity = activity;
        this.path = path;
        this.file = file;
        this.deleteSource = deleteSource;
    }

    @Override
    public void run() {
        QiniuUploadHelper.getInstance(activity).upload(path, file.getQiniuFileName(), new UploadResultCallback(this), new UploadProgressCallback(this));
    }
}
