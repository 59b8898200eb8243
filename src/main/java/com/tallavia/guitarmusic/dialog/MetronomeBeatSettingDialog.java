/*
 * Shows a bottom-anchored dialog for editing one beat of the metronome: it clones the given beat,
 * lists the clone's notes with their sound name and a volume bar, and lets the rhythm icon open a
 * rhythm picker. Every edit from the rows and the picker lands on the cloned working beat. Only
 * the OK button hands the original beat, the working copy and the index to Metronome.replaceBeat.
 * Cancel just dismisses, so the edits are dropped.
 */
package com.tallavia.guitarmusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.metronome.Metronome;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.MetroBeat;
import com.tallavia.guitarmusic.bean.MetroNote;
import com.tallavia.guitarmusic.bean.MetroRhythmType;
import com.tallavia.guitarmusic.bean.MetroSound;

public class MetronomeBeatSettingDialog extends Dialog implements View.OnClickListener {
	private View okBtn;
	private View cancelBtn;
	private TextView titleTv;
	private ImageView rhythmIcon;
	private ListView listView;
	private Activity activity;
	private NoteListAdapter noteAdapter;
	private MetroBeat beat;
	/**
	 * Working copy made by clone in the constructor; the adapter, sound picker and rhythm picker
	 * all read and write this one, never beat.
	 */
	private MetroBeat workingBeat;
	/**
	 * Zero-based position of the beat; the title adds one, so index 0 shows "第 [1] 拍设置".
	 */
	private int beatIndex;
	
	/**
	 * Caches one row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class NoteItemHolder{
		TextView noteIndexView;
		TextView soundNameView;
		SeekBar volumeBar;
		View soundLayout;
	}
	
	private class NoteListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Read live from the working beat, so notifyDataSetChanged after a rhythm change picks
			// up whatever note count the beat now has.
			return workingBeat.getNotes().size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses the recycled row when there is one, then rebinds it to note i. Both listeners are
		 * set again on every bind, replacing the ones captured for the row's previous position.
		 */
		@Override
		public View getView(final int i, View view, ViewGroup arg2) {
			Log.e("metro_debug", "getView i="+i+" view="+view);
			if (view == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.metro_beat_setting_note_item, null);
				NoteItemHolder _holder = new NoteItemHolder();
				_holder.noteIndexView = (TextView)view.findViewById(R.id.noteIndexTv);
				_holder.soundNameView = (TextView)view.findViewById(R.id.soundNameTv);
				_holder.volumeBar = (SeekBar)view.findViewById(R.id.seekBar);
				_holder.soundLayout = view.findViewById(R.id.soundLayout);
				view.setTag(_holder);
			}
			final NoteItemHolder holder = (NoteItemHolder) view.getTag();
			final MetroNote note = workingBeat.getNotes().get(i);
			// One-based label, e.g. i=2 gives "音符3"; the same text is later passed to the sound
			// dialog as the note name.
			holder.noteIndexView.setText("音符"+(i+1));
			holder.soundNameView.setText(note.getSound().getName());
			// Volume is shown as a percentage, e.g. 0.75 becomes 75; the int cast truncates any
			// fraction.
			holder.volumeBar.setProgress((int)(note.getVolume()*100/1));
			holder.soundLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new MetronomeSoundSeleteDialog(activity, holder.noteIndexView.getText().toString(), note, new MetronomeSoundSeleteDialog.SoundSelectListener() {
						
						@Override
						public void onSoundSelected(MetroSound sound) {
							// Writes straight onto the working beat's note and updates only this
							// row's text, without refreshing the adapter.
							note.setSound(sound);
							holder.soundNameView.setText(sound.getName());
						}
					}).show();
					
				}
			});
			holder.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) {
					// Volume is written only on release, as progress/100, e.g. 40 becomes 0.4f;
					// changes while dragging are only logged.
					note.setVolume(seekbar.getProgress()*1.0f/100);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
					Log.e("metro_debug", "onProgressChanged i="+i+" progress="+progress);
				}
			});
			return view;
		}
		
	}
	
	public MetronomeBeatSettingDialog(Context context, int beatIndex, MetroBeat beat) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		
		activity = (Activity)context;
		this.beatIndex = beatIndex;
		this.beat = beat;
		// Edits go to the clone so that beat itself is left to replaceBeat on OK.
		workingBeat = beat.clone();
		
		setContentView(R.layout.metro_beat_setting);
		
		initWindow(context);
		
		getWindow().setGravity(Gravity.BOTTOM);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		titleTv = (TextView)findViewById(R.id.title);
		titleTv.setText("第 ["+(beatIndex+1)+"] 拍设置");
		
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		okBtn = findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		
		rhythmIcon = (ImageView)this.findViewById(R.id.rhythmIcon);
		rhythmIcon.setOnClickListener(this);
		
		listView = (ListView)this.findViewById(R.id.listView);
		noteAdapter = new NoteListAdapter();
		listView.setAdapter(noteAdapter);
		
		
		// The initial icon comes from the original beat's rhythm type id, looked up through the
		// Metronome singleton.
		rhythmIcon.setImageResource(Metronome.getInstance(context).findRhythmType(beat.getRhythmTypeId()).getIconWhite());
	}
	
	/**
	 * Stretches the dialog to the display width and turns on dimming of the window behind it.
	 */
	private void initWindow(Context context) {
		// 获取屏幕信息
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);
		
		lp.dimAmount = 0.1f;
		//设置Window flag
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public void onClick(View view) {
		if (view == cancelBtn){
			dismiss();
		}
		else if (view == rhythmIcon){
			// The picker opens with the working beat's current rhythm marked as selected.
			new MetronomeRhythmSeleteDialog(activity, workingBeat.getRhythmTypeId(), new MetronomeRhythmSeleteDialog.RhythmSelectListener() {
				@Override
				public void onRhythmSelected(MetroRhythmType rhythm) {
					rhythmIcon.setImageResource(rhythm.getIconWhite());
					// The working beat is passed in with its index; the list refresh after it
					// makes the rows follow whatever notes the beat then holds.
					Metronome.getInstance(activity).setBeatRhythm(beatIndex, workingBeat,rhythm);
					noteAdapter.notifyDataSetChanged();
				}
			}).show();
		}
		else if (view == okBtn){
			// Both the untouched original and the edited copy go to the Metronome, so it can swap
			// one for the other at beatIndex.
			Metronome.getInstance(activity).replaceBeat(beat, workingBeat, beatIndex);
			dismiss();
		}
	}
}
