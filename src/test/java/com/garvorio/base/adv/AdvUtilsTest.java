/*
 * Robolectric tests of interstitial and rewarded-video ads under one parsed config, where each
 * position maps to one ad on channel 0 or 1 at rate 10000. Each test calls start for a fresh
 * process state and a blank activity. It then checks the ad views added to the activity's content
 * view, clicks, timed closes through the main looper, and the rewarded video's daily gate kept in
 * system settings.
 */
package com.garvorio.base.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.garvorio.base.Ads;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Interstitials (GDT and CSJ) and the rewarded video with its daily gate. */
@RunWith(RobolectricTestRunner.class)
public class AdvUtilsTest {
    /**
     * With rewardFree:2 and a GDT app set, the third shouldPlayReward call of the day is the first
     * to answer true, as the reward test checks.
     */
    private static final String CONFIG = "{gdt:'g', rewardFree:2, ads:{"
            + "'inter-g':[{channel:0, adId:'i1', rate:10000, popWindown:true}], 'inter-c':[{channel:1, adId:'i2', rate:10000}],"
            + "'reward-g':[{channel:0, adId:'r1', rate:10000}], 'reward-c':[{channel:1, adId:'r2', rate:10000}]}}";

    private SharePreferrencUtils sp;
    private Activity activity;
    private ViewGroup content;

    private void start() {
        sp = Ads.fresh(Ads.NO_SERVER, CONFIG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ad views are added straight to this content view, so its child count tells whether an ad
        // is showing.
        content = activity.findViewById(android.R.id.content);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void interstitialsShowClickAndClose() {
        start();
        for (String position : new String[]{"inter-g", "inter-c"}) {
            // Reset before each position, because a click on the previous ad set this time to now.
            sp.systemConfigShare.edit().putLong("last-splash-time", 0).commit();
            assertTrue(InterAdUtil.showInterAd(activity, position));
            idle(0);
            assertEquals(position, 1, content.getChildCount());
            content.getChildAt(0).performClick();
            // A click records the current time as the last splash time.
            assertTrue(System.currentTimeMillis() - sp.getLastSplashTime() < 1000);
            // Five seconds of looper time let the ad close itself and leave the content view
            // empty.
            idle(5);
            assertEquals(position, 0, content.getChildCount());
        }
        // A position with no config entry shows nothing and returns false.
        assertFalse(InterAdUtil.showInterAd(activity, "none"));
        // The global switch turns ads off even for a configured position.
        ParamsHolder.isAdvClose = true;
        assertFalse(InterAdUtil.showInterAd(activity, "inter-g"));
    }

    @Test
    public void rewardIsOfferedOnceTheDaysFreeUsesAreSpentAndUntilOnePlayed() {
        start();
        assertFalse(RewardVideoAdUtil.shouldPlayReward(activity, "reward-g"));
        assertFalse(RewardVideoAdUtil.shouldPlayReward(activity, "reward-g"));
        assertTrue(RewardVideoAdUtil.shouldPlayReward(activity, "reward-g"));
        assertFalse(RewardVideoAdUtil.shouldPlayReward(activity, "none"));
        // Once a reward has been played today, no further reward is offered.
        sp.saveRewardPlayedToday();
        assertFalse(RewardVideoAdUtil.shouldPlayReward(activity, "reward-g"));

        AdvConfigManager.advConfig.setGdt(null); // no GDT app: the free uses never run out
        // Clearing the settings resets the day's count before the five calls.
        sp.systemConfigShare.edit().clear().commit();
        for (int i = 0; i < 5; i++) {
            assertFalse(RewardVideoAdUtil.shouldPlayReward(activity, "reward-g"));
        }
    }

    @Test
    public void rewardedVideosGrantTheRewardAndClose() {
        start();
        final List<String> events = new ArrayList<>();
        OnRewardVideoListener listener = new OnRewardVideoListener() {
            public void onRewardVideoError() { events.add("error"); }
            public void onRewardClicked() { events.add("click"); }
            public void onRewardVideoAdClose() { events.add("close"); }
            public void onGetReward() { events.add("reward"); }
        };
        // The GDT reward ad grants the reward and closes once the looper advances, with no click
        // needed.
        assertTrue(RewardVideoAdUtil.showRewardVideoAd(activity, "reward-g", listener));
        idle(0);
        assertEquals(1, content.getChildCount());
        idle(5);
        assertEquals("[reward, close]", events.toString());
        assertTrue(sp.getRewardPlayedToday());

        events.clear();
        // Settings are cleared so that the played-today check at the end reflects only this ad.
        sp.systemConfigShare.edit().clear().commit();
        assertTrue(RewardVideoAdUtil.showRewardVideoAd(activity, "reward-c", listener));
        idle(0);
        // The CSJ ad reports its click before the reward and the close.
        content.getChildAt(0).performClick();
        idle(5);
        assertEquals("[click, reward, close]", events.toString());
        assertTrue(sp.getRewardPlayedToday());
        assertFalse(RewardVideoAdUtil.showRewardVideoAd(activity, "none", listener));
    }

    @Test
    public void aFailedRewardVerificationGrantsNoReward() {
        start();
        final boolean[] rewarded = {false};
        RewardVideoAdUtil.showRewardVideoAd(activity, "reward-c", new OnRewardVideoListener() {
            public void onRewardVideoError() { }
            public void onRewardClicked() { }
            public void onRewardVideoAdClose() { }
            public void onGetReward() { rewarded[0] = true; }
        });
        idle(0);
        // the network answers that the reward was not verified
        Object ad = ReflectionHelpers.getField(ReflectionHelpers.getField(content.getChildAt(0), "onClose"), "this$0");
        ReflectionHelpers.<TTRewardVideoAd.RewardAdInteractionListener>getField(ad, "listener")
                .onRewardVerify(false, 10, "谱币", 40001, "verify failed");
        // A failed verification neither calls onGetReward nor marks a reward as played today.
        assertFalse(rewarded[0] || sp.getRewardPlayedToday());
    }
}
