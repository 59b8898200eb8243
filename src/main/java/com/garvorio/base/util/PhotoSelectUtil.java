package com.garvorio.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.garvorio.base.R;

import d.b.a.i;
import d.p.a.a_2;
import d.p.a.b_2;
import d.p.a.c_2;
import d.p.a.g_2;

import java.util.ArrayList;

public class PhotoSelectUtil {
    public void selectPhotoCrop(Activity activity, int width, int height) {
        a_2.b_2 builder = new a_2.b_2(new GlideLoader());
        builder.B(Color.parseColor("#508DFF"));
        builder.C(Color.parseColor("#508DFF"));
        builder.D(activity.getResources().getColor(R.color.white));
        builder.E(activity.getResources().getColor(R.color.white));
        builder.A();
        // width and height are passed twice, in the same order.
        builder.u(width, height, width, height);
        builder.z();
        builder.y(new ArrayList<String>());
        // 图片/视频/文件等的存放路径
        builder.v("/ImageSelector/Pictures");
        c_2.b(activity, builder.t());
    }

    /**
     * The builder is set up as in selectPhotoCrop, except that A() is called only when showCamera
     * is false.
     */
    public void selectPhotos(Activity activity, boolean showCamera) {
        a_2.b_2 builder = new a_2.b_2(new GlideLoader());
        builder.B(Color.parseColor("#508DFF"));
        builder.C(Color.parseColor("#508DFF"));
        builder.D(activity.getResources().getColor(R.color.white));
        builder.E(activity.getResources().getColor(R.color.white));
        builder.w();
        builder.x(9);
        builder.z();
        builder.y(new ArrayList<String>());
        builder.v("/ImageSelector/Pictures");
        if(!showCamera){
            builder.A();
        }
        c_2.b(activity, builder.t());
    }

// 实现imageLoader接口

    public class GlideLoader implements b_2 {

        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            ((i) ((i) d.b.a.c_2.t(context).i(path).T(g_2.imageselector_photo)).e()).s0(imageView);
        }
    }
}
