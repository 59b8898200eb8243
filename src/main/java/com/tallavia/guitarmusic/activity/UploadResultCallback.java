/*
 * Handles the end of one attachment upload. A non-OK response shows the error and leaves the file
 * unfinished. Otherwise, including when the response info is null, it marks the file finished,
 * calls publishBlog once every attachment is finished, and deletes a temporary compressed copy.
 */
package com.tallavia.guitarmusic.activity;

import android.widget.Toast;

import com.garvorio.base.util.FileUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

public class UploadResultCallback implements UpCompletionHandler {
    private final VideoUploadTask task;

    public UploadResultCallback(VideoUploadTask task) {
        this.task = task;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info != null) {
            if (!info.isOK()) {
                Toast.makeText(task.activity, "上传失败：" + info.error, Toast.LENGTH_LONG).show();
                task.file.getHoverTv().setText("上传失败");
                return;
            }
        }
        task.file.setFinish(true);
        if (task.activity.allUploadsFinished()) {
            task.activity.publishBlog();
        }
        if (task.deleteSource) {
            FileUtils.delFile(task.path);
        }
    }
}
