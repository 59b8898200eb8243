/*
 * A player bar, hidden at first, that shows the state of the AudioPlayer from getInstance and
 * passes the user's play, pause, close and seek actions back to it. Construction inflates the
 * layout, wires the click and seek listeners, and registers the view as a player listener.
 * Detaching from the window unregisters it. Every player callback posts its view changes through
 * one Handler, so they run on the thread that built the view. The callbacks move the bar through
 * loading (spinner shown, play disabled), ready, playing (pause icon), paused (play icon), failed
 * (error text and toast) and stopped or finished (hidden).
 */
package com.tallavia.guitarmusic.audioplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.garvorio.base.audioplayer.Audio;
import com.garvorio.base.audioplayer.AudioPlayer;

@SuppressLint("NewApi")
public class AudioPlayerController extends LinearLayout implements AudioPlayer.AudioPlayerListener,View.OnClickListener{

	public Button playButton;
	public ProgressBar loadProgress;
	public TextView loadFailView;
	public AudioPlayer audioPlayer;
	/**
	 * Created with the view, so it is bound to the looper of the constructing thread. Each
	 * callback below posts through it instead of touching views directly.
	 */
	public Handler handler = new Handler();
	public SeekBar seekBar;
	public TextView songInfoView;
	public TextView totalTimeView;
	public LayoutInflater inflater;
	public View closeButton;
	
	public AudioPlayerController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public AudioPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AudioPlayerController(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * All three constructors call this. The bar starts GONE and stays hidden until a callback such
	 * as onStartPrepare or onPlayerStart makes it visible.
	 */
	public final void initViews(){
		this.setVisibility(View.GONE);
		
		inflater=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout as children of this LinearLayout,
		// and the findViewById calls below depend on that.
		inflater.inflate(R.layout.song_player_controller, this);
		findViewById(R.id.controller);
		TextView titleView=(TextView)findViewById(R.id.title);
		loadFailView=(TextView)findViewById(R.id.audioLoadfail);
		totalTimeView=(TextView)findViewById(R.id.totolTime);
		playButton=(Button)findViewById(R.id.play);
		loadProgress=(ProgressBar) findViewById(R.id.audioload);
		closeButton=findViewById(R.id.closeBtn);
		seekBar=(SeekBar)findViewById(R.id.seekBar);
		songInfoView=(TextView)findViewById(R.id.songInfo);
		playButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener());


		audioPlayer=AudioPlayer.getInstance(this.getContext());
		// Registration happens only here, at construction, while onDetachedFromWindow removes it.
		// Nothing in this class registers again after a detach.
		audioPlayer.registerListener(this);
	}

	@Override
	public void onClick(View v) {
		// Play toggles on the player's own isPlaying state. The icon is not changed here;
		// onPlayerStart and onPlayerPause change it once the player reports back.
		if(v==playButton){
			if(audioPlayer.isPlaying()){
				audioPlayer.pause();
			}else{
				audioPlayer.start();
			}
		}else if(v==closeButton){
			// Hides the bar at once as well as stopping, so it disappears before onStop is
			// delivered.
			audioPlayer.stop();
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		audioPlayer.unRegisterListener(this);
	}

	@Override
	public void onLoadError(final Audio audio) {
		// Sets the play icon and re-enables the button so the user can try again, and shows the
		// failure text in place of the spinner.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(AudioPlayerController.this.getContext(), "加载音频资源失败！！",Toast.LENGTH_SHORT).show();
				playButton.setBackgroundResource(R.drawable.btn_play_style);
				loadProgress.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
				playButton.setEnabled(true);
				songInfoView.setText(audio.getDescription());
			}
		});
		
	}

	@Override
	public void onPalyerCompletion(Audio audio) {
		// Only hides the bar. The button icon and enabled state stay as they were until the next
		// callback resets them.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioPlayerController.this.setVisibility(View.GONE);
			}
		});
		
	}

	@Override
	public void onPlayerBufferingUpdate(Audio audio,final int secondaryProgress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				seekBar.setSecondaryProgress(secondaryProgress);
			}
		});
		
	}

	@Override
	public void onPlayerPause(final Audio audio) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioPlayerController.this.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.btn_play_style);
				loadProgress.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				playButton.setEnabled(true);
				songInfoView.setText(audio.getDescription());
			}
		});
		
	}

	@Override
	public void onPlayerStart(final Audio audio) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioPlayerController.this.setVisibility(View.VISIBLE);
				// The pause icon marks the button as the pause action while playing.
				// onPlayerPause, onLoadError and onStop restore the play icon.
				playButton.setBackgroundResource(R.drawable.btn_pause_style);
				loadFailView.setVisibility(View.GONE);
				playButton.setEnabled(true);
				loadProgress.setVisibility(View.GONE);
				songInfoView.setText(audio.getDescription());
			}
		});
	}

	@Override
	public void onPrepared(final Audio audio) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Leaves the button icon unchanged; it is set once playback starts or pauses.
				AudioPlayerController.this.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				playButton.setEnabled(true);
				songInfoView.setText(audio.getDescription());
			}
		});
		
	}

	@Override
	public void onProgress( Audio audio, final int currProgress,final int totalProgress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// A fraction of 100: for example, 92500 of 185000 gives 50. A totalProgress of 0
				// makes the float division NaN or Infinity, and the int cast turns that into 0 or
				// Integer.MAX_VALUE.
				seekBar.setProgress((int)(((float)currProgress/totalProgress)*100));
				// Shows the total length as minutes:seconds with the seconds zero-padded. For
				// example, 185000 ms gives 185 % 60 = 5 seconds and 185000 / 60000 = 3 minutes,
				// printed as 3:05.
				int secondLog=totalProgress/1000%60;
				if(secondLog<10)
					totalTimeView.setText(totalProgress/60000+":0"+secondLog);
				else
					totalTimeView.setText(totalProgress/60000+":"+secondLog);
			}
		});
		
	}

	@Override
	public void onStartPrepare(final Audio audio) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioPlayerController.this.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
				// Disabled while loading so play can't be pressed before onPrepared or onLoadError
				// enables it again.
				playButton.setEnabled(false);
				songInfoView.setText(audio.getDescription());
			}
		});
		
	}

	@Override
	public void onStop(Audio audio) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioPlayerController.this.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.btn_play_style);
				loadProgress.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				playButton.setEnabled(true);
			}
		});
		
	}
	
	/**
	 * Records the bar position while the user drags and seeks the player only when the touch ends.
	 */
	public class SeekBarListener implements SeekBar.OnSeekBarChangeListener{

		public int progress;
		
		@Override
		public void onProgressChanged(SeekBar bar, int newProgress, boolean fromUser) {
			// fromUser is not checked, so this also records the positions that onProgress sets.
			this.progress=newProgress;
			Log.e("peace", "seek bar onProgressChanged arg1="+newProgress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			Log.e("peace", "seek bar onStartTrackingTouch");
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Passes the bar value last recorded in onProgressChanged; AudioPlayer decides how
			// seekTo reads it.
			AudioPlayerController.this.audioPlayer.seekTo(progress);
			Log.e("peace", "seek bar onStopTrackingTouch currPosition="+progress);
		}
		
	}

}
