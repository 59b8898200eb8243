/*
 * Drives MetronomeFragment and the Metronome engine it holds, all on the main thread under
 * Robolectric with the main looper run by hand. Each test gets a fresh activity from open(), acts
 * on the fragment's views or on the dialogs they pop up, and then checks both the views and the
 * engine's config, rhythm and sound effect. Playback keeps its own real-time pace, so
 * waitForHighlight polls with real sleeps between looper runs, and tearDown stops playback so
 * nothing keeps ticking after a test. configIsKeptAcrossARestart calls open() a second time, after
 * destroying the first activity, to check what a new engine reads back.
 */
package com.tallavia.guitarmusic.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.MetroSettingActivity;
import com.tallavia.guitarmusic.bean.MetroBeat;
import com.tallavia.guitarmusic.bean.MetroNote;
import com.tallavia.guitarmusic.dialog.MetronomeBeatSettingDialog;
import com.tallavia.guitarmusic.dialog.MetronomeListDialog;
import com.tallavia.guitarmusic.dialog.MetronomeSoundSeleteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.metronome.Metronome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MetronomeFragmentTest {
    /**
     * Kept so a test can take the activity through pause, stop and destroy before reopening.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private MetronomeFragment fragment;
    /**
     * The engine the fragment created; tests read its state as well as the views so both must
     * agree.
     */
    private Metronome metronome;

    @Before
    public void setUp() {
        open();
    }

    @After
    public void tearDown() {
        metronome.stopPlayback();
    }

    /** A fresh process: a new engine singleton, an activity hosting the screen. */
    private void open() {
        // Clearing the static instance makes the fragment create a new engine, as after a process
        // restart.
        Metronome.instance = null;
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new MetronomeFragment();
        // commitNow attaches the fragment at once, so its views and engine exist before the looper
        // is run and before the engine is read below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        metronome = fragment.metronome;
        // Robolectric's SoundPool loads nothing from a file descriptor (every id is 0); ids loaded
        // by path let its shadow tell the sounds apart.
        for (String path : metronome.soundIds.keySet())
            metronome.soundIds.put(path, metronome.soundPool.load(path, 5));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException for any drawable that is not a plain color drawable, so a check
     * fails loudly if a view switches to another drawable type.
     */
    private static int color(Drawable d) {
        return ((ColorDrawable) d).getColor();
    }

    /**
     * Background color of beat cell i, which turns to the playing color while that beat sounds.
     */
    private int cellColor(int i) {
        return color(fragment.mainBeatsLayout.getChildAt(i).findViewById(R.id.beatInfoLayout).getBackground());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags the dial round its centre from the 3 o'clock point by `degrees` clockwise. */
    private void drag(double degrees) {
        View dial = fragment.rotateControl;
        // r is a quarter of the width, so every touch point stays inside the dial at a fixed
        // distance from its centre.
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f, r = cx / 2;
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        // The turn is split into three equal moves, e.g. 91.5 degrees passes 30.5, 61 and 91.5, so
        // no single move jumps by more than a third of it.
        for (int step = 1; step <= 3; step++) {
            // Screen y grows downward, so a positive angle moves the point clockwise from 3
            // o'clock.
            double a = Math.toRadians(degrees * step / 3);
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), 0));
        }
        // The up at the centre ends the gesture, and the idle that follows runs whatever the drag
        // posted.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
        idle();
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), because beats advance in real time; returns
     * the playing color whether or not the cell reached it, leaving the assert to the caller.
     */
    private int waitForHighlight(int cell) throws InterruptedException {
        int playing = activity.getResources().getColor(R.drawable.metro_beat_info_playing_bg);
        for (int i = 0; i < 300 && cellColor(cell) != playing; i++) {
            Thread.sleep(10);
            idle();
        }
        return playing;
    }

    @Test
    public void startAndStopHighlightTheBeatsInTurn() throws Exception {
        int playingIcon = activity.getResources().getColor(R.drawable.metro_play_white);
        assertNotEquals(playingIcon, color(fragment.statusIcon.getDrawable()));
        // The same button starts and stops playback; the status icon swaps between the play and
        // stop colors.
        fragment.startBtn.performClick();
        assertTrue(metronome.isPlaying());
        assertEquals(playingIcon, color(fragment.statusIcon.getDrawable()));
        int playing = waitForHighlight(0);
        assertEquals(playing, cellColor(0));
        assertNotEquals(playing, cellColor(1));
        // At 120 bpm the next beat comes 60 / 120 = 0.5 s later, so the highlight moves to cell 1
        // and leaves cell 0.
        waitForHighlight(1);
        assertEquals(playing, cellColor(1));
        assertNotEquals(playing, cellColor(0));
        // This works because open() loaded sounds by path, letting the shadow report playback of
        // the default effect's first file.
        assertFalse(shadowOf(metronome.soundPool).getPathPlaybacks("assets/beat/架子鼓/01.wav").isEmpty());

        fragment.startBtn.performClick();
        assertFalse(metronome.isPlaying());
        assertEquals(activity.getResources().getColor(R.drawable.metro_stop_white), color(fragment.statusIcon.getDrawable()));
    }

    @Test
    public void dialSetsTheBpmAndResumesPlayback() {
        assertEquals("120", fragment.bpmText.getText().toString());
        fragment.startBtn.performClick();
        // Each test turn sits half a bpm past a whole value at 3 dial units per bpm, and the
        // checked bpm is the whole value below it: 91.5 / 3 = 30.5, 120 + 30.5 = 150.5, shown as
        // 150.
        drag(91.5);
        // 120 bpm is dial position 240; a quarter turn adds 90 units, 30 bpm.
        assertEquals("150", fragment.bpmText.getText().toString());
        assertEquals(150, metronome.getCurrentConfig().getBpm());
        // The tock comes from the fragment's own sound pool, not the engine's, and playback is
        // still running after the drag.
        assertTrue(shadowOf(fragment.soundPool).wasResourcePlayed(R.raw.tock));
        assertTrue(metronome.isPlaying());
    }

    @Test
    public void soundEffectListSwitchesTheEffect() {
        // Opens the effect list dialog; its 12 rows are the available effects, with the current
        // one (row 0) marked.
        fragment.soundEffectSelectLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MetronomeListDialog);
        assertEquals("音色选择", text(dialog.getWindow().getDecorView(), R.id.title));
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.selectIcon).getVisibility());
        // Picking row 2 changes the name shown, the engine's current effect and every beat's sound
        // label, which is the effect name plus a number, and moves the mark from row 0 to row 2.
        shadowOf(list).performItemClick(2);
        assertEquals("木鱼", fragment.soundEffectNameTv.getText().toString());
        assertEquals("木鱼", metronome.getCurrentSoundEffect().getName());
        assertEquals("木鱼1", text(fragment.mainBeatsLayout.getChildAt(0), R.id.soundTv));
        assertEquals("木鱼2", text(fragment.mainBeatsLayout.getChildAt(1), R.id.soundTv));
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.selectIcon).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.selectIcon).getVisibility());
    }

    @Test
    public void beatCountListOffersTwoToSixteen() {
        fragment.beatsLayout.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // 15 entries cover 2 to 16 beats, so list position p means p + 2 beats, e.g. position 4 is
        // 6 beats.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("2 拍", text(list.getAdapter().getView(0, null, list), R.id.textView));
        assertEquals("16 拍", text(list.getAdapter().getView(14, null, list), R.id.textView));
        shadowOf(list).performItemClick(4);
        assertEquals("节拍 6", fragment.beatsTv.getText().toString());
        assertEquals(6, fragment.mainBeatsLayout.getChildCount());
        assertEquals(6, metronome.getCurrentConfig().getBars().get(0).getBeats().size());
    }

    @Test
    public void rhythmGridAppliesToEveryBeat() {
        fragment.rhythmSelectLayout.performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // 15 rhythm types; the grid disables the one in use, so cell 0 is disabled at first and
        // enabled once cell 8 is chosen.
        assertEquals(15, grid.getAdapter().getCount());
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout).isEnabled());
        // Choosing a rhythm here applies it to every beat of the first bar, each getting 4 notes
        // and a four-line sound label.
        grid.getAdapter().getView(8, null, grid).performClick();
        assertEquals(Long.valueOf(108), metronome.getCurrentRhythmType().getId());
        for (MetroBeat beat : metronome.getCurrentConfig().getBars().get(0).getBeats()) {
            assertEquals(Long.valueOf(108), beat.getRhythmTypeId());
            assertEquals(4, beat.getNotes().size());
        }
        assertEquals("架子鼓2\n架子鼓3\n架子鼓3\n架子鼓3", text(fragment.mainBeatsLayout.getChildAt(1), R.id.soundTv));
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout).isEnabled());
        assertFalse(grid.getAdapter().getView(8, null, grid).findViewById(R.id.layout).isEnabled());
    }

    @Test
    public void beatSettingsApplyOnlyOnOk() {
        View cell = fragment.mainBeatsLayout.getChildAt(1);
        cell.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MetronomeBeatSettingDialog);
        assertEquals("第 [2] 拍设置", text(dialog.getWindow().getDecorView(), R.id.title));
        // The triangle marks the cell being edited; the other cells keep it invisible.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.sanjiaoIcon).getVisibility());
        assertEquals(View.INVISIBLE, fragment.mainBeatsLayout.getChildAt(0).findViewById(R.id.sanjiaoIcon).getVisibility());

        // The beat's own rhythm: 4 sixteenths.
        dialog.findViewById(R.id.rhythmIcon).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // This grid opens from the beat dialog, so cell 8 sets rhythm 108 on the beat being edited
        // only, giving 4 note rows.
        grid.getAdapter().getView(8, null, grid).performClick();
        ListView notes = dialog.findViewById(R.id.listView);
        assertEquals(4, notes.getAdapter().getCount());

        // First note: a new sound, previewed when picked, and a volume.
        View row = notes.getAdapter().getView(0, null, notes);
        row.findViewById(R.id.soundLayout).performClick();
        Dialog soundDialog = ShadowDialog.getLatestDialog();
        assertTrue(soundDialog instanceof MetronomeSoundSeleteDialog);
        // Cleared so the preview check below sees only the playback caused by the chip click.
        shadowOf(metronome.soundPool).clearPlayed();
        ViewGroup effects = soundDialog.findViewById(R.id.listView);
        assertEquals(12, effects.getChildCount());
        // Effect row 2 is the 木鱼 group; the first child of its flow layout wraps the chip for its
        // first sound.
        TextView chip = (TextView) ((ViewGroup) ((ViewGroup) effects.getChildAt(2).findViewById(R.id.flowLayout)).getChildAt(0)).getChildAt(0);
        assertEquals("木鱼1", chip.getText().toString());
        chip.performClick();
        // The chosen chip is disabled, which marks it as the note's current sound.
        assertFalse(chip.isEnabled());
        assertTrue(shadowOf(metronome.soundPool).wasPathPlayed("assets/beat/木鱼/01.wav"));
        assertEquals("木鱼1", text(row, R.id.soundNameTv));
        SeekBar volume = row.findViewById(R.id.seekBar);
        // Progress 50 becomes volume 0.5 on the note; the listener is called by hand because
        // setProgress alone does not signal the end of a drag.
        volume.setProgress(50);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        // Before OK the engine's second beat still has the default: rhythm 100 and a single note.
        MetroBeat beat = metronome.getCurrentConfig().getBars().get(0).getBeats().get(1);
        assertEquals(Long.valueOf(100), beat.getRhythmTypeId());
        assertEquals(1, beat.getNotes().size());

        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        beat = metronome.getCurrentConfig().getBars().get(0).getBeats().get(1);
        assertEquals(Long.valueOf(108), beat.getRhythmTypeId());
        MetroNote first = beat.getNotes().get(0);
        assertEquals("木鱼1", first.getSound().getName());
        assertEquals(0.5f, first.getVolume(), 0.001f);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // After OK the cell lists four sounds, one per note, and its triangle is hidden again.
        assertEquals(4, text(fragment.mainBeatsLayout.getChildAt(1), R.id.soundTv).split("\n").length);
        assertEquals(View.INVISIBLE, fragment.mainBeatsLayout.getChildAt(1).findViewById(R.id.sanjiaoIcon).getVisibility());
    }

    @Test
    public void resetAfterConfirmRestoresTheDefaults() {
        // Changes bpm, the beat count (position 1, 3 beats) and the effect (row 3) so the reset
        // has something to undo.
        drag(91.5);
        fragment.beatsLayout.performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(1);
        fragment.soundEffectSelectLayout.performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(3);

        fragment.resetBtn.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reset runs only from the positive button of the confirm dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("120", fragment.bpmText.getText().toString());
        assertEquals("节拍 4", fragment.beatsTv.getText().toString());
        assertEquals("架子鼓", fragment.soundEffectNameTv.getText().toString());
        assertEquals(4, fragment.mainBeatsLayout.getChildCount());
        // A volume of 1.0 on beat 3's note shows the beats themselves were rebuilt, not only the
        // labels.
        assertEquals(1.0f, metronome.getCurrentConfig().getBars().get(0).getBeats().get(2).getNotes().get(0).getVolume(), 0.001f);
        // The dial follows: a small turn goes on from 120.
        drag(7.5);
        assertEquals("122", fragment.bpmText.getText().toString());
    }

    @Test
    public void settingButtonOpensMetroSettings() {
        fragment.settingBtn.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MetroSettingActivity.class.getName(), started.getComponent().getClassName());
        // Building the started intent into a real activity checks that the settings screen comes
        // up from it.
        MetroSettingActivity settings = Robolectric.buildActivity(MetroSettingActivity.class, started).setup().get();
        assertNotNull(settings.findViewById(R.id.checkUpdateLayout));
    }

    @Test
    public void configIsKeptAcrossARestart() {
        fragment.beatsLayout.performClick();
        // Position 3 is 5 beats, effect row 4 is 动感鼓, and the -28.5 degree turn gives 120 - 9.5 =
        // 110.5, shown as 110.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(3);
        fragment.soundEffectSelectLayout.performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(4);
        drag(-28.5);
        // The first activity is fully torn down before open() clears the engine singleton, so the
        // values checked next must come from what the first engine kept.
        controller.pause().stop().destroy();

        open();
        assertEquals("节拍 5", fragment.beatsTv.getText().toString());
        assertEquals(5, fragment.mainBeatsLayout.getChildCount());
        assertEquals("动感鼓", fragment.soundEffectNameTv.getText().toString());
        assertEquals("110", fragment.bpmText.getText().toString());
        assertEquals("动感鼓1", text(fragment.mainBeatsLayout.getChildAt(0), R.id.soundTv));
    }
}
