/*
 * Reads the video's bitrate metadata and compares it with MAX_BITRATE. When the bitrate can't be
 * read, it compares the file size with MAX_LENGTH instead.
 */
package com.garvorio.base.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Decides whether a video is worth compressing before upload.
 */
public class VideoUtil {

    /**
     * Videos above this bitrate (bits per second) are compressed.
     */
    public static final long MAX_BITRATE = 1000 * 1000;

    /**
     * Used when the bitrate cannot be read: larger files are compressed.
     */
    public static final long MAX_LENGTH = 10 * 1024 * 1024;

    public static boolean shouldVideoCompress(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                // Example: a bitrate of "2500000" is above 1000000, so the video is compressed.
                return Long.parseLong(bitrate) > MAX_BITRATE;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing file has length 0 and so is never compressed.
        return new File(path).length() > MAX_LENGTH;
    }
}
