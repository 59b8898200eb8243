/*
 * Runs AudioPlayerController through one whole playback session against the AudioPlayer singleton,
 * with Robolectric's ShadowMediaPlayer giving each data source a duration, a prepare delay or a
 * failure. The bar only reacts to the player: each step calls the player or clicks the bar,
 * advances the main looper so posted callbacks run, then checks visibility, button state and
 * background, seek position and texts. Steps depend on the state the previous one left, so their
 * order cannot be changed freely.
 */
package com.tallavia.guitarmusic.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.garvorio.base.audioplayer.Audio;
import com.garvorio.base.audioplayer.AudioPlayer;
import com.tallavia.guitarmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** The audio player bar over AudioPlayer: load, play, progress, pause, seek, close and a failed load. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerControllerTest {

    /**
     * Moves the main looper's clock forward by the given seconds and runs every callback due in
     * that span; idle(0) runs only what is already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the resource the play button's background was created from, which is how the play and
     * pause styles are told apart.
     */
    static int background(AudioPlayerController bar) {
        return shadowOf(bar.playButton.getBackground()).getCreatedFromResId();
    }

    @Test
    public void barFollowsThePlayer() {
        // Clearing the static instance makes getInstance below build a new player for this test's
        // activity.
        AudioPlayer.instance = null;
        // This source gets a 125000 ms duration and a 500 ms prepare delay; 125000 ms is shown as
        // 2:05 below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://h/a.mp3"), new ShadowMediaPlayer.MediaInfo(125000, 500));
        // Preparing this source throws, which drives the load-failure checks at the end.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://h/bad.mp3"), new IOException("404"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        AudioPlayerController bar = new AudioPlayerController(activity);
        activity.setContentView(bar);
        assertEquals(View.GONE, bar.getVisibility());

        AudioPlayer player = AudioPlayer.getInstance(activity);
        player.play(new Audio("http://h/a.mp3", "Song A"));
        // Only already-due work runs here, so the 500 ms prepare has not finished: spinner shown,
        // play button disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, bar.loadProgress.getVisibility());
        assertFalse(bar.playButton.isEnabled());
        assertEquals("Song A", bar.songInfoView.getText().toString());

        idle(31); // prepared after 0.5 s, then it plays for 30 s
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, bar.loadProgress.getVisibility());
        assertEquals(R.drawable.btn_pause_style, background(bar));
        // The seek bar is in percent of the duration: 30000 * 100 / 125000 = 24.
        assertEquals(24, bar.seekBar.getProgress());
        assertEquals("2:05", bar.totalTimeView.getText().toString());

        bar.playButton.performClick();
        idle(0);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play_style, background(bar));
        // 60 percent of 125000 ms is the 75000 ms checked below; the listener is called by hand
        // because setProgress alone does not end a touch.
        bar.seekBar.setProgress(60);
        shadowOf(bar.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(bar.seekBar);
        idle(0);
        assertEquals(75000, player.mediaPlayer.getCurrentPosition());
        bar.playButton.performClick();
        idle(0);
        assertTrue(player.isPlaying());

        // Closing both stops playback and hides the whole bar.
        bar.closeButton.performClick();
        idle(0);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, bar.getVisibility());

        // The failing source shows a toast and the fail view and enables the play button again.
        player.play(new Audio("http://h/bad.mp3", "Song B"));
        idle(0);
        assertEquals("加载音频资源失败！！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bar.loadFailView.getVisibility());
        assertTrue(bar.playButton.isEnabled());
    }
}
