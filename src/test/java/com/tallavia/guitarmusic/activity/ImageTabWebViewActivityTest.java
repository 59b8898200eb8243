/*
 * Checks the image-tab viewer, which writes its own HTML page of img tags from the given URLs and
 * loads it with loadDataWithBaseURL. Play stays disabled until the page reports finished. After
 * that, a timer scrolls the WebView at a rate set by the speed bar. Rotation, image height and the
 * ad close button are passed to the page as javascript: calls, so each is checked through the last
 * loaded URL.
 */
package com.tallavia.guitarmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvorio.base.Ads;
import com.garvorio.base.view.AdvBannerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** The image tab viewer: the page built from the URLs, auto-scroll, rotate, image height, option bar. */
@RunWith(RobolectricTestRunner.class)
public class ImageTabWebViewActivityTest {

    /** How far the page scrolls in 800 ms of auto-scroll at the given speed. */
    static int scrolled(WebView web, int speed) throws InterruptedException {
        ((SeekBar) ((View) web.getParent()).findViewById(R.id.speedSeekBar)).setProgress(speed);
        // Auto-scroll is measured over real time: each sleep lets 100 ms pass, and each idle runs
        // the scroll steps queued so far, for about 800 ms in total.
        int from = web.getScrollY();
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web.getScrollY() - from;
    }

    @Test
    public void showsTheImagesAndScrollsRotatesAndScalesThem() throws Exception {
        Ads.fresh(Ads.NO_SERVER, null);
        Activity from = Robolectric.setupActivity(Activity.class);
        ImageTabWebViewActivity.start(from, new Blog(), new ArrayList<>(Arrays.asList("http://h/1.png", "http://h/it's.png")));
        ImageTabWebViewActivity a = Robolectric.buildActivity(ImageTabWebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView webView = a.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // The page is built off the main thread, so the test waits until it has been loaded.
        Ads.await(() -> web.getLastLoadDataWithBaseURL() != null);
        String page = web.getLastLoadDataWithBaseURL().data;
        // The src attributes are single-quoted, so the apostrophe in the second URL is written as
        // &#39; to keep the tag intact.
        assertTrue(page.contains("<img src='http://h/1.png'/><img src='http://h/it&#39;s.png'/>"));
        assertTrue(page.contains("function scaleIH(") && page.contains("function adClose("));
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadLayout).getVisibility());

        View play = a.findViewById(R.id.playBtn);
        assertFalse(play.isEnabled());
        web.getWebViewClient().onPageFinished(webView, null);
        // Play is enabled by the WebView client's onPageFinished, so scrolling cannot start before
        // the images are on the page.
        assertTrue(play.isEnabled());
        play.performClick();
        ImageView playImage = a.findViewById(R.id.playImage);
        assertEquals(R.drawable.gtp_pause, shadowOf(playImage.getDrawable()).getCreatedFromResId());
        // At one pixel per 20 ms, 800 ms would allow 40 steps; the threshold of 12 leaves room for
        // timing slack.
        assertTrue(scrolled(webView, 100) >= 12); // one pixel each 20 ms
        // At one step per 400 ms, 800 ms allows about 2 steps, so 3 is the limit.
        assertTrue(scrolled(webView, 3) <= 3); // at 5 and below: each 400 ms
        play.performClick();
        assertEquals(R.drawable.gtp_play, shadowOf(playImage.getDrawable()).getCreatedFromResId());
        assertTrue(scrolled(webView, 100) <= 1); // stopped (one step may have been under way)

        a.findViewById(R.id.rotateLayout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals("javascript:goL()", web.getLastLoadedUrl());
        a.findViewById(R.id.rotateLayout).performClick();
        assertEquals("javascript:goP()", web.getLastLoadedUrl());

        View panel = a.findViewById(R.id.scaleImageHeightPanel);
        a.findViewById(R.id.scaleImageHeightLayout).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The same pink as the player's highlight, with full alpha.
        assertEquals(0xffd4237a, ((TextView) a.findViewById(R.id.scaleImageHeightTv)).getCurrentTextColor());
        ((SeekBar) a.findViewById(R.id.scaleImageHeightSeekBar)).setProgress(50);
        // Progress 50 on the height bar is sent to the page as 70.
        assertEquals("javascript:scaleIH(70)", web.getLastLoadedUrl());

        AdvBannerView banner = a.findViewById(R.id.advBannerView);
        // Cleared first, so the true checked below can only come from the option button's tap.
        banner.atClick = false;
        a.findViewById(R.id.optionHideShowBtn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(banner.atClick);
        banner.listener.onAdClose();
        // The banner's close callback is forwarded to the page's adClose function.
        assertEquals("javascript:adClose()", web.getLastLoadedUrl());
    }
}
