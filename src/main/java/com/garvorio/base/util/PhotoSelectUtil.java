/*
 * Opens the ImageSelector picker with a fixed blue title bar and white title text, drawing
 * thumbnails with Glide through the inner GlideLoader. selectPhotoCrop asks for one image cropped
 * to the given width and height. selectPhotos asks for up to 9 images or a single one. Both start
 * from an empty path list and the "/ImageSelector/Pictures" file path, then pass the built config
 * to ImageSelector.open with the calling activity.
 */
package com.garvorio.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.garvorio.base.R;

import com.bumptech.glide.Glide;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;

public class PhotoSelectUtil {
    public void selectPhotoCrop(Activity activity, int width, int height) {
        // GlideLoader is a non-static inner class, so it is created through this PhotoSelectUtil
        // instance and keeps a reference to it.
        ImageConfig.Builder builder = new ImageConfig.Builder(new GlideLoader());
        builder.steepToolBarColor(Color.parseColor("#508DFF"));
        builder.titleBgColor(Color.parseColor("#508DFF"));
        builder.titleSubmitTextColor(activity.getResources().getColor(R.color.white));
        builder.titleTextColor(activity.getResources().getColor(R.color.white));
        builder.singleSelect();
        // The same width and height values fill both pairs of crop arguments.
        builder.crop(width, height, width, height);
        builder.showCamera();
        builder.pathList(new ArrayList<String>());
        // 图片/视频/文件等的存放路径
        builder.filePath("/ImageSelector/Pictures");
        ImageSelector.open(activity, builder.build());
    }

    /**
     * The builder is set up as in selectPhotoCrop, except that singleSelect() is called only when showCamera
     * is false.
     */
    public void selectPhotos(Activity activity, boolean showCamera) {
        ImageConfig.Builder builder = new ImageConfig.Builder(new GlideLoader());
        builder.steepToolBarColor(Color.parseColor("#508DFF"));
        builder.titleBgColor(Color.parseColor("#508DFF"));
        builder.titleSubmitTextColor(activity.getResources().getColor(R.color.white));
        builder.titleTextColor(activity.getResources().getColor(R.color.white));
        builder.mutiSelect();
        builder.mutiSelectMaxSize(9);
        // The camera entry is enabled whatever the showCamera argument is; that flag only chooses
        // between multi and single selection.
        builder.showCamera();
        builder.pathList(new ArrayList<String>());
        builder.filePath("/ImageSelector/Pictures");
        if(!showCamera){
            builder.singleSelect();
        }
        ImageSelector.open(activity, builder.build());
    }

// 实现imageLoader接口

    public class GlideLoader implements ImageLoader {

        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            // Glide shows imageselector_photo until the image at path loads, then center-crops it
            // to fill imageView.
            Glide.with(context).load(path).placeholder(R.drawable.imageselector_photo).centerCrop().into(imageView);
        }
    }
}
