/*
 * Shows a bottom dialog to pick a note's sound. Sounds are grouped by sound effect, and each
 * effect gets a row with its name and a flow of sound buttons. The constructor builds all rows
 * eagerly by calling the adapter's getView itself and adding each result to a LinearLayout, with
 * no AdapterView involved. The button whose path matches the note's current sound starts disabled.
 * A tap re-enables every button, disables the tapped one, reports the sound to the listener and
 * plays it as a preview.
 */
package com.tallavia.guitarmusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.metronome.Metronome;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.MetroNote;
import com.tallavia.guitarmusic.bean.MetroSound;
import com.tallavia.guitarmusic.bean.MetroSoundEffect;
import com.garvorio.base.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MetronomeSoundSeleteDialog extends Dialog implements View.OnClickListener {
	private View cancelBtn;
	private LinearLayout listView;
	private List<MetroSoundEffect> effects;
	/**
	 * Holds every sound button from every effect row, so a tap can reset enable state across all
	 * groups, not just its own row.
	 */
	private List<TextView> soundViews = new ArrayList<TextView>();
	private MetroNote note;
	public static interface SoundSelectListener{
		void onSoundSelected(MetroSound sound);
	}
	private SoundSelectListener listener;
	
	private class SoundEffectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return effects.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int soundEffectPos, View view, ViewGroup arg2) {
			final MetroSoundEffect effect = effects.get(soundEffectPos);
			view = LayoutInflater.from(getContext()).inflate(R.layout.metro_sound_setting_list_item, null);
			TextView soundEffectNameTv = (TextView) view.findViewById(R.id.soundEffectNameTv);
			soundEffectNameTv.setText(effect.getName());
			FlowLayout flowLayout = (FlowLayout)view.findViewById(R.id.flowLayout);
			
			for (final MetroSound sound:effect.getSounds()){
				final ViewGroup soundView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.metro_sound_item, null);
				final TextView tv = (TextView)soundView.findViewById(R.id.tv);
				soundViews.add(tv);
				// Matched by path, so the note's sound must be non-null; if two effects share a
				// path, both of their buttons start disabled.
				if (sound.getPath().equals(note.getSound().getPath())){
					tv.setEnabled(false);
				}
				else tv.setEnabled(true);
				tv.setText(sound.getName());
				
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only one button across all groups ends up disabled, marking the current
						// choice.
						for (TextView v:soundViews)
							v.setEnabled(true);
						tv.setEnabled(false);
						if (listener != null)
							listener.onSoundSelected(sound);
						
						// Preview playback runs whether or not a listener is set, and the dialog
						// stays open for further tries.
						Metronome.getInstance(getContext()).playSound(sound.getPath());
					}
				});
				
				flowLayout.addView(soundView);
			}
			
			return view;
		}
		
	}
	
	public MetronomeSoundSeleteDialog(Context context, String noteName, final MetroNote note, SoundSelectListener listener) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		
		effects = Metronome.getInstance(context).getSoundEffects();
		this.listener = listener;
		this.note = note;
		
		setContentView(R.layout.metro_sound_setting);
		
		initWindow(context);
		
		getWindow().setGravity(Gravity.BOTTOM);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		((TextView)findViewById(R.id.title)).setText("["+noteName+"] 音效设置");
		
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		listView = (LinearLayout)findViewById(R.id.listView);
		
		SoundEffectAdapter adapter = new SoundEffectAdapter();
		int count = adapter.getCount();
		// Builds every effect row up front with null for both the recycled view and the parent,
		// since there is no adapter view to recycle rows.
		for (int i = 0; i < count; i++){
			View itemView = adapter.getView(i, null, null);
			listView.addView(itemView);
		}
	}
	
	/**
	 * Full display width with a 0.4 dim behind the dialog.
	 */
	private void initWindow(Context context) {
		// 获取屏幕信息
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);
		
		lp.dimAmount = 0.4f;
		//设置Window flag
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public void onClick(View view) {
		if (view == cancelBtn){
			dismiss();
		}
	}
}
