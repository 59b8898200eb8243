/*
 * Shrinks a video by filling a caller-supplied ffmpeg command template and running it through
 * RxFFmpegInvoke, and also reads a video's width or height. compressVideoLow reads size and
 * rotation with MediaMetadataRetriever. It scales so that a longer edge above 800 becomes 640,
 * swaps width and height depending on API level and rotation, then substitutes the placeholders.
 * It reports start, progress, success and failure through CompressListener. Every retriever is
 * released through release.
 */
package com.garvorio.base.util;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class VideoCompressUtil {
    public static final String WAY_HARD = "hard";
    public static final String WAY_FFMPEG = "ffmpeg";

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * 压缩为低质量视频
     *
     * @param cmd       命令模板
     * @param videoPath 文件地址
     * @param desPath   输出地址
     * @param listener  回调
     */
    public static void compressVideoLow(String cmd, final String videoPath, String desPath, final CompressListener listener) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String w1;
        String h1;
        String orientation;
        try {
            mmr.setDataSource(videoPath);
            w1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            h1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            orientation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Long duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));//时长(毫秒)
        } finally {
            release(mmr);
        }
        // Integer.valueOf throws NumberFormatException when a metadata value is missing, and it
        // propagates before the listener is called.
        int rotation = Integer.valueOf(orientation);
        int winWidth = Integer.valueOf(w1);
        int winHeight = Integer.valueOf(h1);
        int longerEdge = winWidth > winHeight ? winWidth : winHeight;
        float ratio = 1.0f;
        //前提是较长边高于800
        if (longerEdge > 800) {
            // Example: 1920x1080 gives ratio 1920/640 = 3.0 and a result of 640x360; a 720x480
            // video keeps ratio 1.0 and its own size.
            ratio = (float) longerEdge * 1.0f / 640;
        }
        //计算出最终裁剪宽高
        int resultWidth = (int) (winWidth / ratio);
        int resultHeight = (int) (winHeight / ratio);
        //API 18 以下竖屏视频交换宽高
        if (((Build.VERSION.SDK_INT < 18) && (resultHeight > resultWidth) && resultWidth != winWidth && resultHeight != winHeight)) {
            int temp = resultHeight;
            resultHeight = resultWidth;
            resultWidth = temp;
        }
        //旋转角度为90或270时交换宽高
        else if (Build.VERSION.SDK_INT > 20) {
            if (rotation == 90) {
                int temp = resultHeight;
                resultHeight = resultWidth;
                resultWidth = temp;

            } else if (rotation == 270) {
                int temp = resultHeight;
                resultHeight = resultWidth;
                resultWidth = temp;
            }
        }
        Log.e("peace", "cmdText>>>>>>>>>>>>" + cmd);
        // Splitting happens before substitution, so a path that contains spaces still stays one
        // argument; two spaces in the template produce an empty argument.
        String[] commands = cmd.split(" ");

        for (int i = 0; i < commands.length; i++) {
            commands[i] = commands[i].replace("{{srcPath}}", videoPath)
                    .replace("{{resultWidth}}", resultWidth + "")
                    .replace("{{resultHeight}}", resultHeight + "")
                    .replace("{{destPath}}", desPath);
        }

        Log.e("peace", "commands>>>>>>>>>>>>" + commands);

        // onStart runs on the caller's thread before the command is subscribed.
        listener.onStart();
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // The int progress is passed as the float percent.
                        listener.onProgress(progress);
                    }

                    // A cancel calls nothing on the listener, so it gets neither onSuccess nor
                    // onFail.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String message) {
                        listener.onFail();
                    }
                });
    }

    /**
     * Returns the stored width without applying rotation; a missing value throws
     * NumberFormatException after the retriever is released.
     */
    public static int getVideoWidth(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } finally {
            release(mmr);
        }
    }

    public static int getVideoHeight(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            release(mmr);
        }
    }

    /**
     * release() is declared to throw IOException, which is printed and swallowed here. It
     * therefore never replaces the result or exception of the calling try block.
     */
    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
