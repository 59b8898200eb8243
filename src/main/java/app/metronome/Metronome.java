/*
 * Runs a metronome from one shared instance. initialize() builds fixed catalogs of sound effects
 * and rhythm subdivisions, which also sets the current effect and rhythm. It preloads every sound
 * file into a SoundPool keyed by asset path, then restores a MetroConfig from SharedPreferences or
 * builds a default one. The setters change the config's first bar, notify the listeners and save
 * the config as JSON; most of them also restart playback when it is running, so the Timer picks up
 * the new layout. startPlayback schedules one repeating TimerTask per note, each fired at the
 * note's offset within the bar and repeated once per bar.
 */
package app.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.MetroBar;
import com.tallavia.guitarmusic.bean.MetroBeat;
import com.tallavia.guitarmusic.bean.MetroConfig;
import com.tallavia.guitarmusic.bean.MetroNote;
import com.tallavia.guitarmusic.bean.MetroRhythmType;
import com.tallavia.guitarmusic.bean.MetroSound;
import com.tallavia.guitarmusic.bean.MetroSoundEffect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything here works on config.getBars().get(0); the beats of that bar are the playable
 * pattern, and each beat holds notes that carry a sound and a volume.
 */
public class Metronome {

    public Context context;
    /**
     * Set once by getInstance with the first Context it receives; later calls return this object
     * and ignore their argument.
     */
    public static Metronome instance;

    //所有声音效果列表
    public List<MetroSoundEffect> soundEffects;

    //所有节奏列表
    public List<MetroRhythmType> rhythmTypes = new ArrayList<>();

    //当前的节奏类型
    public MetroRhythmType rhythmType;

    //当前的声音效果
    public MetroSoundEffect soundEffect;

    //当前的节拍配置对象
    public MetroConfig config;

    //是否正在播放
    public boolean playing;

    //配置对应的声音id
    public Map<String, Integer> soundIds = new HashMap<>();

    /**
     * Allows up to 20 sounds at once on the music stream; the ids it returns for loaded files are
     * kept in soundIds under each file's path.
     */
    public SoundPool soundPool;

    /**
     * Replaced by each startPlayback call, because a cancelled Timer cannot take new tasks;
     * stopPlayback cancels it, which also drops every note task scheduled on it.
     */
    public Timer timer;

    /**
     * The timer thread iterates this list in every note task while other code may add or remove
     * listeners; a copy-on-write list lets each iteration work on a snapshot without locking.
     */
    public List<MetronomeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holds the serialized config under the key "config-temp"; saveConfig writes it and
     * loadSavedConfig reads it.
     */
    public SharedPreferences preferences;

    /**
     * Set at the end of initialize so the catalogs are built, and the sounds loaded, just once.
     */
    public boolean initialized;

    /**
     * Synchronized so that two threads calling at the same time cannot each build their own
     * instance.
     */
    public synchronized static Metronome getInstance(Context context) {
        if (instance == null)
            instance = new Metronome(context);
        return instance;
    }

    /**
     * Prepares only the preferences and the SoundPool; config, soundEffect and rhythmType stay
     * null until initialize() runs, so initialize must come before any setter, addListener or
     * startPlayback.
     */
    public Metronome(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("metronome_share", Context.MODE_PRIVATE);
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Needs rhythmType and soundEffect to be set already, because their ids are copied into the
     * new config. The config gets one empty bar; setBeatCount fills in its beats afterwards.
     */
    public final MetroConfig createDefaultConfig(int bpm) {
        MetroConfig config = new MetroConfig();
        config.setRhythmTypeId(rhythmType.getId());
        config.setSoundEffectId(soundEffect.getId());
        config.setBpm(bpm);
        config.setBars(Arrays.asList(new MetroBar()));
        return config;
    }


    /**
     * Looks up the id preloaded for this path and plays it once at full volume on both channels,
     * with priority 5 and normal rate.
     */
    public void playSound(String path) {
        soundPool.play(soundIds.get(path), 1, 1, 5, 0, 1);
    }

    /**
     * A new listener is brought up to date at once: it gets the current play state, then the bpm,
     * sound effect, beat count and rhythm type. A listener that is already registered is not added
     * twice and gets no callbacks.
     */
    public void addListener(MetronomeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (playing)
                listener.onPlayStart(config);
            else
                listener.onPlayStop(config);
            listener.onBpmChange(config);
            listener.onSoundEffectChange(config, soundEffect);
            listener.onBeatCountChange(config, config.getBeatCount());
            listener.onRhythmTypeChange(config, rhythmType);
            listener.onSoundEffectChange(config, soundEffect);
        }
    }

