// Stand-in for com.yancy.imageselector.ImageLoader of Yancy's ImageSelector (not on Maven Central):
// the app's way of showing a picture in the picker's grid.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
