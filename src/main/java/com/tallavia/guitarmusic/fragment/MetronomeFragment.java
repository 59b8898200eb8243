/*
 * Runs a metronome screen: a rotary dial sets the tempo, a button starts and stops playback, and
 * dialogs change the sound effect, beats per bar and rhythm type on the shared Metronome instance.
 * The fragment registers itself as a MetronomeListener in onCreateView and removes itself in
 * onDestroyView. Control flows one way: clicks call into Metronome, and Metronome reports back
 * through the listener callbacks, which update text and icons and rebuild the beat views from the
 * config's first bar. The dial value and bpm are kept in step by bpm = temp / 3 + 40 and its
 * inverse temp = (bpm - 40) * 3.
 */
package com.tallavia.guitarmusic.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.MetroSettingActivity;
import com.tallavia.guitarmusic.bean.MetroBar;
import com.tallavia.guitarmusic.bean.MetroBeat;
import com.tallavia.guitarmusic.bean.MetroConfig;
import com.tallavia.guitarmusic.bean.MetroNote;
import com.tallavia.guitarmusic.bean.MetroRhythmType;
import com.tallavia.guitarmusic.bean.MetroSoundEffect;
import com.tallavia.guitarmusic.dialog.MetronomeBeatSettingDialog;
import com.tallavia.guitarmusic.dialog.MetronomeListDialog;
import com.tallavia.guitarmusic.dialog.MetronomeRhythmSeleteDialog;
import com.tallavia.guitarmusic.view.RotateControlView;
import com.garvorio.base.fragment.SelectableFragment;
import com.garvorio.base.util.CommonUtil;

import app.metronome.Metronome;
import app.metronome.MetronomeListener;

import java.util.ArrayList;
import java.util.List;

public class MetronomeFragment extends SelectableFragment implements View.OnClickListener, MetronomeListener {

