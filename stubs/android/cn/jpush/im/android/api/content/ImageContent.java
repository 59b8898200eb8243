package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for JMessage's ImageContent (JPush IM SDK): an image message body. A received image is
 * on the stand-in's server until its thumbnail (longer side at most 200 px) or its original is
 * downloaded into the cache.
 */
public class ImageContent extends MessageContent {
    private static final int THUMBNAIL_SIDE = 200;
    private final File mediaFile;
    private String localThumbnailPath;

    public ImageContent(File image) throws FileNotFoundException {
        if (!image.isFile()) {
            throw new FileNotFoundException(image.getPath());
        }
        mediaFile = image;
    }

    public File getMediaFile() {
        return mediaFile;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    /**
     * The thumbnail is scaled from the local file instead of downloaded from the JMessage server,
     * and the message argument goes unused.
     */
    public void downloadThumbnailImage(Message message, DownloadCompletionCallback callback) {
        File thumbnail = new File(ImServer.cacheDir("thumbnails"), mediaFile.getName() + ".jpg");
        if (!thumbnail.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaFile.getPath(), options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > THUMBNAIL_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getPath(), options);
            if (bitmap == null) {
                complete(callback, ImServer.ERROR_NO_MEDIA, "not an image", null);
                return;
            }
            try (OutputStream out = new FileOutputStream(thumbnail)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                complete(callback, ImServer.ERROR_NO_MEDIA, e.toString(), null);
                return;
            }
        }
        localThumbnailPath = thumbnail.getPath();
        complete(callback, 0, "Success", thumbnail);
    }

    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        File origin = new File(ImServer.cacheDir("images"), mediaFile.getName());
        try {
            ImServer.copy(mediaFile, origin);
            complete(callback, 0, "Success", origin);
        } catch (IOException e) {
            complete(callback, ImServer.ERROR_NO_MEDIA, e.toString(), null);
        }
    }

    private static void complete(final DownloadCompletionCallback callback, final int code, final String desc,
                                 final File file) {
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(code, desc, file);
            }
        });
    }
}
