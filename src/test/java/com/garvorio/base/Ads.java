/*
 * Test helpers for the ad tests. fresh resets static singletons and flags, points the back end at
 * the given URL and clears saved system settings. It can also install an ad config parsed from
 * JSON. await pumps the main looper until a condition holds.
 */
package com.garvorio.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvorio.base.api.ApiManager;
import com.garvorio.base.bean.AdvConfig;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared by the ad tests: a fresh process state and an ad config. */
public class Ads {
    /**
     * Clears the process-wide singletons (a test may follow another in the same class loader),
     * points the back end at baseUrl and, for a non-null config, starts the ad manager with it.
     */
    public static SharePreferrencUtils fresh(String baseUrl, String configJson) {
        SharePreferrencUtils.instance = null;
        ConstantManager.instance = null;
        ApiManager.instance = null;
        AdvConfigManager.instance = null;
        AdvConfigManager.advConfig = null;
        // Ads are allowed again, since a test that turns them off leaves this static set.
        ParamsHolder.isAdvClose = false;
        // The context is set first; the base URL is then set through the instance on the next
        // line.
        ConstantManager.context = RuntimeEnvironment.getApplication();
        ConstantManager.getInstance().setBaseWebUrl(baseUrl);
        SharePreferrencUtils sp = SharePreferrencUtils.getInstance(RuntimeEnvironment.getApplication());
        // Settings start empty except for a first-use time one day (86400000 ms) before now.
        sp.systemConfigShare.edit().clear().putLong("app-first-use-time", System.currentTimeMillis() - 86400000L).commit();
        if (configJson != null) {
            // The manager is created first, and the static config is then overwritten, so the
            // parsed JSON replaces whatever getInstance put there.
            AdvConfigManager.getInstance(RuntimeEnvironment.getApplication());
            AdvConfigManager.advConfig = new Gson().fromJson(configJson, AdvConfig.class);
        }
        return sp;
    }

    /** No back end: requests to it fail at once. */
    public static final String NO_SERVER = "http://127.0.0.1:1";

    /** Runs the main looper until the condition holds, for at most 10 s (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep bound the wait at about 10 s; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