    /**
     * Order matters here: the beat count is set before the rhythm type so that every beat exists
     * when setRhythmType resizes its notes. setSoundEffect changes sounds but keeps volumes, so
     * the final loop resets each note's volume and, for voice effects, its sound.
     */
    public void applyDefaults() {
        setBpm(120);
        setBeatCount(4);
        setRhythmType(rhythmTypes.get(0));
        setSoundEffect(soundEffects.get(0));
        for (int i = 0; i < config.getBars().get(0).getBeats().size(); i++) {
            MetroBeat beat = config.getBars().get(0).getBeats().get(i);
            for (int j = 0; j < beat.getNotes().size(); j++) {
                MetroNote note = beat.getNotes().get(j);
                applyNoteAccent(note, i, j);
            }
        }
    }

    /**
     * The first note of beat 0 is the accent, and so is the first note of the middle beat when the
     * beat count is even; these get 1.0. Later notes inside a beat get 0.4, and the first note of
     * any other beat gets 0.7. With 4 beats, beats 0 and 2 start at 1.0 and beats 1 and 3 at 0.7;
     * with 3 beats only beat 0 gets 1.0.
     */
    public final void applyNoteAccent(MetroNote note, int beatIndex, int noteIndex) {
        if (beatIndex == 0 && noteIndex == 0 || (noteIndex == 0 && config.getBeatCount() % 2 == 0 && beatIndex == config.getBeatCount() / 2)) {
            note.setVolume(1.0f);
        } else if (noteIndex > 0) {
            note.setVolume(0.4f);
        } else {
            note.setVolume(0.7f);
        }
        // Voice effects hold one recording per beat number, so every note of beat i uses sound i.
        if (soundEffect.isHuman())
            note.setSound(soundEffect.getSounds().get(beatIndex));
    }


    /**
     * Writes the whole config, all notes included, as Gson JSON; commit() writes synchronously on
     * the calling thread.
     */
    public void saveConfig() {
        preferences.edit().putString("config-temp", new Gson().toJson(config)).commit();
    }

    /**
     * Chooses a sound with the same accent rule as applyNoteAccent: index 0 for accents, index 1
     * for other beat starts and index 2 for subdivisions. It falls back to a lower index when the
     * effect has fewer sounds; with one sound every note uses index 0. When initVolume is false
     * the volume the note already has is kept, which is how setSoundEffect changes sounds without
     * undoing volume edits.
     */
    public final void applyNoteSound(MetroNote note, int beatIndex, int noteIndex, boolean initVolume, MetroSoundEffect soundEffect) {
        if (beatIndex == 0 && noteIndex == 0 || (noteIndex == 0 && config.getBeatCount() % 2 == 0 && beatIndex == config.getBeatCount() / 2)) {
            note.setSound(soundEffect.getSounds().get(0));
            if (initVolume)
                note.setVolume(1.0f);
        } else if (noteIndex > 0) {
            if (soundEffect.getSounds().size() > 2)
                note.setSound(soundEffect.getSounds().get(2));
            else if (soundEffect.getSounds().size() > 1)
                note.setSound(soundEffect.getSounds().get(1));
            else
                note.setSound(soundEffect.getSounds().get(0));
            if (initVolume)
                note.setVolume(0.4f);
        } else {
            if (soundEffect.getSounds().size() > 1)
                note.setSound(soundEffect.getSounds().get(1));
            else
                note.setSound(soundEffect.getSounds().get(0));
            if (initVolume)
                note.setVolume(0.7f);
        }
        // Overrides the choice above for voice effects so each note in beat i speaks recording i;
        // the shipped voice sets have 16 recordings, covering beat indexes 0 to 15.
        if (soundEffect.isHuman())
            note.setSound(soundEffect.getSounds().get(beatIndex));
    }

