/*
 * Shows a bottom grid of the Metronome's rhythm types, drawing the currently selected one
 * disabled. A tap reports the rhythm to the listener at once, moves the selection to the tapped id
 * and redraws the grid. The dialog stays open after a choice and closes only through its cancel
 * button.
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
import android.widget.GridView;
import android.widget.ImageView;

import app.metronome.Metronome;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.MetroRhythmType;

import java.util.List;

public class MetronomeRhythmSeleteDialog extends Dialog implements View.OnClickListener {
	private View cancelBtn;
	private List<MetroRhythmType> rhythms;
	private GridView gridView;
	/**
	 * Compared with equals against each rhythm id; when it is null no cell matches, so every cell
	 * stays enabled.
	 */
	private Long selectedId;
	public static interface RhythmSelectListener{
		void onRhythmSelected(MetroRhythmType rhythm);
	}
	private RhythmSelectListener listener;
	
	class RhythmItemHolder{
		View layout;
		ImageView iconView;
	}
	
	private class RhythmAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return rhythms.size();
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
		public View getView(final int position, View view, ViewGroup arg2) {
			Log.e("metro_debug", "getView "+position);
			if (view == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.metro_rhythm_setting_item, null);
				RhythmItemHolder _holder = new RhythmItemHolder();
				_holder.layout = view.findViewById(R.id.layout);
				_holder.iconView = (ImageView)view.findViewById(R.id.icon);
				view.setTag(_holder);
			}
			RhythmItemHolder holder = (RhythmItemHolder) view.getTag();
			MetroRhythmType rhythm = rhythms.get(position);
			holder.iconView.setImageResource(rhythm.getIconWhite());
			// The selected cell is disabled, and every other cell is re-enabled explicitly because
			// rows are recycled.
			if (rhythm.getId().equals(selectedId))
				holder.layout.setEnabled(false);
			else holder.layout.setEnabled(true);
			// The listener is called without a null check, so the constructor must be given a
			// non-null one.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					listener.onRhythmSelected(rhythms.get(position));
					// Leaves selectedId holding the tapped rhythm's id, e.g. tapping position 2
					// takes the id of rhythms.get(2).
					for (int i = 0; i < rhythms.size(); i++){
						if (i == position)
							selectedId = rhythms.get(i).getId();
					}
					// The redraw re-enables the old cell and disables the new one.
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Assigned in the constructor; the click handlers reach it through the enclosing instance.
	 */
	private RhythmAdapter adapter;
	
	public MetronomeRhythmSeleteDialog(Context context, Long selectedId, RhythmSelectListener listener) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		
		// The rhythm list is fetched once, so later changes in the Metronome are not shown while
		// the dialog is open.
		rhythms = Metronome.getInstance(context).getRhythmTypes();
		this.listener = listener;
		this.selectedId = selectedId;
		
		setContentView(R.layout.metro_rhythm_setting);
		
		initWindow(context);
		
		getWindow().setGravity(Gravity.BOTTOM);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		gridView = (GridView)findViewById(R.id.gridView);
		adapter = new RhythmAdapter();
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Full display width with a 0.4 dim behind, darker than the beat dialog's 0.1.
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
