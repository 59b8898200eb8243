/*
 * Receives a Metronome's events, each with the current MetroConfig: start and stop, a change of
 * tempo, sound effect, beat count or rhythm type, each beat as it sounds (by index), and a beat
 * replaced at a given position.
 */
package app.metronome;

import com.tallavia.guitarmusic.bean.MetroBeat;
import com.tallavia.guitarmusic.bean.MetroConfig;
import com.tallavia.guitarmusic.bean.MetroRhythmType;
import com.tallavia.guitarmusic.bean.MetroSoundEffect;

/**
 * Callbacks from Metronome. onBeat comes on the playback Timer's thread, the others on the
 * caller's thread.
 */
public interface MetronomeListener {

    void onPlayStart(MetroConfig config);

    void onPlayStop(MetroConfig config);

    void onBpmChange(MetroConfig config);

    void onSoundEffectChange(MetroConfig config, MetroSoundEffect soundEffect);

    void onBeatCountChange(MetroConfig config, int beatCount);

    void onRhythmTypeChange(MetroConfig config, MetroRhythmType rhythmType);

    void onBeat(MetroConfig config, int beatIndex);

    void onBeatReplace(MetroConfig config, int position, MetroBeat beat);
}
