/*
 * Settings for a whole metronome pattern: tempo, bars, rhythm type id, beat count and sound effect
 * id, with plain accessors.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.List;

/**
 * 节拍器配置信息
 */
public class MetroConfig extends Identity{
	public int bpm;
	/**
	 * Stored as given. Nothing ties the list length to beatCount, so callers must keep the two
	 * consistent.
	 */
	public List<MetroBar> bars;
	public Long rhythmTypeId;//节拍类型
	public int beatCount;// 每拍的拍数，实际总的拍数等于MetroBar的个数
	/**
	 * The ids are boxed Long values and stay null until set, unlike bpm and beatCount, which start
	 * at 0.
	 */
	public Long soundEffectId;

	public List<MetroBar> getBars() {
		return bars;
	}

	public int getBeatCount() {
		return beatCount;
	}

	public int getBpm() {
		return bpm;
	}

	public Long getRhythmTypeId() {
		return rhythmTypeId;
	}

	public Long getSoundEffectId() {
		return soundEffectId;
	}

	public void setBars(List<MetroBar> bars) {
		this.bars = bars;
	}

	public void setBeatCount(int beatCount) {
		this.beatCount = beatCount;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public void setRhythmTypeId(Long rhythmTypeId) {
		this.rhythmTypeId = rhythmTypeId;
	}

	public void setSoundEffectId(Long soundEffectId) {
		this.soundEffectId = soundEffectId;
	}

}
