/*
 * Static helpers that read package and device facts, convert between dp and pixels, and push a
 * toolbar below a translucent status bar. Others hash text, read assets, and copy images into a
 * Pictures folder named after the app. The two album savers share albumFile for the target file.
 * They broadcast the media-scanner intent only after the write succeeds, so the gallery never
 * hears of a failed file. Nothing keeps state; every method works from the Context or Activity it
 * is given.
 */
package com.garvorio.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Small device/app helpers: version code, channel, device brand/model, OS version, manifest meta-data.
 */
public class CommonUtil {

    /**
     * The app's versionCode, or 0 when the package can't be read.
     */
    public static int getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and 0 is returned.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The channel the app was packed for (manifest meta-data "UMENG_CHANNEL").
     */
    public static String getUmengChanel(Context context) {
        return getAppMetaData(context, "UMENG_CHANNEL");
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A string meta-data value of the application in the manifest, or null when absent.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                // Values are read as Object and turned into text, so a meta-data value the
                // manifest stored as a number comes back as its decimal digits.
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null covers three cases: the package can't be read, the application has no meta-data
        // bundle, or the key is absent.
        return null;
    }

    /**
     * The app's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Pixels to dp, rounded.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 100 px at density 3.0 is 33.33 + 0.5 =
        // 33.83, giving 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding the other way: 16 dp at density 2.75 is 44.0 + 0.5, giving 44 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Lays the activity under a translucent status bar and grows the toolbar by the status bar's
     * height, so its content stays below the bar.
     */
    public static void setToolBarPaddingAndHeight(Activity activity, View toolbar) {
        if (toolbar == null) {
            return;
        }
        // With this flag the window draws under the status bar, which is why the toolbar must be
        // padded down.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the platform's own dimen resource; when the identifier lookup
        // returns 0, nothing is added.
        int statusBarHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Only a fixed height is grown, since match_parent and wrap_content are negative
        // constants. A wrap_content toolbar already grows with its new top padding. Example: 144
        // px plus a 72 px bar becomes 216 px.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * As above, with the toolbar's own height given in dp (the status bar's height is added).
     */
    public static void setToolBarPaddingAndHeight(Activity activity, View toolbar, int heightDp) {
        if (toolbar == null) {
            return;
        }
        // The height is set in pixels first so that the call below adds the status bar on top of
        // it. That call's setLayoutParams then applies the change.
        toolbar.getLayoutParams().height = dip2px(activity, heightDp);
        setToolBarPaddingAndHeight(activity, toolbar);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String stringToMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so every byte gives two characters and the digest
                // always has 32.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // The checked exceptions here (missing algorithm or charset) are rethrown unchecked
            // instead of being returned as a value.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The album folder of the app: Pictures/<app name> on shared storage.
     */
    private static File albumFile(Activity activity, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getAppName(activity));
        // mkdirs makes Pictures and the app folder as needed; an existing folder is left as it is.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Writes the bitmap as a JPEG into the album and tells the media scanner.
     */
    public static void saveBitmap(Activity activity, Bitmap bitmap, String fileName) {
        File file = albumFile(activity, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the scanner broadcast for a file that was not written.
            return;
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Copies the image at a local path ("/...") or URL into the album and tells the media
     * scanner. It does I/O: call it off the main thread.
     */
    public static void saveBitmap(Activity activity, String urlOrPath, String fileName) {
        File file = albumFile(activity, fileName);
        // A leading slash marks a local file, and anything else is opened as a URL. Both streams
        // are closed by try-with-resources.
        try (InputStream in = urlOrPath.startsWith("/") ? new FileInputStream(urlOrPath) : new URL(urlOrPath).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to 8
            // KB is copied as read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * true when external storage is mounted for reading and writing.
     */
    public static boolean hasSDCard() {
        // A read-only mount reports a different state, so it counts as no card here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The UTF-8 text of an asset file, "" when it can't be read.
     */
    public static String readAssetsTxt(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two reads still decodes whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
