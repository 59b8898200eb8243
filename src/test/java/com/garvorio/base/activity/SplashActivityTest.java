/*
 * Robolectric tests that launch SplashActivity and CsjSplashActivity with an adId extra. They
 * check that the ad view is added and that the activity finishes after the show time. They also
 * check that it finishes at once when the ad id is null or empty. Each test starts from Ads.fresh
 * with no server and no ad config. launch sets the activity up and drains the main looper, so
 * posted work has run before the asserts.
 */
package com.garvorio.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvorio.base.Ads;
import com.garvorio.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The GDT and CSJ splash screens: shown, then finished; no ad or a failed load finishes at once. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Ads.fresh(Ads.NO_SERVER, null);
    }

    private static <T extends Activity> ActivityController<T> launch(Class<T> type, String adId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("adId", adId);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Drains posted main-thread work so the ad load has landed before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void showTimeOver() {
        // Moves the main looper's clock 5 s ahead, running the timed callbacks that fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void gdtSplashShowsItsAdThenFinishes() {
        SplashActivity splash = launch(SplashActivity.class, "s1").get();
        // With an ad loaded, the placeholder is hidden and the container holds one child.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_holder).getVisibility());
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertFalse(splash.isFinishing());
        showTimeOver();
        assertTrue(splash.isFinishing());

        // A null adId finishes the activity during setup.
        assertTrue(launch(SplashActivity.class, null).get().isFinishing());
    }

    @Test
    public void gdtSplashDismissedBehindALandingPageFinishesOnReturn() {
        ActivityController<SplashActivity> controller = launch(SplashActivity.class, "s1");
        controller.pause(); // the ad's landing page is in front
        showTimeOver();
        // While the activity is paused, the dismissal does not finish it; finishing waits for
        // resume.
        assertFalse(controller.get().isFinishing());
        controller.resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void csjSplashShowsItsAdThenFinishesAndAFailedLoadFinishesAtOnce() {
        CsjSplashActivity splash = launch(CsjSplashActivity.class, "c1").get();
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_ad_container)).getChildCount());
        assertFalse(splash.isFinishing());
        showTimeOver();
        assertTrue(splash.isFinishing());

        // An empty adId finishes the activity at once.
        assertTrue(launch(CsjSplashActivity.class, "").get().isFinishing());
    }

    @Test
    public void csjSplashInHalfSizeShowsItsAdThenFinishes() {
        // Built without launch so that the is_half_size extra can be added to the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CsjSplashActivity.class)
                .putExtra("adId", "c1").putExtra("is_half_size", true);
        CsjSplashActivity splash = Robolectric.buildActivity(CsjSplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_ad_container)).getChildCount());
        showTimeOver();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startMeOpensTheSplashWithThePositionsAd() {
        // Runs fresh again with a config whose splash position has one ad at rate 10000, so
        // startMe has an ad to pass on.
        Ads.fresh(Ads.NO_SERVER, "{ads:{splash:[{channel:0, adId:'s1', rate:10000}]}}");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.startMe(screen, "splash", false);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The started intent is replayed by hand; a splash that does not finish shows the intent
        // carried a usable adId.
        assertFalse(Robolectric.buildActivity(SplashActivity.class, started).setup().get().isFinishing());
    }
}
