/*
 * Checks the GTP tab player, which shows a local HTML page in a WebView and talks to it both ways.
 * The page calls methods on the activity, which is registered as the javascript interface
 * "android". The controls call the page by loading javascript: URLs, so each control is checked by
 * reading the WebView's last loaded URL. Page callbacks post their screen changes to the main
 * looper, which is why idle() follows them. The second test drives the reward gate and
 * interstitial ads through the Ads configuration set before each open.
 */
package com.tallavia.guitarmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvorio.base.Ads;
import com.garvorio.base.util.ConstantManager;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The GTP tab player: the page it loads, the page's bridge calls, its controls and the ad gate. */
@RunWith(RobolectricTestRunner.class)
public class GtpWebViewActivityTest {
    /**
     * The highlight colour for a selected or active control; unselected text is white.
     */
    static final int PINK = Color.parseColor("#d4237a");

    static GtpWebViewActivity open(Blog blog) {
        // The page's fileName parameter is this base URL followed by the blog's file path.
        ConstantManager.getInstance().setQiniuFileBaseUrl("http://cdn/");
        Activity from = Robolectric.setupActivity(Activity.class);
        GtpWebViewActivity.start(from, blog, "tabs/a.gp5");
        // Opens through the activity's own start() and replays the intent it sent, so the extras
        // are exactly those start() puts in.
        return Robolectric.buildActivity(GtpWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(ImageView view) {
        // Identifies the drawable by the resource it was inflated from; this only works for
        // drawables set from a resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pageCallsUpdateTheScreenAndControlsCallThePage() {
        // With no ad configuration the download bar is shown, and no gate or interstitial appears.
        Ads.fresh(Ads.NO_SERVER, null);
        GtpWebViewActivity a = open(new Blog());
        ShadowWebView web = shadowOf(a.mWebView);
        assertEquals("file:///android_asset/g/p.html?fileName=http://cdn/tabs/a.gp5", web.getLastLoadedUrl());
        assertSame(a, web.getJavascriptInterface("android"));
        assertEquals(View.VISIBLE, a.downloadLayout.getVisibility());

        a.onPlayerPlaying();
        idle();
        assertEquals(R.drawable.gtp_pause, icon(a.playImage));
        a.onPlayerPaused();
        idle();
        assertEquals(R.drawable.gtp_play, icon(a.playImage));

        a.onGtpLoaded("{tracks:[{Index:0,Name:'Lead',ZhName:'电吉他',PlaybackInfo:{Volume:16}}]}");
        idle();
        View track = a.tracksPanelLayout.getChildAt(0);
        assertEquals("电吉他", ((TextView) track.findViewById(R.id.instrumentNameTv)).getText().toString());
        SeekBar volume = track.findViewById(R.id.seekBar);
        // The page's volume 16 shows as progress 50. In reverse, progress 100 sends 32, so the bar
        // spans 0 to 32 in page units.
        assertEquals(50, volume.getProgress());
        volume.setProgress(100);
        assertEquals("javascript:changeVolume(0,32)", web.getLastLoadedUrl());
        TextView solo = track.findViewById(R.id.soloBtn);
        solo.performClick();
        assertEquals("javascript:setTrackSolo(0,true)", web.getLastLoadedUrl());
        // Solo is a toggle: the first tap sends true and colours the button, and the second sends
        // false.
        assertEquals(PINK, solo.getCurrentTextColor());
        solo.performClick();
        assertEquals("javascript:setTrackSolo(0,false)", web.getLastLoadedUrl());
        track.findViewById(R.id.muteBtn).performClick();
        assertEquals("javascript:setTrackMute(0,true)", web.getLastLoadedUrl());
        ((CheckBox) track.findViewById(R.id.checkBox)).performClick();
        // The checkbox starts checked, so one tap hides the track.
        assertEquals("javascript:setTrackVisiable(0,false)", web.getLastLoadedUrl());

        a.onSetScaleBtns("[{title:'1x',scale:1,select:1},{title:'2x',scale:2,select:0}]");
        a.onSetSpeedBtns("[{title:'慢',speed:0.5,select:0}]");
        idle();
        TextView one = (TextView) a.scalePanel.getChildAt(0), two = (TextView) a.scalePanel.getChildAt(1);
        // The button the page marked with select:1 starts highlighted.
        assertEquals(PINK, one.getCurrentTextColor());
        two.performClick();
        // The scale is sent as a double, so the 2 from the JSON becomes 2.0; the highlight then
        // moves to the tapped button.
        assertEquals("javascript:clickScaleBtn(2.0)", web.getLastLoadedUrl());
        assertEquals(Color.WHITE, one.getCurrentTextColor());
        assertEquals(PINK, two.getCurrentTextColor());
        a.speedPanel.getChildAt(0).performClick();
        assertEquals("javascript:clickSpeedBtn(0.5)", web.getLastLoadedUrl());

        a.playBtn.performClick();
        assertEquals("javascript:clickPlay()", web.getLastLoadedUrl());
        a.metronomeLayout.performClick();
        assertEquals("javascript:clickMetronome()", web.getLastLoadedUrl());
        assertEquals(PINK, ((TextView) a.metronomeLayout.getChildAt(1)).getCurrentTextColor());
        a.staveIdRadioGroup.check(R.id.staveId5);
        // The radio button staveId5 maps to stave id 1 on the page.
        assertEquals("javascript:changeStaveId(1)", web.getLastLoadedUrl());
        a.scaleLayout.performClick();
        assertEquals(View.VISIBLE, a.scalePanel.getVisibility());
        a.speedLayout.performClick();
        // The scale and speed panels exclude each other: opening one closes the other.
        assertEquals(View.GONE, a.scalePanel.getVisibility());
        assertEquals(View.VISIBLE, a.speedPanel.getVisibility());

        a.rotateLayout.performClick();
        // Each tap flips between landscape and portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.rotateLayout.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        a.optionHideShowBtn.performClick();
        assertEquals(View.GONE, a.speedPanel.getVisibility());
        // Hiding the option bar also closes any open panel and swaps the toggle icon.
        assertEquals(R.drawable.gtp_optionlayout_show1, icon(a.optionHideShowBtn));
        a.optionHideShowBtn.performClick();
        assertEquals(R.drawable.gtp_optionlayout_hide1, icon(a.optionHideShowBtn));
    }

    @Test
    public void rewardGateRejectsOrPlaysTheVideoThenInterstitialsFollow() {
        // One reward ad and one interstitial, each at rate 10000 on channel 0, with rewardFree set
        // to 0.
        Ads.fresh(Ads.NO_SERVER, "{gdt:'g', rewardFree:0, ads:{'reward':[{channel:0, adId:'r1', rate:10000}],"
                + " 'inter':[{channel:0, adId:'i1', rate:10000}]}}");
        GtpWebViewActivity a = open(null);
        // The gate replaces the download bar while the reward has not been played.
        assertEquals(View.GONE, a.downloadLayout.getVisibility());
        a.findViewById(R.id.rewardRejectBtn).performClick();
        // Refusing the reward closes the player.
        assertTrue(a.isFinishing());

        a = open(null);
        View gate = a.findViewById(R.id.rewardConfirmView);
        assertEquals(View.VISIBLE, gate.getVisibility());
        a.findViewById(R.id.rewardOkBtn).performClick();
        // Six seconds of main-looper time lets the reward run its course, after which the gate
        // hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, gate.getVisibility());

        a = open(null); // the reward was played today: an interstitial instead
        ViewGroup content = a.findViewById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.rewardConfirmView).getVisibility());
        // The interstitial is added as a second child of the content view.
        assertEquals(2, content.getChildCount());
    }
}
