/*
 * Checks that GlideEngine sends tall pictures to the long-image view and others to the ImageView,
 * and that a grid thumbnail really decodes into a bitmap. picture writes PNG files of a chosen
 * size into a temporary folder. sized gives each ImageView a fixed size so loading can start
 * without a real layout. Native graphics mode makes the PNGs real encoded images that Glide
 * decodes.
 */
package com.garvorio.base.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garvorio.base.Ads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file name comes from the size, so each size gets its own file inside the test's
     * temporary folder.
     */
    private String picture(int w, int h) throws Exception {
        File file = tmp.newFile(w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static ImageView sized(ImageView view) {
        // Glide's view target can take its size from these layout params, so the load proceeds
        // without measuring the view.
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        return view;
    }

    /** A picture more than 3 times taller than wide goes to the long-image view, others to the ImageView. */
    @Test
    public void longPicturesGoToTheSubsamplingView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 20×100 is 5 times taller than wide, which goes to the long-image view; 20×30 is 1.5
        // times, which goes to the ImageView.
        for (boolean tall : new boolean[]{true, false}) {
            ImageView imageView = sized(new ImageView(context));
            SubsamplingScaleImageView longImage = new SubsamplingScaleImageView(context);
            List<String> events = new ArrayList<>();
            GlideEngine.createGlideEngine().loadImage(context, picture(20, tall ? 100 : 30), imageView, longImage,
                    new OnImageCompleteCallback() {
                        public void onShowLoading() { events.add("show"); }
                        public void onHideLoading() { events.add("hide"); }
                    });
            // The callback may fire on another thread, so the test waits for all three events
            // before comparing them.
            await(() -> events.size() >= 3);
            // super.onLoadStarted clears the view through setResource(null), which already hides.
            assertEquals(Arrays.asList("hide", "show", "hide"), events);
            assertEquals(tall ? View.VISIBLE : View.GONE, longImage.getVisibility());
            assertEquals(tall ? View.GONE : View.VISIBLE, imageView.getVisibility());
        }
    }

    @Test
    public void gridImageIsLoaded() throws Exception {
        ImageView imageView = sized(new ImageView(RuntimeEnvironment.getApplication()));
        GlideEngine.createGlideEngine().loadGridImage(RuntimeEnvironment.getApplication(), picture(300, 300), imageView);
        // The load is asynchronous; it is done once the drawable is a BitmapDrawable, which must
        // then hold a bitmap.
        await(() -> imageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) imageView.getDrawable()).getBitmap());
    }
}
