/*
 * One sounded note inside a beat: its sound, a volume and a play time, plus a copy method.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

public class MetroNote extends Identity{
	public MetroSound sound;
	/**
	 * Starts at 1.0f rather than 0.
	 */
	public float volume=1.0f;
	public long playTime;//音符播放时间

	public long getPlayTime() {
		return playTime;
	}

	public MetroSound getSound() {
		return sound;
	}

	public float getVolume() {
		return volume;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public void setSound(MetroSound sound) {
		this.sound = sound;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	@Override
	public MetroNote clone() {
		MetroNote clone = new MetroNote();
		clone.setSound(this.sound);
		clone.setVolume(this.volume);
		return clone;
	}
	
}
