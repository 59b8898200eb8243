/*
 * Drives PhotoSelectUtil through the real ImageSelectorActivity. PNGs are written to the public
 * Pictures directory, and a bare activity asks for a pick. pick then replays the started intent in
 * a picker, taps grid cells and reads back the paths the picker returns. Native graphics mode
 * makes Bitmap compression and decoding produce real images, which the crop test measures.
 */
package com.garvorio.base.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectUtilTest {

    /**
     * Writes a blank PNG of w by h pixels into the shared Pictures directory, creating the
     * directory if needed, where the picker lists it.
     */
    private static void picture(String name, int w, int h) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the picker the way the caller did and returns the picker's result paths. */
    private static ArrayList<String> pick(Activity caller, int... cells) {
        // The picker must have been started for a result with request code 1002 and the
        // ImageSelectorActivity component. Its intent carries the options the caller set.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        assertEquals(ImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
        GridView grid = findGrid(picker.getWindow().getDecorView());
        for (int cell : cells) {
            // Cell numbers count the camera as cell 0, so the first picture is cell 1.
            grid.performItemClick(null, cell, cell);
        }
        // If a cell tap has already finished the picker, the submit click is skipped.
        if (!picker.isFinishing()) {
            // The title bar's submit button.
            ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(1).performClick();
        }
        // The picker must end with RESULT_OK, and the paths come back under the "select_result"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
    }

    /**
     * Searches depth first in child order and returns the first GridView found, or null when the
     * tree holds none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cropPickReturnsOnePictureAtTheAskedSize() throws Exception {
        picture("a.png", 800, 400);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for a 200x200 crop of the 800x400 picture.
        new PhotoSelectUtil().selectPhotoCrop(caller, 200, 200);

        // Cell 0 is the camera; cell 1 the picture.
        ArrayList<String> paths = pick(caller, 1);

        assertEquals(1, paths.size());
        assertTrue(paths.get(0).contains("/ImageSelector/Pictures/"));
        // inJustDecodeBounds reads only the image size, which is all the crop check needs.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths.get(0), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
    }

    @Test
    public void multiPickReturnsTheChosenPictures() throws Exception {
        picture("b.png", 40, 30);
        picture("c.png", 40, 30);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects selectPhotos with true to allow picking both cells.
        new PhotoSelectUtil().selectPhotos(caller, true);

        ArrayList<String> paths = pick(caller, 1, 2);

        assertEquals(2, paths.size());
        // Both results are the PNGs written above; their order is not checked.
        assertTrue(paths.get(0).endsWith(".png") && paths.get(1).endsWith(".png"));
    }
}
