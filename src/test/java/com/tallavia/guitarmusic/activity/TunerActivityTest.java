/*
 * Robolectric check that the tuner screen shows its toolbar and that its back image finishes the
 * activity.
 */
package com.tallavia.guitarmusic.activity;


import com.tallavia.guitarmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TunerActivityTest {

    @Test
    public void opensWithToolbarAndGoesBack() {
        TunerActivity activity = Robolectric.buildActivity(TunerActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertFalse(activity.isFinishing());
        // Finishing is checked right after the click, so it must happen synchronously.
        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }
}
