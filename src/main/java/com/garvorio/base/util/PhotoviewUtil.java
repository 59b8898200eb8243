/*
 * Packs the image list, the start index and a fixed songName into an Intent and starts
 * ViewPagerActivity from the given activity.
 */
package com.garvorio.base.util;

import android.app.Activity;
import android.content.Intent;

import com.garvorio.base.photobrowser.demo.ViewPagerActivity;

import java.util.ArrayList;

/**
 * Opens the full-screen photo viewer.
 */
public class PhotoviewUtil {

    /**
     * Shows urls starting at index. The viewer keeps its downloads in a folder named by
     * "songName"; images opened from here have no song, so they go to the "__" folder.
     */
    public static void startImageBrower(Activity activity, int index, ArrayList<String> urls) {
        Intent intent = new Intent(activity, ViewPagerActivity.class);
        // The list travels as a string ArrayList extra, which is why the parameter is an ArrayList
        // and not a List.
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        intent.putExtra("songName", "__");
        activity.startActivity(intent);
    }
}
