/*
 * Fixes the app's storage root once and persists it through SharePreferrencUtils. It publishes the
 * root and three subfolder paths in static fields that stay null until initSdPath has run.
 */
package com.garvorio.base.util;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders, set by initSdPath: sdPath (the root) and under it tmpDir,
 * imageTmpDir and downloadDir.
 */
public class SdcardUtil {
    public static String sdPath;
    public static String tmpDir;
    public static String imageTmpDir;
    public static String downloadDir;

    /**
     * The root is the one saved by an earlier run, so files stay where they were. Otherwise it is
     * "<appName>" in the app's folder on external storage when useSdcard is set and storage is mounted, else the app's
     * own files folder; it is then saved. The folders are created.
     */
    public static void initSdPath(Context context, String appName, boolean useSdcard) {
        SharePreferrencUtils preferences = SharePreferrencUtils.getInstance(context);
        // A saved root wins even if useSdcard or the storage state has changed since it was saved.
        String root = preferences.getSdPath();
        if (root == null) {
            if (useSdcard && CommonUtil.hasSDCard()) {
                // getExternalFilesDir(null) is the app's own folder on external storage.
                root = new File(context.getExternalFilesDir(null), appName).getAbsolutePath();
            } else {
                root = context.getFilesDir().getAbsolutePath();
            }
            preferences.saveSdPath(root);
        }
        sdPath = root;
        tmpDir = root + "/tmp";
        imageTmpDir = root + "/imageTmp";
        downloadDir = root + "/download";
        // Only the three subfolders are made; making them also creates the root.
        FileUtils.mkdirIfnotExists(tmpDir);
        FileUtils.mkdirIfnotExists(imageTmpDir);
        FileUtils.mkdirIfnotExists(downloadDir);
    }
}
