/*
 * Each listener follows a single task, chosen by the key it returns, and gets one call for each
 * state change.
 */
package com.garvorio.base.download;

/**
 * Told by DownloadHelper how the task whose id equals getKey() goes: not downloaded (onNormal),
 * queued, percent done, finished or failed.
 */
public interface DownloadListener {
    String getKey();

    void onNormal();

    void onWait();

    void onProgress(int percent);

    void onFinish();

    void onError();
}
