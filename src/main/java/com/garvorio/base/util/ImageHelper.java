/*
 * Configures the Universal Image Loader singleton once and routes image requests to it. The
 * constructor picks a disk cache folder, builds an ImageLoaderConfiguration and initialises the
 * global ImageLoader, while getInstance hands out one shared ImageHelper. The disPlayQiniu methods
 * turn a stored file name into a full URL by prefixing ConstantManager's Qiniu base URL and
 * appending a processing query or style. Names already starting with "http" pass through
 * unchanged. Most calls end in displayNetImage, displayLocalImage or a displayNetImageCompletly
 * variant, which choose cache and decoding options before calling the loader.
 */
package com.garvorio.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.io.File;

public class ImageHelper {
    public ImageLoader loader = null;
    /**
     * Created once by getInstance; the context passed on later calls is ignored.
     */
    public static ImageHelper instance = null;
    public Context context;
    public static ImageHelper getInstance(Context context){
        if(instance == null){
            instance = new ImageHelper(context);
        }
        return instance;
    }

    public ImageHelper(Context context) {
        this.context = context;
        // 图片缓存目录
        String filePath = "";
        // The cache folder is SdcardUtil.sdPath when that is set. Otherwise it is external storage
        // when CommonUtil reports an SD card, or else the app cache directory, each with
        // "/imageLoader" appended.
        if(TextUtils.isEmpty(SdcardUtil.sdPath)){
            if(CommonUtil.hasSDCard()){
                filePath = Environment.getExternalStorageDirectory().toString() + "/imageLoader";
            }else{
                filePath = context.getCacheDir().getAbsolutePath() + "/imageLoader";
            }
        }else{
            filePath = SdcardUtil.sdPath + "/imageLoader";
        }

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(3);
        builder.threadPriority(4);
        builder.tasksProcessingOrder(QueueProcessingType.FIFO);

        // Keeps one decoded size per image URL in memory instead of one per target view size.
        builder.denyCacheImageMultipleSizesInMemory();

        builder.memoryCache(new LruMemoryCache(4 * 1024 * 1024));
        builder.memoryCacheSize(10 * 1024 * 1024);
        builder.memoryCacheSizePercentage(13);
        builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(filePath)));
        builder.diskCacheSize(2000 * 1024 * 1024);
        builder.diskCacheFileCount(100000);
        // File names in the disk cache come from each URL's hash code.
        builder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator());
        builder.imageDownloader(new BaseImageDownloader(context));
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        builder.writeDebugLogs();

        ImageLoaderConfiguration configuration = builder.build();


        // ImageLoader is a process-wide singleton, so this configuration applies to every user of
        // ImageLoader.getInstance, not only to this helper.
        loader = ImageLoader.getInstance();
        loader.init(configuration);
        
    }

    public void disPlayQiniuVidoImage(String fileName, ImageView imageView,int width, int height){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        // The query asks the storage service for a PNG frame of the video sized width by height:
        // "v.mp4" at 320 by 180 becomes base+"v.mp4?vframe/png/offset/1/w/320/h/180". Unlike the
        // image helpers, the prefix is added even to full http URLs.
        displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+"?vframe/png/offset/1/w/"+ width +"/h/"+ height, imageView) ;
    }
    public void disPlayQiniuVidoImage(String fileName, ImageView imageView){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+"?vframe/png/offset/1", imageView) ;
    }

    public void disPlayQiniuImage(String fileName, ImageView imageView){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        // Names starting with "http" are already full URLs and are shown unchanged. Anything else
        // is treated as a key under the Qiniu base URL.
        if(fileName.startsWith("http")||fileName.startsWith("https")){
            displayNetImage(fileName, imageView);
        }else{
            displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName, imageView);
        }

    }
    public void disPlayQiniuImage(String fileName, ImageView imageView, int width, int height){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        if(fileName.startsWith("http")||fileName.startsWith("https")){
            displayNetImage(fileName, imageView);
        }else{
            // For example, "p/1.jpg" at 200 by 100 becomes
            // base+"p/1.jpg?imageView2/1/w/200/h/100/format/jpg/q/70", which asks the service for
            // a resized JPEG at quality 70.
            displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+"?imageView2/1/w/"+ width +"/h/"+ height+"/format/jpg/q/70", imageView);
        }

    }
    public void disPlayQiniuImage(String fileName, ImageView imageView, int width, int height,int q){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        if(fileName.startsWith("http")||fileName.startsWith("https")){
            displayNetImage(fileName, imageView);
        }else{
            // Same as the previous overload, but the caller supplies the JPEG quality q.
            displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+"?imageView2/1/w/"+ width +"/h/"+ height+"/format/jpg/q/"+ q, imageView);
        }

    }
    public void disPlayQiniuImageFitView(String fileName, ImageView imageView){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        if(fileName.startsWith("http")||fileName.startsWith("https")){
            displayNetImage(fileName, imageView);
        }else{

            // The view size is read at call time. Before the view has been laid out, both values
            // are 0 and go into the URL as such.
            displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+
                    "?imageView2/1/w/"+ imageView.getWidth() +"/h/"+ imageView.getHeight()+"/format/jpg/q/60", imageView);
        }

    }

    public void disPlayQiniuImageWithImageStyle(String fileName, ImageView imageView, String imgStyle) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        if(fileName.startsWith("http")||fileName.startsWith("https")){
            displayNetImage(fileName, imageView);
        }else{

            // Named styles are joined with "-": "a.jpg" with style "thumb" becomes
            // base+"a.jpg-thumb".
            displayNetImage(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+"-"+imgStyle, imageView);
        }
    }
    public void disPlayQiniuImageWithImageStyleCompletly(String fileName, ImageView imageView, String imgStyle){
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        if(fileName.startsWith("http")||fileName.startsWith("https")){
            // Goes through displayNetImageCompletly, so the image is decoded at full size and kept
            // out of the memory cache.
            displayNetImageCompletly(fileName, imageView,null);
        }else{
            displayNetImageCompletly(ConstantManager.getInstance().getQiniuFileBaseUrl()+fileName+"-"+imgStyle, imageView,null);
        }
    }

    public void displayLocalImage(String path, ImageView imageview) {
        if(TextUtils.isEmpty(path)){
            return;
        }
        path = "file://"+path;
        loader.displayImage(path, imageview);
    }

    public void displayImage(String imgUrl, ImageView imageview){
        if(TextUtils.isEmpty(imgUrl)){
            return;
        }
        // Only http URLs are shown. Any other string is ignored and the view keeps what it had.
        if(imgUrl.startsWith("http")||imgUrl.startsWith("https")){
            displayNetImage(imgUrl, imageview);
        }
    }

    public void displayLocalImageCompletly(String path, ImageView imageView,
                                              ImageLoadingListener listener) {
        if(TextUtils.isEmpty(path)){
            return;
        }
        // inSampleSize 1 together with ImageScaleType.NONE decodes the file at full resolution.
        // RGB_565 uses 2 bytes per pixel instead of 4, and turning off the memory cache keeps
        // these large bitmaps out of the shared LRU cache.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(options);
        DisplayImageOptions options2 = builder.build();
        loader.displayImage("file://"+path, imageView, options2, listener);
    }
    @SuppressLint("NewApi")
    public void displayNetImage(String path, ImageView imageView) {

        if(path == null){
            return;
        }

        // A bare file name is handed to disPlayQiniuImage, which prefixes the base URL and calls
        // back here. This relies on the configured base URL starting with "http" so that the
        // second pass reaches the loader.
        if(!(path.startsWith("http")||path.startsWith("https"))) {
            disPlayQiniuImage(path, imageView);
            return;
        }

        // Regular images are cached both in memory and on disk and decoded as RGB_565.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options2 = builder.build();
        loader.displayImage(path, imageView, options2);

    }



    public void displayNetImageCompletly(String path, ImageView imageView,
                                         ImageLoadingListener listener,
                                         ImageLoadingProgressListener progressListener) {
        if(path == null){
            return;
        }
        // A leading "/" marks a local file path. It goes to displayLocalImage with default
        // options, and neither listener is used for it.
        if(path.startsWith("/")){
            displayLocalImage(path,imageView);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(options);
        DisplayImageOptions options2 = builder.build();
        loader.displayImage(path, imageView, options2,listener,progressListener);
    }

    /**
     * The two resource ids are shown when loading fails and when the URI is empty. Paths starting
     * with "/" go to displayLocalImageCompletly, which does not use them.
     */
    public void displayNetImageCompletly(String path, ImageView imageView,int failImageRes,int emptyUriImageRes,
                                         ImageLoadingListener listener) {

        if(path == null){
            return;
        }
        if(path.startsWith("/")){
            displayLocalImageCompletly(path,imageView,listener);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(failImageRes)
                .showImageForEmptyUri(emptyUriImageRes)
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(options);
        DisplayImageOptions options2 = builder.build();
        loader.displayImage(path, imageView, options2,listener);
    }

    /**
     * Uses the same full-size, disk-only loading as the overload above, but without placeholder
     * images.
     */
    public void displayNetImageCompletly(String path, ImageView imageView,
                                         ImageLoadingListener listener) {

        if(path == null){
            return;
        }
        if(path.startsWith("/")){
            displayLocalImageCompletly(path,imageView,listener);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(options);
        DisplayImageOptions options2 = builder.build();
        loader.displayImage(path, imageView, options2,listener);
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
