// Stand-in for com.yancy.imageselector.ImageSelector of Yancy's ImageSelector (not on Maven Central):
// opens the picker; the paths come back to the caller's onActivityResult with request code 1002 and
// the ArrayList<String> extra ImageSelectorActivity.EXTRA_RESULT ("select_result").
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {
    public static final int IMAGE_REQUEST_CODE = 1002;

    /** The open picker's settings (the loader holds the caller, so they are not put in the Intent). */
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig config) {
        ImageSelector.config = config;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), IMAGE_REQUEST_CODE);
    }
}
