/*
 * Wraps a single MediaPlayer that is torn down and rebuilt on each play call, and `prepared`
 * guards every call that needs a prepared player. Preparation is asynchronous: onPrepared sets the
 * flag and calls start, which notifies listeners and posts a main-looper task that reports
 * position and duration each second while playing. release is the shared teardown for play, stop
 * and onError. After a release, start reloads the remembered audio.
 */
package com.garvorio.base.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one MediaPlayer. play(audio) loads an audio and starts it once prepared; every
 * registered listener is told each step (prepare, start, pause, progress once a second, stop,
 * completion, load error).
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public interface AudioPlayerListener {
        void onStartPrepare(Audio audio);

        void onPrepared(Audio audio);

        void onPlayerStart(Audio audio);

        void onPlayerPause(Audio audio);

        void onProgress(Audio audio, int currProgress, int totalProgress);

        void onPlayerBufferingUpdate(Audio audio, int secondaryProgress);

        void onPalyerCompletion(Audio audio);

        void onStop(Audio audio);

        void onLoadError(Audio audio);
    }

    public static AudioPlayer instance;
    public Context context;
    public MediaPlayer mediaPlayer;
    public Audio audio;
    /**
     * True only between onPrepared and the next release; start, seekTo and isPlaying check it
     * because MediaPlayer calls on an unprepared player are invalid.
     */
    public boolean prepared;
    /**
     * Copy-on-write, so a listener may register or unregister itself from inside a callback while
     * the loops below iterate.
     */
    public List<AudioPlayerListener> listeners = new CopyOnWriteArrayList<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every second only while the player is playing, so pausing, completion or
     * release stops it on its own; start posts it again.
     */
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                for (AudioPlayerListener listener : listeners) {
                    listener.onProgress(audio, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                // Example: a three-minute track gives about 180 progress calls, each with position
                // and duration in milliseconds.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AudioPlayer(Context context) {
        // Keeps only the application context, so this long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    public void registerListener(AudioPlayerListener listener) {
        // Registering the same listener twice has no effect, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(AudioPlayerListener listener) {
        listeners.remove(listener);
    }

    /** Stops what is playing and loads audio; it starts when prepared. */
    public void play(Audio audio) {
        // Releasing first stops the old sound and its progress task and clears prepared, so the
        // new player starts from a fresh state.
        release();
        this.audio = audio;
        for (AudioPlayerListener listener : listeners) {
            listener.onStartPrepare(audio);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(audio.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // setDataSource can throw. Such a failure takes the same path as an asynchronous
            // error: the new player is released and listeners get onLoadError.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Resumes a prepared audio; after a failed load it loads the same audio again. */
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            for (AudioPlayerListener listener : listeners) {
                listener.onPlayerStart(audio);
            }
            // Removing before posting keeps a single progress task, even when start is called on
            // audio that is already playing.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else if (mediaPlayer == null && audio != null) {
            play(audio);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            for (AudioPlayerListener listener : listeners) {
                listener.onPlayerPause(audio);
            }
        }
    }

    public void stop() {
        release();
        for (AudioPlayerListener listener : listeners) {
            listener.onStop(audio);
        }
    }

    /** Moves to percent (0-100) of the audio's length. */
    public void seekTo(int percent) {
        if (mediaPlayer != null && prepared) {
            // The product is computed as a long so duration times percent cannot overflow an int;
            // for example, a 200000 ms track at 50 seeks to 100000 ms.
            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * (long) percent / 100));
        }
    }

    public void release() {
        // Progress reports are cancelled before the player goes away, so the task never reads a
        // released player.
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        for (AudioPlayerListener listener : listeners) {
            listener.onPrepared(audio);
        }
        // Playback begins as soon as preparation ends; there is no prepare-only mode.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Progress reporting ends here, but prepared stays true, so a later start plays the same
        // loaded audio again.
        handler.removeCallbacks(progressTask);
        for (AudioPlayerListener listener : listeners) {
            listener.onPalyerCompletion(audio);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (AudioPlayerListener listener : listeners) {
            listener.onPlayerBufferingUpdate(audio, percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any error, during loading or playback, tears the player down; start then reloads the
        // remembered audio.
        release();
        for (AudioPlayerListener listener : listeners) {
            listener.onLoadError(audio);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
