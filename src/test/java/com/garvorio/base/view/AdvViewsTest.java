/*
 * Builds the banner and blog-detail native ad views in a bare activity, each named by a position
 * that CONFIG maps to an ad list. Each test resets the ad setup with Ads.fresh, then idles the
 * main looper so the view's queued work runs before the assertions on its children and visibility.
 * showTimeOver moves the looper clock forward five seconds, to the point where the tests expect a
 * shown banner to close or be removed.
 */
package com.garvorio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garvorio.base.Ads;
import com.garvorio.base.R;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The banner (GDT and CSJ) and the blog-detail native ad views. */
@RunWith(RobolectricTestRunner.class)
public class AdvViewsTest {
    /**
     * Positions: banner-g on channel 0, banner-c on channel 1, native on channel 0, and
     * native-empty with an empty adId, whose load leaves its container empty. bannerClose is true.
     */
    private static final String CONFIG = "{bannerClose:true, ads:{"
            + "'banner-g':[{channel:0, adId:'b1', rate:10000}], 'banner-c':[{channel:1, adId:'b2', rate:10000}],"
            + "native:[{channel:0, adId:'n1', rate:10000}], 'native-empty':[{channel:0, adId:'', rate:10000}]}}";

    private Activity activity;
    private SharePreferrencUtils sp;

    private static AttributeSet attrs(int attr, String position) {
        return Robolectric.buildAttributeSet().addAttribute(attr, position).build();
    }

    /**
     * Keeps the preferences Ads.fresh returns, so a test can read the stored click time.
     */
    private AdvBannerView banner(String position) {
        sp = Ads.fresh(Ads.NO_SERVER, CONFIG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvBannerView view = new AdvBannerView(activity, attrs(R.attr.positionName, position));
        activity.setContentView(view);
        // Runs the work posted when the view is attached, which fills bannerLayout.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void showTimeOver() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void gdtBannerShowsCountsAClickAndClosesItself() {
        AdvBannerView view = banner("banner-g");
        final boolean[] told = {false};
        view.setListener(() -> told[0] = true);
        // The ad's layout is bannerLayout's first child and must hold exactly one view, which is
        // then clicked.
        ViewGroup ad = (ViewGroup) view.bannerLayout.getChildAt(0);
        assertEquals(1, ad.getChildCount());
        ad.getChildAt(0).performClick();
        // A click must update the stored last splash time to within the last second.
        assertTrue(System.currentTimeMillis() - sp.getLastSplashTime() < 1000);
        showTimeOver();
        // After the show time the view must report itself closed, have called the listener, and
        // have hidden itself.
        assertTrue(view.isAdClosed() && told[0]);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void csjBannerOffersTheCloseButtonAndIsDislikedAway() {
        AdvBannerView view = banner("banner-c");
        assertEquals(1, view.bannerLayout.getChildCount());
        assertEquals(View.VISIBLE, view.closeBtn.getVisibility());
        showTimeOver();
        // After the show time the channel 1 banner must be gone from bannerLayout and its close
        // button hidden.
        assertEquals(0, view.bannerLayout.getChildCount());
        assertEquals(View.GONE, view.closeBtn.getVisibility());

        // A position that is not in CONFIG leaves the banner hidden.
        assertEquals(View.GONE, banner("none").getVisibility());
    }

    @Test
    public void nativeAdLoadsIntoItsContainerAndAFailedLoadLeavesItEmpty() {
        Ads.fresh(Ads.NO_SERVER, CONFIG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The native view takes its position from R.attr.positionNam, while the banner uses
        // R.attr.positionName.
        AdvNativeForBlogDetailView view = new AdvNativeForBlogDetailView(activity, attrs(R.attr.positionNam, "native"));
        AdvNativeForBlogDetailView empty = new AdvNativeForBlogDetailView(activity, attrs(R.attr.positionNam, "native-empty"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.container.getChildCount());
        assertEquals(0, empty.container.getChildCount());
    }

    @Test
    public void adsOffHideTheBannerWithoutRequestingAnAd() {
        Ads.fresh(Ads.NO_SERVER, CONFIG);
        // Set after Ads.fresh, so the view is built with ads switched off.
        ParamsHolder.isAdvClose = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvBannerView view = new AdvBannerView(activity, attrs(R.attr.positionName, "banner-g"));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.bannerLayout.getChildCount());
    }

    @Test
    public void aBannerAttachedAgainKeepsOneLayoutAndShowsANewAd() {
        AdvBannerView view = banner("banner-g");
        ViewGroup parent = (ViewGroup) view.getParent();
        // Detaches and reattaches the same view.
        parent.removeView(view);
        parent.addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // The view must still have one child, bannerLayout, and its ad layout must hold one view.
        assertEquals(1, view.getChildCount());
        assertEquals(1, ((ViewGroup) view.bannerLayout.getChildAt(0)).getChildCount());
    }
}
