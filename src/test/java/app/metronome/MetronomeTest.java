/*
 * Robolectric tests of the Metronome engine. They cover its default config and loaded sounds, and
 * how beat count, per-beat rhythms and sound effects rewrite the first bar's notes. They also
 * cover saving and reloading the config, playback timing and listener calls. setUp takes the
 * singleton and initializes it; tearDown stops playback and clears the singleton so each test gets
 * a new engine. The playback tests run on the engine's own thread and wait on latches.
 */
package app.metronome;

import android.app.Application;
import android.content.Context;

import com.tallavia.guitarmusic.bean.MetroBeat;
import com.tallavia.guitarmusic.bean.MetroConfig;
import com.tallavia.guitarmusic.bean.MetroNote;
import com.tallavia.guitarmusic.bean.MetroRhythmType;
import com.tallavia.guitarmusic.bean.MetroSoundEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetronomeTest {
    /**
     * Prefix of every sound path; assertNote compares each path with this prefix plus the relative
     * path.
     */
    private static final String BEAT = "assets/beat/";
    private Metronome metronome;
    /**
     * Synchronized because onBeat arrives on the playback thread while the test thread reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Released when beat index 2 is reported, so playback tests can wait for the third beat with a
     * timeout.
     */
    private final CountDownLatch thirdBeat = new CountDownLatch(1);

    /**
     * Records every listener call as a short string, so tests can compare whole call sequences.
     */
    private final MetronomeListener recorder = new MetronomeListener() {
        public void onPlayStart(MetroConfig config) { events.add("start"); }
        public void onPlayStop(MetroConfig config) { events.add("stop"); }
        public void onBpmChange(MetroConfig config) { events.add("bpm " + config.getBpm()); }
        public void onSoundEffectChange(MetroConfig config, MetroSoundEffect effect) { events.add("effect " + effect.getId()); }
        public void onBeatCountChange(MetroConfig config, int beatCount) { events.add("count " + beatCount); }
        public void onRhythmTypeChange(MetroConfig config, MetroRhythmType type) { events.add("type " + type.getId()); }
        public void onBeatReplace(MetroConfig config, int position, MetroBeat beat) { events.add("replace " + position); }
        public void onBeat(MetroConfig config, int beatIndex) {
            events.add("beat " + beatIndex);
            if (beatIndex == 2) thirdBeat.countDown();
        }
    };

    /** Hears beats only. */
    private abstract static class OnBeat implements MetronomeListener {
        /**
         * The empty bodies leave only onBeat abstract, so each anonymous subclass writes just that
         * method.
         */
        public void onPlayStart(MetroConfig c) { }
        public void onPlayStop(MetroConfig c) { }
        public void onBpmChange(MetroConfig c) { }
        public void onSoundEffectChange(MetroConfig c, MetroSoundEffect e) { }
        public void onBeatCountChange(MetroConfig c, int n) { }
        public void onRhythmTypeChange(MetroConfig c, MetroRhythmType t) { }
        public void onBeatReplace(MetroConfig c, int p, MetroBeat b) { }
    }

    @Before
    public void setUp() {
        metronome = Metronome.getInstance(RuntimeEnvironment.getApplication());
        metronome.initialize();
    }

    @After
    public void tearDown() {
        metronome.stopPlayback();
        // Clearing the static singleton makes the next test's getInstance build a new engine
        // instead of reusing this one.
        Metronome.instance = null;
    }

    private MetroBeat beat(int index) {
        // Every test reads beats from the first bar only.
        return metronome.getCurrentConfig().getBars().get(0).getBeats().get(index);
    }

    private void assertNote(MetroNote note, String path, float volume) {
        assertEquals(BEAT + path, note.getSound().getPath());
        assertEquals(volume, note.getVolume(), 0.001f);
    }

    @Test
    public void defaultConfigAccentsBeatsAndLoadsEverySound() {
        MetroConfig config = metronome.getCurrentConfig();
        assertEquals(120, config.getBpm());
        assertEquals(4, config.getBeatCount());
        assertEquals(4, config.getBars().get(0).getBeats().size());
        assertEquals(15, metronome.getRhythmTypes().size());
        assertEquals(12, metronome.getSoundEffects().size());
        // every asset opened: 9 effects x 3 sounds + 3 voices x 16
        assertEquals(75, metronome.soundIds.size());
        // With 4 beats, beats 0 and 2 get the strong sound at full volume, and beats 1 and 3 get
        // the weak one at 0.7.
        assertNote(beat(0).getNotes().get(0), "架子鼓/01.wav", 1.0f);
        assertNote(beat(1).getNotes().get(0), "架子鼓/02.wav", 0.7f);
        assertNote(beat(2).getNotes().get(0), "架子鼓/01.wav", 1.0f);
        assertNote(beat(3).getNotes().get(0), "架子鼓/02.wav", 0.7f);
        // Initializing also saves the config as JSON under the config-temp key.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("metronome_share", Context.MODE_PRIVATE)
                .getString("config-temp", "").contains("\"bpm\":120"));
    }

    @Test
    public void beatCountChangeResizesBarAndTellsListeners() {
        metronome.addListener(recorder);
        // Adding a listener replays the current state at once, in this order, before any change is
        // made.
        assertEquals(Arrays.asList("stop", "bpm 120", "effect 100", "count 4", "type 100", "effect 100"), events);
        events.clear();
        metronome.setBeatCount(8);
        assertEquals(8, metronome.getCurrentConfig().getBars().get(0).getBeats().size());
        // new beats take the accent of the new count: with 8 beats the middle strong beat is beat 4
        assertNote(beat(4).getNotes().get(0), "架子鼓/01.wav", 1.0f);
        assertNote(beat(5).getNotes().get(0), "架子鼓/02.wav", 0.7f);
        // Setting the same count again reports nothing, which is why only two count events follow.
        metronome.setBeatCount(8);
        metronome.setBeatCount(3);
        assertEquals(3, metronome.getCurrentConfig().getBars().get(0).getBeats().size());
        assertEquals(Arrays.asList("count 8", "count 3"), events);
    }

    @Test
    public void beatRhythmPadsAndTrimsNotes() {
        MetroBeat beat = beat(1);
        // Rhythm 111 gives the beat three notes: the first keeps the weak sound and its volume,
        // and the third gets the softest sound at 0.4.
        metronome.setBeatRhythm(1, beat, metronome.findRhythmType(111L));
        assertEquals(Long.valueOf(111L), beat.getRhythmTypeId());
        assertEquals(3, beat.getNotes().size());
        assertNote(beat.getNotes().get(0), "架子鼓/02.wav", 0.7f);
        assertNote(beat.getNotes().get(2), "架子鼓/03.wav", 0.4f);
        // Switching back to rhythm 100 trims the beat to one note.
        metronome.setBeatRhythm(1, beat, metronome.findRhythmType(100L));
        assertEquals(1, beat.getNotes().size());

        // A bar-wide rhythm type overwrites every beat, including beat 1, which was set on its own
        // above.
        metronome.setRhythmType(metronome.findRhythmType(101L));
        for (int i = 0; i < 4; i++) {
            assertEquals(Long.valueOf(101L), beat(i).getRhythmTypeId());
            assertEquals(2, beat(i).getNotes().size());
        }
    }

    @Test
    public void humanEffectVoicesEachBeatAndKeepsVolumesUntilReset() {
        // A volume set by hand before the effect changes; the asserts below show it survives each
        // change of effect.
        beat(1).getNotes().get(0).setVolume(0.2f);
        metronome.setSoundEffect(metronome.findSoundEffect(111L));
        // The voice effect gives each beat its own sound by position, while beats 0 and 3 keep
        // their accent volumes.
        assertNote(beat(0).getNotes().get(0), "英文男声/one.wav", 1.0f);
        assertNote(beat(1).getNotes().get(0), "英文男声/two.wav", 0.2f);
        assertNote(beat(3).getNotes().get(0), "英文男声/four.wav", 0.7f);
        metronome.setSoundEffect(metronome.findSoundEffect(102L));
        assertNote(beat(1).getNotes().get(0), "木鱼/02.wav", 0.2f);

        metronome.setBpm(200);
        // applyDefaults resets the bpm and the effect, and also the volume that was set by hand.
        metronome.applyDefaults();
        assertEquals(120, metronome.getCurrentConfig().getBpm());
        assertEquals(Long.valueOf(100L), metronome.getCurrentConfig().getSoundEffectId());
        assertNote(beat(1).getNotes().get(0), "架子鼓/02.wav", 0.7f);
    }

    @Test
    public void savedConfigIsLoadedByNewEngine() {
        metronome.setBpm(90);
        metronome.setSoundEffect(metronome.findSoundEffect(105L));
        metronome.setBeatRhythm(2, beat(2), metronome.findRhythmType(112L));

        // A second engine, built directly rather than through getInstance, reads what the first
        // engine saved.
        Metronome other = new Metronome(RuntimeEnvironment.getApplication());
        other.initialize();
        MetroConfig config = other.getCurrentConfig();
        assertEquals(90, config.getBpm());
        assertEquals(Long.valueOf(105L), other.getCurrentSoundEffect().getId());
        // The bar-wide type stays the default 100, even though beat 2 carries its own rhythm 112.
        assertEquals(Long.valueOf(100L), other.getCurrentRhythmType().getId());
        MetroBeat beat = config.getBars().get(0).getBeats().get(2);
        assertEquals(Long.valueOf(112L), beat.getRhythmTypeId());
        assertEquals(2, beat.getNotes().size());
        // Beat 2's second note uses effect 105's sound set at the 0.4 volume, so both the effect
        // and the per-beat rhythm were restored.
        assertNote(beat.getNotes().get(1), "金属/03.wav", 0.4f);
    }

    @Test
    public void playbackSchedulesNotesThroughSoundPool() throws Exception {
        // Robolectric's SoundPool loads nothing from a file descriptor (every id is 0); ids loaded
        // by path let its shadow tell the sounds apart.
        for (String path : new ArrayList<>(metronome.soundIds.keySet()))
            metronome.soundIds.put(path, metronome.soundPool.load(path, 5));
        metronome.setBpm(600);
        metronome.setBeatRhythm(1, beat(1), metronome.findRhythmType(111L));
        // Added after the setup changes and then cleared, so only playback events are recorded.
        metronome.addListener(recorder);
        events.clear();

        metronome.startPlayback();
        assertTrue(metronome.isPlaying());
        // 100 ms a beat: beat 1 of {0, 2, 3}/4 sounds at 100, 150 and 175 ms
        assertEquals(0, beat(0).getNotes().get(0).getPlayTime());
        assertEquals(150, beat(1).getNotes().get(1).getPlayTime());
        assertEquals(175, beat(1).getNotes().get(2).getPlayTime());
        // Beat 2 starts two beats in: 2 x 100 = 200 ms.
        assertEquals(200, beat(2).getNotes().get(0).getPlayTime());
        assertTrue(thirdBeat.await(5, TimeUnit.SECONDS));
        metronome.stopPlayback();
        // Gives the playback thread time to leave its loop before isPlaying is checked.
        Thread.sleep(50);
        assertFalse(metronome.isPlaying());

        // the note at 0 ms may sound before onPlayStart arrives
        assertTrue(events.remove("start"));
        // Beat 1 is reported once per note, three times, because of rhythm 111.
        assertEquals(Arrays.asList("beat 0", "beat 1", "beat 1", "beat 1", "beat 2"), events.subList(0, 5));
        assertEquals("stop", events.get(events.size() - 1));
        ShadowSoundPool pool = shadowOf(metronome.soundPool);
        assertEquals(1.0f, pool.getPathPlaybacks(BEAT + "架子鼓/01.wav").get(0).leftVolume, 0.001f);
        assertEquals(0.7f, pool.getPathPlaybacks(BEAT + "架子鼓/02.wav").get(0).leftVolume, 0.001f);
        // The softest sound plays twice, from the extra notes that rhythm 111 gave beat 1 before
        // playback stopped.
        assertEquals(2, pool.getPathPlaybacks(BEAT + "架子鼓/03.wav").size());
    }

    @Test
    public void aListenerAddedDuringABeatLeavesPlaybackRunning() throws Exception {
        // inBeat tells the test that a beat callback is running; go holds that callback until the
        // new listener has been added.
        final CountDownLatch inBeat = new CountDownLatch(1), go = new CountDownLatch(1);
        metronome.setBpm(600);
        metronome.addListener(new OnBeat() {
            public void onBeat(MetroConfig c, int i) {
                inBeat.countDown();
                try { go.await(); } catch (InterruptedException e) { }
            }
        });
        metronome.startPlayback();
        assertTrue(inBeat.await(5, TimeUnit.SECONDS));
        // Adding a listener while another is inside onBeat must not stop playback, and recorder
        // must still see beat 2.
        metronome.addListener(recorder);
        go.countDown();
        assertTrue(thirdBeat.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void beatsKeepTheirSpacingAfterTheTimerIsHeldUp() throws Exception {
        // The time of each beat index's latest call, overwritten on each bar; there are 4 slots
        // for the default 4 beats.
        final long[] at = new long[4];
        // 12 beats are three bars of 4.
        final CountDownLatch beats = new CountDownLatch(12);
        metronome.setBpm(240); // 250 ms a beat
        metronome.addListener(new OnBeat() {
            public void onBeat(MetroConfig c, int i) {
                if (beats.getCount() == 12) // the first beat holds the timer up
                    try { Thread.sleep(600); } catch (InterruptedException e) { }
                // Only the first 12 callbacks write a time, so the slots keep the third bar's
                // times.
                if (beats.getCount() > 0) at[i] = System.currentTimeMillis();
                beats.countDown();
            }
        });
        metronome.startPlayback();
        // Ten seconds covers 12 beats of 250 ms plus the 600 ms stall.
        assertTrue(beats.await(10, TimeUnit.SECONDS));
        // the third bar's beats 1 and 2 still lie a beat apart
        assertEquals(250, at[2] - at[1], 100);
    }
}
