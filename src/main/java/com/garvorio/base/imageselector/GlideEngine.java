/*
 * Adapts Glide to the picture selector's ImageEngine interface, so the selector's grids, folder
 * covers, previews and GIFs load through Glide. A single shared instance comes from
 * createGlideEngine. The preview loaders decode to a Bitmap and use its width and height to choose
 * between a plain ImageView and a SubsamplingScaleImageView. Exactly one of those two views is
 * made visible, and the callback variant also reports when loading starts and ends.
 */
package com.garvorio.base.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.garvorio.base.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;

public class GlideEngine implements com.luck.picture.lib.engine.ImageEngine {
    /**
     * Set by createGlideEngine; it stays null until that method is first called.
     */
    public static GlideEngine instance;

    /**
     * The second null check inside the class lock keeps two threads that both saw null from each
     * creating an instance.
     */
    public static GlideEngine createGlideEngine() {
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     *
     * @param context   Any Context
     * @param path      图片
     * @param imageView 布局View
     */
    @Override
    public void loadImage(Context context, String path, ImageView imageView) {
        // Glide chooses the decoder from the source and sizes the request to the view.
        Glide.with(context)
                .load(path)
                .into(imageView);
    }

    /**
     * 加载图片，长图交给 {@link SubsamplingScaleImageView} 显示
     *
     * @param context   Any Context
     * @param path      图片路径、Uri 地址
     * @param imageView 常用布局显示View
     * @param longImage 长图查看显示View
     * @param callback  加载图片回调
     */
    @Override
    public void loadImage(Context context, String path,
                          ImageView imageView, SubsamplingScaleImageView longImage,
                          OnImageCompleteCallback callback) {
        // asBitmap makes the result a Bitmap whatever the source is, so its dimensions are
        // available for the long-image check in setResource.
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The super call shows the error drawable, if any, in imageView before the
                        // loading indicator is hidden.
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // The super call puts the placeholder into imageView first.
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onShowLoading();
                        }
                    }

                    // onLoadFailed calls the same onHideLoading(), so the caller gets it on either outcome
                    // after onShowLoading() at start.
                    @Override
                    public void setResource(Bitmap resource) {
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                        // A null resource leaves both views' visibility and content as they were.
                        if (null != resource) {
                            // MediaUtils.isLongImg decides from the width and height. Exactly one of longImage
                            // and imageView is left visible.
                            boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                            longImage.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                            if (eqLongImage) {
                                // 加载长图
                                longImage.setQuickScaleEnabled(true);
                                longImage.setZoomEnabled(true);
                                longImage.setPanEnabled(true);
                                // The longImage view gets quick-scale, zoom and pan enabled and a
                                // 100 ms double-tap zoom, and the bitmap is handed over as a
                                // cached source.
                                longImage.setDoubleTapZoomDuration(100);
                                longImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                longImage.setDoubleTapZoomDpi(2);
                                longImage.setImage(com.luck.picture.lib.widget.longimage.ImageSource.cachedBitmap(resource),
                                        new com.luck.picture.lib.widget.longimage.ImageViewState(0.0F, new PointF(0.0F, 0.0F), 0));
                            } else {
                                // 普通图片加载
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }
                });

    }

    /**
     * 加载图片，长图交给 {@link SubsamplingScaleImageView} 显示
     *
     * @param context   Any Context
     * @param path      图片路径、Uri地址
     * @param imageView 常用布局显示 View
     * @param longImage 长图查看显示 View
     */
    public void loadImage(Context context, String path, ImageView imageView, SubsamplingScaleImageView longImage) {
        // The same long-image decision as the callback variant, but with no loading notifications,
        // so a failure only shows Glide's error drawable.
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // Without this check, a cleared request would reach getWidth on null.
                        if (null != resource) {
                            boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                            longImage.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                            if (eqLongImage) {
                                // 加载长图
                                longImage.setQuickScaleEnabled(true);
                                longImage.setZoomEnabled(true);
                                longImage.setPanEnabled(true);
                                longImage.setDoubleTapZoomDuration(100);
                                longImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                longImage.setDoubleTapZoomDpi(2);
                                longImage.setImage(com.luck.picture.lib.widget.longimage.ImageSource.cachedBitmap(resource),
                                        new com.luck.picture.lib.widget.longimage.ImageViewState(0.0F, new PointF(0.0F, 0.0F), 0));
                            } else {
                                // 普通图片加载
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }
                });
    }

    /**
     * 加载相册目录
     *
     * @param context   Any Context
     * @param url       图片路径
     * @param imageView 布局控制器
     */
    @Override
    public void loadFolderImage(Context context, String url, final ImageView imageView) {
        // override sets the target to 180 by 180 and sizeMultiplier halves it, so the cover is
        // decoded at about 90 by 90 pixels and then center-cropped.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // Sets the bitmap directly; when Glide clears the target with null, this
                        // empties the view.
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 加载图片列表图片
     *
     * @param context   Any Context
     * @param url       图片路径
     * @param imageView 布局控制器
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid thumbnails load at 200 by 200 with a center crop, and the placeholder shows until
        // the image arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }

    /**
     * asGif decodes the source as an animated GIF; a source that is not a GIF makes the load fail
     * instead of showing a still image.
     */
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }
}