    /**
     * The default of 100 is replaced by the metronome's configured bpm once it is initialized in
     * onCreateView.
     */
    public int bpm = 100;
    public RotateControlView rotateControl;
    public View startBtn;
    public TextView bpmText;
    public SoundPool soundPool;
    public ImageView statusIcon;
    public Metronome metronome;
    public View soundEffectSelectLayout;
    public View rhythmSelectLayout;
    public LinearLayout mainBeatsLayout;
    public LinearLayout beatsLayout;
    public ImageView rhythmIcon;
    public TextView soundEffectNameTv;
    public TextView beatsTv;
    /**
     * Holds one arrow icon per beat view; it is refilled by rebuildBeatViews and marks the beat
     * whose settings dialog is open.
     */
    public List<View> beatViews = new ArrayList<>();
    public View settingBtn;
    public View resetBtn;
    /**
     * Kept so rebuildBeatViews can inflate beat layouts when listener callbacks arrive after
     * onCreateView.
     */
    public LayoutInflater inflater;
    /**
     * Records whether playback was running when a dial drag began, so it can resume when the drag
     * ends.
     */
    public boolean wasPlaying;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_metronome, null);
        CommonUtil.setToolBarPaddingAndHeight(getActivity(), rootView.findViewById(R.id.toolbar), 44);
        mainBeatsLayout = (LinearLayout) rootView.findViewById(R.id.mainBeatsLayout);
        settingBtn = rootView.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);
        resetBtn = rootView.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(this);
        rotateControl = (RotateControlView) rootView.findViewById(R.id.rotate);
        startBtn = rootView.findViewById(R.id.startBtn);
        statusIcon = (ImageView) rootView.findViewById(R.id.statStopIcon);
        startBtn.setOnClickListener(this);
        bpmText = (TextView) rootView.findViewById(R.id.beat_bpm_et);
        soundEffectSelectLayout = rootView.findViewById(R.id.soundEffectSelectLayout);
        soundEffectSelectLayout.setOnClickListener(this);
        rhythmSelectLayout = rootView.findViewById(R.id.rhythmSelectLayout);
        rhythmSelectLayout.setOnClickListener(this);
        rhythmIcon = (ImageView) rootView.findViewById(R.id.rhythmIcon);
        soundEffectNameTv = (TextView) rootView.findViewById(R.id.soundEffectNameTv);
        beatsLayout = (LinearLayout) rootView.findViewById(R.id.beatsLayout);
        beatsLayout.setOnClickListener(this);
        beatsTv = (TextView) rootView.findViewById(R.id.beatsTv);
        // This pool, with at most 10 streams, plays only the dial's click sound and is released in
        // onDestroyView.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // The sample id is captured by the dial listener below.
        final int soundId = soundPool.load(getActivity(), R.raw.tock, 1);
        rotateControl.setOnTempChangeListener(new RotateControlView.OnTempChangeListener() {

            @Override
            public void onTempChanged(final int temp) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        int oldBpm = bpm;
                        // Integer division maps the dial to bpm: temps 180, 181 and 182 all give
                        // 180 / 3 + 40 = 100, so the click and text update happen only when the
                        // bpm actually steps.
                        bpm = temp / 3 + 40;
                        if (bpm != oldBpm) {
                            soundPool.play(soundId, 0.3f, 0.3f, 0, 0, 1);
                            bpmText.setText(bpm + "");
                        }
                    }
                });
            }

            @Override
            public void onTouchStart() {
                // Playback stops while the dial is dragged, and the new bpm is sent to the
                // metronome only on touch end, not on each step.
                wasPlaying = metronome.isPlaying();
                metronome.stopPlayback();
            }

            @Override
            public void onTouchEnd() {
                // setBpm is skipped when the dragged value matches the config, as when a drag
                // returns to its start.
                if (bpm != metronome.getCurrentConfig().getBpm()) {
                    metronome.setBpm(bpm);
                }
                if (wasPlaying) {
                    metronome.startPlayback();
                }
            }
        });
        // The dial listener above reads metronome only on user touches, which come after this
        // assignment.
        metronome = Metronome.getInstance(getActivity().getApplicationContext());
        metronome.initialize();
        bpm = metronome.getCurrentConfig().getBpm();
        // The inverse mapping puts the dial where the forward mapping returns the same bpm: 100
        // gives (100 - 40) * 3 = 180, and 180 maps back to 100.
        rotateControl.setTemp((bpm - 40) * 3);
        // Registration comes after the initial state is read; onDestroyView removes the listener
        // before releasing the sound pool.
        metronome.addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering keeps the metronome instance from calling into views that no longer exist.
        metronome.removeListener(this);
        soundPool.release();
    }

    @Override
    public void onPlayStart(MetroConfig config) {
        // Unlike onBeat, the start and stop callbacks set the icon directly, without posting to
        // the UI thread.
        statusIcon.setImageResource(R.drawable.metro_play_white);
    }

    @Override
    public void onPlayStop(MetroConfig config) {
        statusIcon.setImageResource(R.drawable.metro_stop_white);
    }

    @Override
    public void onBeat(MetroConfig config, final int beatIndex) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each child's tag is its beat index, set in rebuildBeatViews, so only the child
                // whose tag equals beatIndex gets the playing background and the rest are reset.
                int count = mainBeatsLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    ViewGroup v = (ViewGroup) mainBeatsLayout.getChildAt(i);
                    View beatInfoLayout = v.findViewById(R.id.beatInfoLayout);
                    int tag = (Integer) v.getTag();
                    if (beatIndex == tag) {//高亮本节拍
                        beatInfoLayout.setBackgroundResource(R.drawable.metro_beat_info_playing_bg);
                    } else {//非高亮
                        beatInfoLayout.setBackgroundResource(R.drawable.metro_beat_info_bg);
                    }
                }
            }
        });
    }

    @Override
    public void onSoundEffectChange(MetroConfig config, MetroSoundEffect newEffect) {
        soundEffectNameTv.setText(newEffect.getName());
        // A change of sound effect, rhythm type or beat count, or a replaced beat, rebuilds every
        // beat view from the config.
        rebuildBeatViews(config);
    }

    @Override
    public void onRhythmTypeChange(MetroConfig config, MetroRhythmType newType) {
        rhythmIcon.setImageResource(newType.getIconWhite());
        rebuildBeatViews(config);
    }

    @Override
    public void onBeatCountChange(MetroConfig config, int newCount) {
        beatsTv.setText("节拍 " + newCount);
        rebuildBeatViews(config);
    }

    @Override
    public void onBpmChange(MetroConfig config) {
        bpm = config.getBpm();
        bpmText.setText(bpm + "");
        rotateControl.setTemp((bpm - 40) * 3);
    }

    @Override
    public void onBeatReplace(MetroConfig config, int beatIndex, MetroBeat newBeat) {
        rebuildBeatViews(config);
    }

    @Override
    public void onClick(View v) {
        if (v == startBtn) {
            // Only playback is toggled here; the status icon changes through onPlayStart and
            // onPlayStop.
            if (metronome.isPlaying()) {
                metronome.stopPlayback();
            } else {
                metronome.startPlayback();
            }
        } else if (v == soundEffectSelectLayout) {//音色选择
            MetronomeListDialog dialog = new MetronomeListDialog(getActivity(), "音色选择", null);
            List<MetronomeListDialog.KeyedItem> items = new ArrayList<>();
            for (MetroSoundEffect soundEffect : metronome.getSoundEffects()) {
                // Each item's key is the effect id, and the current effect is marked selected by
                // reference comparison.
                MetronomeListDialog.ListItem item = new MetronomeListDialog.ListItem(soundEffect.getId() + "", soundEffect.getName());
                items.add(item);
                if (soundEffect == metronome.getCurrentSoundEffect()) {
                    item.selected = true;
                }
            }
            dialog.setOnItemSelectListener(new MetronomeListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int id, MetronomeListDialog.KeyedItem item, Object data) {
                    // The callback's id is used as an index into the same list the items were
                    // built from, so the list order must not change while the dialog is open.
                    MetroSoundEffect soundEffect = metronome.getSoundEffects().get(id);
                    metronome.setSoundEffect(soundEffect);
                }
            });
            dialog.setItems(items);
            dialog.show();
        } else if (v == beatsLayout) {//节拍选择
            MetronomeListDialog dialog = new MetronomeListDialog(getActivity(), "节拍选择", null);
            List<MetronomeListDialog.KeyedItem> items = new ArrayList<>();
            // The dialog offers 2 through 16 beats, 15 items in all; each key is the count as
            // text.
            for (int i = 2; i <= 16; i++) {
                MetronomeListDialog.ListItem item = new MetronomeListDialog.ListItem(i + "", i + " 拍");
                items.add(item);
                if (i == metronome.getCurrentConfig().getBeatCount()) {
                    item.selected = true;
                }
            }
            dialog.setOnItemSelectListener(new MetronomeListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int id, MetronomeListDialog.KeyedItem item, Object data) {
                    // The key is parsed back into the count, so picking "7" calls setBeatCount(7).
                    metronome.setBeatCount(Integer.parseInt(item.getKey()));
                }
            });
            dialog.setItems(items);
            dialog.show();
        } else if (v == rhythmSelectLayout) {//节奏选择
            // The current rhythm type id is passed in so the dialog knows the present choice.
            MetronomeRhythmSeleteDialog dialog = new MetronomeRhythmSeleteDialog(getActivity(), metronome.getCurrentRhythmType().getId(), new MetronomeRhythmSeleteDialog.RhythmSelectListener() {

                @Override
                public void onRhythmSelected(MetroRhythmType rhythmType) {
                    rhythmIcon.setImageResource(rhythmType.getIconWhite());
                    // The icon is set at once. onRhythmTypeChange also sets it and rebuilds the
                    // beats.
                    metronome.setRhythmType(rhythmType);
                }
            });
            dialog.show();
        } else if (v == settingBtn) {
            startActivity(new Intent(getActivity(), MetroSettingActivity.class));
        } else if (v == resetBtn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("重置提示");
            builder.setMessage("确定要重置当前设置到默认配置吗");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Only the positive button resets to defaults; the negative button does
                    // nothing beyond closing the dialog.
                    metronome.applyDefaults();
                    Toast.makeText(getActivity(), "重置成功", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            builder.show();
        }
    }

    /**
     * Builds one view per beat of the first bar only. Each view has a fixed 144dp height and
     * weight 1, so the beats share the row equally, and its tag holds the beat index used by
     * onBeat for highlighting.
     */
    public final void rebuildBeatViews(MetroConfig config) {
        mainBeatsLayout.removeAllViews();
        // The arrow list is cleared together with the layout, so it only ever holds icons of the
        // current beat views.
        beatViews.clear();
        for (int i = 0; i < config.getBars().get(0).getBeats().size(); i++) {
            final MetroBeat beat = config.getBars().get(0).getBeats().get(i);
            final LinearLayout beatLayout = (LinearLayout) inflater.inflate(R.layout.metro_beat_info, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(), 144));
            lp.weight = 1;
            beatLayout.setTag(i);
            mainBeatsLayout.addView(beatLayout, lp);
            // This final copy of the loop index is captured by the click listener for the settings
            // dialog.
            final int beatIndex = i;
            beatViews.add(beatLayout.findViewById(R.id.sanjiaoIcon));
            beatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog settingDialog = new MetronomeBeatSettingDialog(getActivity(), beatIndex, beat);
                    settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            for (View view : beatViews) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    settingDialog.show();
                    // While a beat's settings dialog is open, only that beat's arrow is visible,
                    // and dismissing the dialog hides all arrows.
                    for (View view : beatViews) {
                        if (view == beatLayout.findViewById(R.id.sanjiaoIcon)) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            TextView soundTv = (TextView) beatLayout.findViewById(R.id.soundTv);
            String name = "";
            // Note sound names are joined by newlines without a trailing one: notes named A and B
            // give "A\nB", and a beat with no notes shows empty text.
            for (int j = 0; j < beat.getNotes().size(); j++) {
                MetroNote note = beat.getNotes().get(j);
                if (j == beat.getNotes().size() - 1) {
                    name += note.getSound().getName();
                } else {
                    name += note.getSound().getName() + "\n";
                }
            }
            soundTv.setText(name);
            ImageView icon = (ImageView) beatLayout.findViewById(R.id.rhythmIcon);
            // The icon comes from the beat's own rhythm type id and uses the black variant, unlike
            // the white icon in the toolbar.
            icon.setImageResource(metronome.findRhythmType(beat.getRhythmTypeId()).getIconBlack());
        }
    }
}
