/*
 * Downloads an image over plain HttpURLConnection and blurs it in software for the personal page's
 * cover. blur runs two passes of the same one-axis box filter, first along rows and then along
 * columns, each pass writing into the other's buffer.
 */
package app.guitar.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap download and blur for the blurred cover of the personal page.
 */
public class BitmapUtil {

    /**
     * Downloads and decodes an image; null when it cannot be fetched or decoded.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 20 s to read, so a stalled download ends with null instead of
            // hanging its thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status other than 200 gives null before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on every path, including the early return for a non-200
            // status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Box blur of the given radius (in pixels), one horizontal and one vertical pass, into a new
     * bitmap.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Horizontal pass: len is the width, step 1 moves along a row, and lineStep w jumps to the
        // next row.
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        // Vertical pass with the axes swapped: len is the height, step w moves down a column, and
        // lineStep 1 moves to the next column, so pixels ends up blurred both ways.
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours along one axis: lines of len pixels, step apart
     * inside a line, lineStep apart between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels actually summed.
                // For example, with r = 2 at i = 0 it averages k = 0..2 with n = 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha from sign-extending when it is above 127.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
