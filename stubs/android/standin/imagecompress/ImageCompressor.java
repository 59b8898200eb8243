// Stand-in for the compressor of the image compression library that ImageCompressTask uses (seen
// only under scrambled names; not identified on Maven Central). Constructing it does the work on
// the calling thread: the picture is decoded, scaled so its longer edge is at most maxSize pixels,
// written as JPEG at the given quality to the output path, and the callback is told the outcome.
package standin.imagecompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    public ImageCompressor(Context context, CompressOptions options, CompressCallback callback) {
        if (compress(options)) {
            callback.onCompressed(options);
        } else {
            callback.onFailed(options);
        }
    }

    private static boolean compress(CompressOptions options) {
        String source = options.fileConfig.sourcePath;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (decode.inSampleSize * 2) >= options.maxSize) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source, decode);
        if (bitmap == null) {
            return false;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > options.maxSize) {
            float scale = (float) options.maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try (FileOutputStream out = new FileOutputStream(options.fileConfig.outputPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
