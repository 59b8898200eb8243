/*
 * A named set of metronome sounds, with a human-voice flag and a sound count.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.List;

public class MetroSoundEffect  extends Identity{

	public String name;
	public List<MetroSound> sounds;
	public boolean human; //是否为人声
	/**
	 * Kept apart from sounds. setSounds does not change it, so it need not match sounds.size().
	 */
	public int soundCount;

	public String getName() {
		return name;
	}

	public int getSoundCount() {
		return soundCount;
	}

	public List<MetroSound> getSounds() {
		return sounds;
	}

	public boolean isHuman() {
		return human;
	}

	public void setHuman(boolean human) {
		this.human = human;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSoundCount(int soundCount) {
		this.soundCount = soundCount;
	}

	public void setSounds(List<MetroSound> sounds) {
		this.sounds = sounds;
	}

}
