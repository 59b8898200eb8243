/*
 * Writes upload progress into the attachment's hover label, scaling the fraction to a percent and
 * truncating it: 0.375 shows as 37%.
 */
package com.tallavia.guitarmusic.activity;

import com.qiniu.android.storage.UpProgressHandler;

public class UploadProgressCallback implements UpProgressHandler {
    private final VideoUploadTask task;

    public UploadProgressCallback(VideoUploadTask task) {
        this.task = task;
    }

    @Override
    public void progress(String key, double percent) {
        task.file.getHoverTv().setText("上传:" + (int) (percent * 100) + "%");
    }
}
