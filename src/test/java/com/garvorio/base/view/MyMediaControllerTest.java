/*
 * Attaches MyMediaController to a frame holding a VideoView so the controller builds its bar. It
 * then finds the platform's bottom row through MediaController's private mEndTime field. The extra
 * buttons are checked by identity as the row's last two children, and by the drawable resource
 * each was created from.
 */
package com.garvorio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garvorio.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The video controller's extra download and full-screen buttons, after the time in its bottom row. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaControllerTest {

    @Test
    public void addsDownloadAndFullScreenAfterTheEndTime() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout anchor = new FrameLayout(activity);
        anchor.addView(new VideoView(activity));
        activity.setContentView(anchor);
        MyMediaController controller = new MyMediaController(activity);
        controller.setAnchorView(anchor);

        // The end time view has no public accessor; its parent is the row that the buttons must
        // join.
        Field endTime = MediaController.class.getDeclaredField("mEndTime");
        endTime.setAccessible(true);
        ViewGroup row = (ViewGroup) ((android.view.View) endTime.get(controller)).getParent();
        // Download must sit second to last and full screen last, both after the end time.
        assertSame(controller.getDownloadImage(), row.getChildAt(row.getChildCount() - 2));
        assertSame(controller.getFullScreenImage(), row.getChildAt(row.getChildCount() - 1));
        assertEquals(R.drawable.sltz_base_videoview_download,
                shadowOf(controller.getDownloadImage().getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sltz_base_vidcontrol_fullscreen_on,
                shadowOf(controller.getFullScreenImage().getDrawable()).getCreatedFromResId());
    }
}