    /**
     * One beat lasts 60000/bpm ms and the bar lasts that times the beat count; at 120 bpm with 4
     * beats a beat is 500 ms and the bar 2000 ms. Each note starts at beatIndex*beat +
     * slot*beat/fullCount, where slot comes from the noteIndexes of that beat's own rhythm type.
     * For type 105 (fullCount 3, slots {0,2}) on beat 1, the notes start at 500 ms and at 500 +
     * 2*500/3, truncated to 833 ms.
     */
    public void startPlayback() {
        float beatOneTime = 60000.0f / config.getBpm();
        timer = new Timer();
        // Worked out in double and truncated to whole milliseconds; at 70 bpm with 4 beats,
        // 3428.57 becomes 3428 ms per bar.
        long duration = (long) (60000.0 / config.getBpm() * config.getBeatCount());
        for (int i = 0; i < config.getBars().get(0).getBeats().size(); i++) {
            MetroBeat beat = config.getBars().get(0).getBeats().get(i);
            // Each beat is timed by its own rhythm type, found by id, so beats changed by
            // setBeatRhythm or replaceBeat can use different subdivisions from config's rhythm
            // type.
            MetroRhythmType type = findRhythmType(beat.getRhythmTypeId());
            for (int ii = 0; ii < beat.getNotes().size(); ii++) {
                MetroNote note = beat.getNotes().get(ii);
                // The note count of a beat must not exceed its type's noteIndexes length, since
                // note ii reads slot ii; setBeatRhythm keeps the two equal.
                long startTime = (long) (i * beatOneTime + type.getNoteIndexes()[ii] * beatOneTime / type.getFullCount());
                // Saved on the note alongside its sound and volume; nothing in this class reads it
                // back.
                note.setPlayTime(startTime);
                // The loop index is copied into a final local so the anonymous task can capture
                // it.
                final int beatIndex = i;
                // With a fixed rate, each repeat is timed from the first run rather than from when
                // the previous run finished. Every note task then repeats exactly once per bar,
                // and all of them run on the single thread of this Timer.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer thread, once for each note, so a beat with three
                        // notes calls onBeat three times per bar with the same beat index.
                        for (MetronomeListener listener : listeners) {
                            listener.onBeat(config, beatIndex);
                        }
                        // The note's sound and volume are read each time the task runs, so
                        // changing them in place affects the next bar without a restart.
                        soundPool.play(soundIds.get(note.getSound().getPath()), note.getVolume(), note.getVolume(), 5, 0, 1);
                    }
                }, startTime, duration);
            }
        }
        // Set only after every task has been scheduled, then each listener is told that playback
        // has started.
        playing = true;
        for (MetronomeListener listener : listeners) {
            listener.onPlayStart(config);
        }
    }

    /**
     * Does nothing to the timer if playback has never started. A task that is already running may
     * still finish its current sound, but no task fires after this.
     */
    public void stopPlayback() {
        if (timer != null)
            timer.cancel();
        playing = false;
        for (MetronomeListener listener : listeners) {
            listener.onPlayStop(config);
        }
    }

    /**
     * Listeners removed here stop receiving callbacks from the next iteration on, because each
     * loop works on a snapshot.
     */
    public void removeListener(MetronomeListener listener) {
        listeners.remove(listener);
    }


    public List<MetroSoundEffect> getSoundEffects() {
        return soundEffects;
    }

    public List<MetroRhythmType> getRhythmTypes() {
        return rhythmTypes;
    }

    public MetroRhythmType getCurrentRhythmType() {
        return rhythmType;
    }

    public MetroSoundEffect getCurrentSoundEffect() {
        return soundEffect;
    }

    public MetroConfig getCurrentConfig() {
        return config;
    }

    /**
     * Returns at once when the count is unchanged, so nothing is notified, restarted or saved in
     * that case. Otherwise surplus beats are cut from the end, and missing beats are appended with
     * config's rhythm type and notes from createNote. Going from 4 to 6 beats with type 101 (two
     * slots) adds beats 4 and 5 with two notes each.
     */
    public void setBeatCount(int beatCount) {
        if (config.getBeatCount() == beatCount) {
            return;
        }
        config.setBeatCount(beatCount);
        for (MetroBar bar : config.getBars()) {
            // A new bar, such as the one made by createDefaultConfig, may have no beat list yet,
            // so one is created before sizes are compared.
            if (bar.getBeats() == null)
                bar.setBeats(new ArrayList<>());
            for (int i = bar.getBeats().size() - 1; i > beatCount - 1; i--) {
                config.getBars().get(0).getBeats().remove(i);
            }
            if (bar.getBeats().size() < beatCount) {
                for (int i = bar.getBeats().size(); i < beatCount; i++) {
                    MetroBeat beat = new MetroBeat();
                    beat.setNotes(new ArrayList<>());
                    // New beats take config's rhythm type id, and their notes are counted from the
                    // rhythmType field, so the two are expected to name the same type.
                    beat.setRhythmTypeId(config.getRhythmTypeId());
                    for (int j = 0; j < rhythmType.getNoteIndexes().length; j++) {
                        MetroNote note = createNote(i, j);
                        beat.getNotes().add(note);
                    }
                    bar.getBeats().add(beat);
                }
            } else if (bar.getBeats().size() > beatCount) {
                for (int i = bar.getBeats().size() - 1; i >= beatCount; i--) {
                    bar.getBeats().remove(i);
                }
            }
        }
        for (MetronomeListener listener : listeners) {
            listener.onBeatCountChange(config, beatCount);
        }
        // Restarting rebuilds the timer so the new bar length and beat list take effect at once.
        if (isPlaying()) {
            stopPlayback();
            startPlayback();
        }
        saveConfig();
    }

    /**
     * Copies beat2's rhythm type id and notes into beat, which stays at its place in the bar;
     * position is only passed on to the listeners.
     */
    public void replaceBeat(MetroBeat beat, MetroBeat beat2, int position) {
        beat.setRhythmTypeId(beat2.getRhythmTypeId());
        beat.setNotes(beat2.getNotes());
        for (MetronomeListener listener : listeners) {
            listener.onBeatReplace(config, position, beat);
        }
        if (isPlaying()) {
            stopPlayback();
            startPlayback();
        }
        saveConfig();
    }

    /**
     * Changes one beat to the given type and trims or extends its notes to the type's slot count.
     * Going from 4 notes to type 105 (two slots) removes notes 3 and 2. Kept notes keep their
     * sounds and volumes, and added notes come from createNote for this beat. Listeners are not
     * told and playback is not restarted here; callers such as setRhythmType do that.
     */
    public void setBeatRhythm(int beatIndex, MetroBeat beat, MetroRhythmType type) {
        beat.setRhythmTypeId(type.getId());
        for (int i = beat.getNotes().size() - 1; i >= type.getNoteIndexes().length; i--) {
            beat.getNotes().remove(i);
        }
        for (int i = beat.getNotes().size(); i < type.getNoteIndexes().length; i++) {
            MetroNote note = createNote(beatIndex, i);
            beat.getNotes().add(note);
        }
        saveConfig();
    }

    /**
     * Listeners are told only when the value changes, but the config is saved either way. Playback
     * is not restarted here, so a running timer keeps its old period until the next startPlayback.
     */
    public void setBpm(int bpm) {
        if (bpm != config.getBpm()) {
            config.setBpm(bpm);
            for (MetronomeListener listener : listeners) {
                listener.onBpmChange(config);
            }
        }
        saveConfig();
    }

    /**
     * Sets the same type on every beat of the first bar, replacing any per-beat types. Since
     * setBeatRhythm saves after each beat, a 4-beat bar is written 5 times in all.
     */
    public void setRhythmType(MetroRhythmType type) {
        this.rhythmType = type;
        this.config.setRhythmTypeId(type.getId());
        for (int i = 0; i < config.getBars().get(0).getBeats().size(); i++) {
            MetroBeat beat = config.getBars().get(0).getBeats().get(i);
            setBeatRhythm(i, beat, type);
        }
        for (MetronomeListener listener : listeners) {
            listener.onRhythmTypeChange(config, type);
        }
        if (isPlaying()) {
            stopPlayback();
            startPlayback();
        }
        saveConfig();
    }

    /**
     * Passes false for initVolume, so the notes get the new effect's sounds but keep their
     * volumes.
     */
    public void setSoundEffect(MetroSoundEffect effect) {
        this.soundEffect = effect;
        this.config.setSoundEffectId(effect.getId());
        for (int i = 0; i < config.getBars().get(0).getBeats().size(); i++) {
            MetroBeat beat = config.getBars().get(0).getBeats().get(i);
            for (int j = 0; j < beat.getNotes().size(); j++) {
                MetroNote note = beat.getNotes().get(j);
                applyNoteSound(note, i, j, false, effect);
            }
        }
        for (MetronomeListener listener : listeners) {
            listener.onSoundEffectChange(config, effect);
        }
        if (isPlaying()) {
            stopPlayback();
            startPlayback();
        }
        saveConfig();
    }

    /**
     * A new note gets both the accent volume and the sound chosen for its position, using the
     * current soundEffect.
     */
    public final MetroNote createNote(int beatIndex, int noteIndex) {
        MetroNote note = new MetroNote();
        applyNoteSound(note, beatIndex, noteIndex, true, soundEffect);
        return note;
    }

    public final MetroSound createSound(String path, String name) {
        MetroSound sound = new MetroSound();
        sound.setName(name);
        sound.setPath(path);
        return sound;
    }

    /**
     * Linear search by id; returns null when no type matches, as with an id saved from a type this
     * catalog no longer has.
     */
    public MetroRhythmType findRhythmType(Long rhythmTypeId) {
        for (MetroRhythmType rhythmType : rhythmTypes) {
            if (rhythmType.getId().equals(rhythmTypeId)) {
                return rhythmType;
            }
        }
        return null;
    }


    /**
     * Same search over the effects; null when the id is not found.
     */
    public MetroSoundEffect findSoundEffect(Long soundEffectId) {
        for (MetroSoundEffect soundEffect : soundEffects) {
            if (soundEffect.getId().equals(soundEffectId)) {
                return soundEffect;
            }
        }
        return null;
    }

    /**
     * The order is needed: createSoundEffects sets soundEffect and createRhythmTypes sets
     * rhythmType, and loadSavedConfig may call createDefaultConfig, which reads both. Being
     * synchronized with the flag check keeps two callers from building the catalogs twice.
     */
    public synchronized void initialize() {
        if(!initialized){
            createSoundEffects();
            createRhythmTypes();
            loadSavedConfig();
            initialized=true;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * With nothing saved, a 120 bpm config is built and then given 4 beats. Otherwise the saved
     * config replaces the current one, and the current rhythm type and effect are looked up from
     * its ids, becoming null if either id is unknown.
     */
    public final void loadSavedConfig() {
        String json = preferences.getString("config-temp", "");
        if (TextUtils.isEmpty(json)) {
            config = createDefaultConfig(120);
            setBeatCount(4);
        } else {
            config = new Gson().fromJson(json, MetroConfig.class);
            rhythmType = findRhythmType(config.getRhythmTypeId());
            soundEffect = findSoundEffect(config.getSoundEffectId());
        }
    }


    /**
     * fullCount is the number of equal slots in a beat, and noteIndexes lists the slots that
     * sound; type 109 (4 slots, {1,3}) plays at the second and fourth quarter of the beat. The
     * list is only ever added to, so initialize() keeps it from filling twice. The first type, a
     * single note per beat, becomes the current one.
     */
    public final void createRhythmTypes() {
        MetroRhythmType rhythmType1 = new MetroRhythmType();
        rhythmType1.setFullCount(1);
        rhythmType1.setNoteIndexes(new int[]{0});
        rhythmType1.setId(100L);
        rhythmType1.setIconWhite(R.drawable.xifen4_1);
        rhythmType1.setIconBlack(R.drawable.xifen4_1_white);
        rhythmTypes.add(rhythmType1);
        rhythmType = rhythmType1;
        MetroRhythmType rhythmType2 = new MetroRhythmType();
        rhythmType2.setFullCount(2);
        rhythmType2.setNoteIndexes(new int[]{0, 1});
        rhythmType2.setId(101L);
        rhythmType2.setIconWhite(R.drawable.xifen4_2);
        rhythmType2.setIconBlack(R.drawable.xifen4_2_white);
        rhythmTypes.add(rhythmType2);
        MetroRhythmType rhythmType3 = new MetroRhythmType();
        rhythmType3.setFullCount(2);
        rhythmType3.setNoteIndexes(new int[]{1});
        rhythmType3.setId(102L);
        rhythmType3.setIconWhite(R.drawable.xifen4_3);
        rhythmType3.setIconBlack(R.drawable.xifen4_3_white);
        rhythmTypes.add(rhythmType3);
        MetroRhythmType rhythmType4 = new MetroRhythmType();
        rhythmType4.setFullCount(3);
        rhythmType4.setNoteIndexes(new int[]{0, 1, 2});
        rhythmType4.setId(103L);
        rhythmType4.setIconWhite(R.drawable.xifen4_4);
        rhythmType4.setIconBlack(R.drawable.xifen4_4_white);
        rhythmTypes.add(rhythmType4);
        MetroRhythmType rhythmType5 = new MetroRhythmType();
        rhythmType5.setFullCount(3);
        rhythmType5.setNoteIndexes(new int[]{1, 2});
        rhythmType5.setId(104L);
        rhythmType5.setIconWhite(R.drawable.xifen4_5);
        rhythmType5.setIconBlack(R.drawable.xifen4_5_white);
        rhythmTypes.add(rhythmType5);
        MetroRhythmType rhythmType6 = new MetroRhythmType();
        rhythmType6.setFullCount(3);
        rhythmType6.setNoteIndexes(new int[]{0, 2});
        rhythmType6.setId(105L);
        rhythmType6.setIconWhite(R.drawable.xifen4_6);
        rhythmType6.setIconBlack(R.drawable.xifen4_6_white);
        rhythmTypes.add(rhythmType6);
        MetroRhythmType rhythmType7 = new MetroRhythmType();
        rhythmType7.setFullCount(3);
        rhythmType7.setNoteIndexes(new int[]{0, 1});
        rhythmType7.setId(106L);
        rhythmType7.setIconWhite(R.drawable.xifen4_7);
        rhythmType7.setIconBlack(R.drawable.xifen4_7_white);
        rhythmTypes.add(rhythmType7);
        MetroRhythmType rhythmType8 = new MetroRhythmType();
        rhythmType8.setFullCount(3);
        rhythmType8.setNoteIndexes(new int[]{1});
        rhythmType8.setId(107L);
        rhythmType8.setIconWhite(R.drawable.xifen4_8);
        rhythmType8.setIconBlack(R.drawable.xifen4_8_white);
        rhythmTypes.add(rhythmType8);
        MetroRhythmType rhythmType9 = new MetroRhythmType();
        rhythmType9.setFullCount(4);
        rhythmType9.setNoteIndexes(new int[]{0, 1, 2, 3});
        rhythmType9.setId(108L);
        rhythmType9.setIconWhite(R.drawable.xifen4_9);
        rhythmType9.setIconBlack(R.drawable.xifen4_9_white);
        rhythmTypes.add(rhythmType9);
        MetroRhythmType rhythmType10 = new MetroRhythmType();
        rhythmType10.setFullCount(4);
        rhythmType10.setNoteIndexes(new int[]{1, 3});
        rhythmType10.setId(109L);
        rhythmType10.setIconWhite(R.drawable.xifen4_10);
        rhythmType10.setIconBlack(R.drawable.xifen4_10_white);
        rhythmTypes.add(rhythmType10);
        MetroRhythmType rhythmType11 = new MetroRhythmType();
        rhythmType11.setFullCount(4);
        rhythmType11.setNoteIndexes(new int[]{0, 1, 2});
        rhythmType11.setId(110L);
        rhythmType11.setIconWhite(R.drawable.xifen4_11);
        rhythmType11.setIconBlack(R.drawable.xifen4_11_white);
        rhythmTypes.add(rhythmType11);
        MetroRhythmType rhythmType12 = new MetroRhythmType();
        rhythmType12.setFullCount(4);
        rhythmType12.setNoteIndexes(new int[]{0, 2, 3});
        rhythmType12.setId(111L);
        rhythmType12.setIconWhite(R.drawable.xifen4_12);
        rhythmType12.setIconBlack(R.drawable.xifen4_12_white);
        rhythmTypes.add(rhythmType12);
        MetroRhythmType rhythmType13 = new MetroRhythmType();
        rhythmType13.setFullCount(4);
        rhythmType13.setNoteIndexes(new int[]{0, 3});
        rhythmType13.setId(112L);
        rhythmType13.setIconWhite(R.drawable.xifen4_13);
        rhythmType13.setIconBlack(R.drawable.xifen4_13_white);
        rhythmTypes.add(rhythmType13);
        MetroRhythmType rhythmType14 = new MetroRhythmType();
        rhythmType14.setFullCount(4);
        rhythmType14.setNoteIndexes(new int[]{0, 1});
        rhythmType14.setId(113L);
        rhythmType14.setIconWhite(R.drawable.xifen4_14);
        rhythmType14.setIconBlack(R.drawable.xifen4_14_white);
        rhythmTypes.add(rhythmType14);
        MetroRhythmType rhythmType15 = new MetroRhythmType();
        rhythmType15.setFullCount(4);
        rhythmType15.setNoteIndexes(new int[]{0, 1, 3});
        rhythmType15.setId(114L);
        rhythmType15.setIconWhite(R.drawable.xifen4_15);
        rhythmType15.setIconBlack(R.drawable.xifen4_15_white);
        rhythmTypes.add(rhythmType15);
    }


    /**
     * The first nine effects each have three sounds, used by applyNoteSound for accents, other
     * beat starts and subdivisions. The last three are voice effects with 16 recordings each,
     * chosen by beat index. The list is rebuilt on each call, the first effect becomes current,
     * and every sound is then preloaded.
     */
    public List<MetroSoundEffect> createSoundEffects() {
        soundEffects = new ArrayList<>();
        MetroSoundEffect soundEffect = new MetroSoundEffect();
        soundEffects.add(soundEffect);
        soundEffect.setName("架子鼓");
        soundEffect.setId(100l);
        soundEffect.setSoundCount(3);
        soundEffect.setSounds(new ArrayList<>());
        soundEffect.getSounds().add(createSound("assets/beat/架子鼓/01.wav", "架子鼓1"));
        soundEffect.getSounds().add(createSound("assets/beat/架子鼓/02.wav", "架子鼓2"));
        soundEffect.getSounds().add(createSound("assets/beat/架子鼓/03.wav", "架子鼓3"));
        this.soundEffect = soundEffect;
        MetroSoundEffect soundEffect2 = new MetroSoundEffect();
        soundEffects.add(soundEffect2);
        soundEffect2.setName("牛玲");
        soundEffect2.setId(101l);
        soundEffect2.setSoundCount(3);
        soundEffect2.setSounds(new ArrayList<>());
        soundEffect2.getSounds().add(createSound("assets/beat/牛玲/01.wav", "牛玲1"));
        soundEffect2.getSounds().add(createSound("assets/beat/牛玲/02.wav", "牛玲2"));
        soundEffect2.getSounds().add(createSound("assets/beat/牛玲/03.wav", "牛玲3"));
        MetroSoundEffect soundEffect3 = new MetroSoundEffect();
        soundEffects.add(soundEffect3);
        soundEffect3.setName("木鱼");
        soundEffect3.setId(102l);
        soundEffect3.setSoundCount(3);
        soundEffect3.setSounds(new ArrayList<>());
        soundEffect3.getSounds().add(createSound("assets/beat/木鱼/01.wav", "木鱼1"));
        soundEffect3.getSounds().add(createSound("assets/beat/木鱼/02.wav", "木鱼2"));
        soundEffect3.getSounds().add(createSound("assets/beat/木鱼/03.wav", "木鱼3"));
        MetroSoundEffect soundEffect4 = new MetroSoundEffect();
        soundEffects.add(soundEffect4);
        soundEffect4.setName("木板");
        soundEffect4.setId(103l);
        soundEffect4.setSoundCount(3);
        soundEffect4.setSounds(new ArrayList<>());
        soundEffect4.getSounds().add(createSound("assets/beat/木板/01.wav", "木板1"));
        soundEffect4.getSounds().add(createSound("assets/beat/木板/02.wav", "木板2"));
        soundEffect4.getSounds().add(createSound("assets/beat/木板/03.wav", "木板3"));
        MetroSoundEffect soundEffect5 = new MetroSoundEffect();
        soundEffects.add(soundEffect5);
        soundEffect5.setName("动感鼓");
        soundEffect5.setId(104l);
        soundEffect5.setSoundCount(3);
        soundEffect5.setSounds(new ArrayList<>());
        soundEffect5.getSounds().add(createSound("assets/beat/动感鼓/01.wav", "动感鼓1"));
        soundEffect5.getSounds().add(createSound("assets/beat/动感鼓/02.wav", "动感鼓2"));
        soundEffect5.getSounds().add(createSound("assets/beat/动感鼓/03.wav", "动感鼓3"));
        MetroSoundEffect soundEffect6 = new MetroSoundEffect();
        soundEffects.add(soundEffect6);
        soundEffect6.setName("金属");
        soundEffect6.setId(105l);
        soundEffect6.setSoundCount(3);
        soundEffect6.setSounds(new ArrayList<>());
        soundEffect6.getSounds().add(createSound("assets/beat/金属/01.wav", "金属1"));
        soundEffect6.getSounds().add(createSound("assets/beat/金属/02.wav", "金属2"));
        soundEffect6.getSounds().add(createSound("assets/beat/金属/03.wav", "金属3"));
        MetroSoundEffect soundEffect7 = new MetroSoundEffect();
        soundEffects.add(soundEffect7);
        soundEffect7.setName("深沉音");
        soundEffect7.setId(106l);
        soundEffect7.setSoundCount(3);
        soundEffect7.setSounds(new ArrayList<>());
        soundEffect7.getSounds().add(createSound("assets/beat/深沉音/01.wav", "深沉音1"));
        soundEffect7.getSounds().add(createSound("assets/beat/深沉音/02.wav", "深沉音2"));
        soundEffect7.getSounds().add(createSound("assets/beat/深沉音/03.wav", "深沉音3"));
        MetroSoundEffect soundEffect8 = new MetroSoundEffect();
        soundEffects.add(soundEffect8);
        soundEffect8.setName("电子按键");
        soundEffect8.setId(107l);
        soundEffect8.setSoundCount(3);
        soundEffect8.setSounds(new ArrayList<>());
        soundEffect8.getSounds().add(createSound("assets/beat/电子按键/01.wav", "电子按键1"));
        soundEffect8.getSounds().add(createSound("assets/beat/电子按键/02.wav", "电子按键2"));
        soundEffect8.getSounds().add(createSound("assets/beat/电子按键/03.wav", "电子按键3"));
        MetroSoundEffect soundEffect9 = new MetroSoundEffect();
        soundEffects.add(soundEffect9);
        soundEffect9.setName("电子琴");
        soundEffect9.setId(108l);
        soundEffect9.setSoundCount(3);
        soundEffect9.setSounds(new ArrayList<>());
        soundEffect9.getSounds().add(createSound("assets/beat/电子琴/01.wav", "电子琴1"));
        soundEffect9.getSounds().add(createSound("assets/beat/电子琴/02.wav", "电子琴2"));
        soundEffect9.getSounds().add(createSound("assets/beat/电子琴/03.wav", "电子琴3"));
        MetroSoundEffect soundEffect10 = new MetroSoundEffect();
        soundEffects.add(soundEffect10);
        // isHuman switches applyNoteSound and applyNoteAccent to picking the sound by beat index
        // instead of by accent level.
        soundEffect10.setHuman(true);
        soundEffect10.setName("人声男");
        soundEffect10.setId(109l);
        soundEffect10.setSoundCount(1);
        soundEffect10.setSounds(new ArrayList<>());
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male1.wav", "男声1"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male2.wav", "男声2"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male3.wav", "男声3"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male4.wav", "男声4"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male5.wav", "男声5"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male6.wav", "男声6"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male7.wav", "男声7"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male8.wav", "男声8"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male9.wav", "男声9"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male10.wav", "男声10"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male11.wav", "男声11"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male12.wav", "男声12"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male13.wav", "男声13"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male14.wav", "男声14"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male15.wav", "男声15"));
        soundEffect10.getSounds().add(createSound("assets/beat/男声/male16.wav", "男声16"));
        MetroSoundEffect soundEffect11 = new MetroSoundEffect();
        soundEffects.add(soundEffect11);
        soundEffect11.setHuman(true);
        soundEffect11.setName("人声女");
        soundEffect11.setId(110l);
        soundEffect11.setSoundCount(1);
        soundEffect11.setSounds(new ArrayList<>());
        soundEffect11.getSounds().add(createSound("assets/beat/人声/1.mp3", "女声1"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/2.mp3", "女声2"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/3.mp3", "女声3"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/4.mp3", "女声4"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/5.mp3", "女声5"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/6.mp3", "女声6"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/7.mp3", "女声7"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/8.mp3", "女声8"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/9.mp3", "女声9"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/10.mp3", "女声10"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/11.mp3", "女声11"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/12.mp3", "女声12"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/13.mp3", "女声13"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/14.mp3", "女声14"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/15.mp3", "女声15"));
        soundEffect11.getSounds().add(createSound("assets/beat/人声/16.mp3", "女声16"));
        MetroSoundEffect soundEffect12 = new MetroSoundEffect();
        soundEffects.add(soundEffect12);
        soundEffect12.setHuman(true);
        soundEffect12.setName("人声英语");
        soundEffect12.setId(111l);
        soundEffect12.setSoundCount(1);
        soundEffect12.setSounds(new ArrayList<>());
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/one.wav", "英文1"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/two.wav", "英文2"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/three.wav", "英文3"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/four.wav", "英文4"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/five.wav", "英文5"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/six.wav", "英文6"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/seven.wav", "英文7"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/eight.wav", "英文8"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/nine.wav", "英文9"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/ten.wav", "英文10"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/eleven.wav", "英文11"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/twelve.wav", "英文12"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/thirteen.wav", "英文13"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/fourteen.wav", "英文14"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/fifteen.wav", "英文15"));
        soundEffect12.getSounds().add(createSound("assets/beat/英文男声/sixteen.wav", "英文16"));
        // Every sound of every effect is loaded up front, so switching effects during playback
        // needs no further loading.
        for (MetroSoundEffect effect : soundEffects) {
            for (MetroSound sound : effect.getSounds()) {
                loadSound(sound.getPath());
            }
        }
        return soundEffects;
    }

    /**
     * openNonAssetFd takes a path from the APK root, which is why the paths begin with "assets/".
     * SoundPool.load decodes in the background, so a sound played at once may not be heard yet. If
     * opening fails, the error is printed and no id is stored for that path.
     */
    public void loadSound(String path) {
        try {
            AssetFileDescriptor descriptor = context.getAssets().openNonAssetFd(path);
            int id = soundPool.load(descriptor, 5);
            descriptor.close();
            soundIds.put(path, id);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


}
