/*
 * Each test starts from Ads.fresh, with either the stub server's base URL or Ads.NO_SERVER and an
 * optional inline config. Ads.fresh returns the preferences helper, which the tests use to plant
 * times such as first use and last splash. Ad starts are seen through the application's next
 * started activity, or through the view added to the activity's content. The static
 * AdvConfigManager.advConfig holds the current config.
 */
package com.garvorio.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garvorio.base.Ads;
import com.garvorio.base.activity.CsjSplashActivity;
import com.garvorio.base.bean.AdvPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.api.ApiServer;

/** The ad config (cache, then server), the weighted position pick and the splash/interstitial decision. */
@RunWith(RobolectricTestRunner.class)
public class AdvConfigManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cachedConfigServesUntilTheServersReplacesIt() throws Exception {
        ApiServer server = ApiServer.start(0, "stubs/api-server/seed.json");
        try {
            // The cached config is saved before getInstance, so the manager serves it at once; the
            // server's answer replaces it later, both in memory and in the preferences.
            Ads.fresh(server.baseUrl(), null).saveAdvConfig("{gdt:'cached', ads:{}}");
            AdvConfigManager.getInstance(app);
            assertEquals("cached", AdvConfigManager.advConfig.getGdt());
            Ads.await(() -> "stub-gdt-app".equals(AdvConfigManager.advConfig.getGdt()));
            assertTrue(SharePreferrencUtils.getInstance(app).getAdvConfig().contains("stub-csj-app"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void positionsArePickedByRateOutOf10000() {
        Ads.fresh(Ads.NO_SERVER, "{ads:{p:[{channel:0, adId:'a', rate:3000}, {channel:1, adId:'b', rate:5000}]}}");
        AdvConfigManager manager = AdvConfigManager.getInstance(app);
        int a = 0, b = 0, none = 0;
        // Each draw is weighted by rate out of 10000. Over 4000 draws, 'a' at 3000 expects 1200,
        // 'b' at 5000 expects 2000, and the remaining 2000 of 10000 expect 800 nulls, each within
        // 150.
        for (int i = 0; i < 4000; i++) {
            AdvPosition p = manager.getAdvPositionByName("p");
            if (p == null) none++;
            else if (p.getAdId().equals("a")) a++;
            else b++;
        }
        assertEquals(1200, a, 150);
        assertEquals(2000, b, 150);
        assertEquals(800, none, 150);
        // A name with no positions in the config gives null.
        assertNull(manager.getAdvPositionByName("other"));
    }

    @Test
    public void splashStartsByChannelAndOnlyOutsideTheTimeGuards() {
        SharePreferrencUtils sp = Ads.fresh(Ads.NO_SERVER, "{ads:{splash:[{channel:1, adId:'c1', rate:10000}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvConfigManager manager = AdvConfigManager.getInstance(app);

        // A first use 5 s ago is within the 10 s start guard, so nothing opens.
        sp.systemConfigShare.edit().putLong("app-first-use-time", System.currentTimeMillis() - 5000).commit();
        manager.startSpalshOrStartInterAd(activity, false); // within 10 s of the first use
        assertNull(shadowOf(app).getNextStartedActivity());

        sp.systemConfigShare.edit().putLong("app-first-use-time", 0).commit();
        manager.startSpalshOrStartInterAd(activity, false);
        Intent splash = shadowOf(app).getNextStartedActivity();
        // Channel 1 opens CsjSplashActivity with the position's adId, and the splash time is
        // stamped as now.
        assertEquals(CsjSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("c1", splash.getStringExtra("adId"));
        assertTrue(System.currentTimeMillis() - sp.getLastSplashTime() < 1000);

        // The splash was stamped just before, so this back-to-front start falls inside the 20 s
        // guard.
        manager.startSpalshOrStartInterAd(activity, true); // back to front within 20 s of that splash
        assertNull(shadowOf(app).getNextStartedActivity());

        ParamsHolder.isAdvClose = true;
        manager.startSpalshOrStartInterAd(activity, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutASplashTheStartInterstitialShowsAndStampsTheTime() {
        SharePreferrencUtils sp = Ads.fresh(Ads.NO_SERVER, "{ads:{'inter-start':[{channel:0, adId:'i1', rate:10000}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // With no splash position, the interstitial is shown inside the activity, not started as a
        // new screen; it adds one view under the content.
        AdvConfigManager.getInstance(app).startSpalshOrStartInterAd(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, content.getChildCount());
        assertTrue(System.currentTimeMillis() - sp.getLastSplashTime() < 1000);

        AdvConfigManager.advConfig.getAds().clear(); // nothing to show: the time stays
        // With the time reset to 0 the 20 s guard no longer blocks, so the time stays 0 only
        // because the ads are empty.
        sp.systemConfigShare.edit().putLong("last-splash-time", 0).commit();
        AdvConfigManager.getInstance(app).startSpalshOrStartInterAd(activity, true);
        assertEquals(0L, (long) sp.getLastSplashTime());
    }
}
