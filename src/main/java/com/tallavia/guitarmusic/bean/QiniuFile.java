/*
 * Tracks one upload: the local path (replaceable through setPath), its type, the views that show
 * its progress, and a finish flag that callers set and read. The key is fixed in the constructor,
 * so a later setPath keeps the old key and its extension.
 */
package com.tallavia.guitarmusic.bean;

import android.view.View;
import android.widget.TextView;

import java.util.UUID;

/**
 * One file to upload to Qiniu, with the views that show it: the hover text for the upload
 * progress and the item layout (may be null); the image view that callers pass is not kept. The
 * Qiniu key is made once per file: a random name with the extension of the original path.
 */
public class QiniuFile {
    private String path;
    private final int fileType; // 1 image, 2 video, 3 audio, 4 GTP
    private final TextView hoverTv;
    private final View layout;
    private final String qiniuFileName;
    private boolean finish;

    public QiniuFile(String path, int fileType, View image, TextView hoverTv, View layout) {
        this.path = path;
        this.fileType = fileType;
        this.hoverTv = hoverTv;
        this.layout = layout;
        // No dot, or a null path, gives -1; for a null path, dot < 0 is true first, so
        // path.lastIndexOf('/') is never called.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so there is no extension:
        // "/sd/a.b/c" gives "", while "/sd/song.MP3" gives ".mp3".
        String ext = dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot).toLowerCase();
        // The 36-character UUID string minus its 4 dashes leaves 32 hex digits, followed by the
        // extension.
        this.qiniuFileName = UUID.randomUUID().toString().replace("-", "") + ext;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileType() {
        return fileType;
    }

    public TextView getHoverTv() {
        return hoverTv;
    }

    public View getLayout() {
        return layout;
    }

    public String getQiniuFileName() {
        return qiniuFileName;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
