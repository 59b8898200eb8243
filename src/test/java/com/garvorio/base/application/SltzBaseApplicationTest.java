/*
 * Checks what the manifest's MyApplication does at process start and in initApplication, then
 * sends a plain screen to the background and back. Each trip goes through awayAndBack, which fakes
 * the time away by moving app.toBackTime. Each trip is then checked with lastEventMsg, which reads
 * the last event text logged under the tag "MyApplication". Ads.fresh supplies the ad config,
 * either from the stub ApiServer seeded from a JSON file or inline with Ads.NO_SERVER.
 */
package com.garvorio.base.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvorio.base.Ads;
import com.garvorio.base.activity.SplashActivity;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;
import com.tallavia.guitarmusic.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stub.api.ApiServer;

/** Process start with the manifest's MyApplication, its deferred init, and the back-to-front rule. */
@RunWith(RobolectricTestRunner.class)
public class SltzBaseApplicationTest {
    /**
     * An empty screen with no ad logic, used as the screen the app leaves and returns to.
     */
    public static class ScreenActivity extends Activity {
    }

    private MyApplication app;

    @Before
    public void setUp() {
        // The Robolectric application is the manifest's MyApplication, already created, so its
        // start-up work has run before each test.
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void processStartThenInitLoadsTheServersAdConfig() throws Exception {
        // Process start must already have stored the application and recorded a first-use time
        // between 0 and now.
        assertSame(app, ConstantManager.context);
        long firstUse = SharePreferrencUtils.getInstance(app).systemConfigShare.getLong("app-first-use-time", 0);
        assertTrue(firstUse > 0 && firstUse <= System.currentTimeMillis());

        ApiServer server = ApiServer.start(0, "stubs/api-server/seed.json");
        try {
            Ads.fresh(server.baseUrl(), null);
            // The config loads in the background, so the test waits for AdvConfigManager.advConfig
            // before reading it; the server's values must also reach the saved preferences.
            app.initApplication();
            Ads.await(() -> AdvConfigManager.advConfig != null);
            assertEquals("stub-gdt-app", AdvConfigManager.advConfig.getGdt());
            assertEquals(30, AdvConfigManager.advConfig.getBackToFrontAdvTime());
            assertTrue(SharePreferrencUtils.getInstance(app).getAdvConfig().contains("gdt-splash-1"));
        } finally {
            server.stop();
        }
    }

    /** Leaves the app for awayMillis and comes back; returns the screen started meanwhile, if any. */
    private Intent awayAndBack(ActivityController<?> screen, long awayMillis) {
        // Stopping the only started activity puts the app in the background, which is where
        // toBackTime is set.
        screen.pause().stop();
        // Moving toBackTime back by awayMillis makes the return look that late with no real wait;
        // 47000 reads as 47 s away.
        app.toBackTime -= awayMillis;
        screen.restart().resume();
        // Reading the next started activity also consumes it, so each trip sees only what it
        // started itself; null means nothing started.
        return shadowOf(app).getNextStartedActivity();
    }

    private String lastEventMsg() {
        // Throws when nothing was logged under the tag, so it is only called after a trip.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyApplication");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void backToFrontShowsTheSplashOnlyAfterTheConfiguredTimeAway() {
        Ads.fresh(Ads.NO_SERVER, "{backToFrontAdvTime:30, ads:{splash:[{channel:0, adId:'s1', rate:10000}]}}");
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity()); // the first start shows nothing

        // 20 s is under the configured 30 s, so no splash opens, yet the event is still logged in
        // the 20-30 s bucket.
        assertNull(awayAndBack(screen, 20000));
        assertEquals("msg= 20-30s", lastEventMsg());

        // 47 s passes the 30 s threshold, so the splash opens with the position's adId and the
        // backToFront flag, and the event falls in the 40-50 s bucket.
        Intent splash = awayAndBack(screen, 47000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("s1", splash.getStringExtra("adId"));
        assertTrue(splash.getBooleanExtra("backToFront", false));
        assertEquals("msg= 40-50s", lastEventMsg());
    }

    @Test
    public void excludedScreensAndClosedAdsShowNothingButTheEventIsBucketed() {
        Ads.fresh(Ads.NO_SERVER, "{backToFrontAdvTime:0, ads:{splash:[{channel:0, adId:'s1', rate:10000}]}}");
        // The threshold is 0, so any time away would qualify; a null result shows that returning
        // to the SplashActivity itself shows nothing.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(awayAndBack(splash, 60000));

        ParamsHolder.isAdvClose = true;
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        splash.pause().stop();
        // Each pair is milliseconds away and the expected bucket: 720000 ms is 12 min, 10800000 ms
        // is 3 h, and 172800000 ms is 2 days, past the one-day bucket.
        String[][] buckets = {{"720000", "12-13m"}, {"10800000", "3-4h"}, {"172800000", "大于1天"}};
        for (String[] b : buckets) {
            assertNull(awayAndBack(screen, Long.parseLong(b[0])));
            assertEquals("msg= " + b[1], lastEventMsg());
        }
    }
}
