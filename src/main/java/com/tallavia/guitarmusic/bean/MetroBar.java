/*
 * One metronome bar: a list of beats, a beat count and a loop value, with plain accessors.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

import java.util.List;

/**
 * 节拍器的一小节
 */
public class MetroBar extends Identity{
	/**
	 * Set apart from beatCount. setBeats does not change the count, so the list size and the count
	 * can differ.
	 */
	public List<MetroBeat> beats;
	public int beatCount;//该节拍器一小节下实际的拍数
	public int loop;

	public int getBeatCount() {
		return beatCount;
	}

	public List<MetroBeat> getBeats() {
		return beats;
	}

	public int getLoop() {
		return loop;
	}

	public void setBeatCount(int beatCount) {
		this.beatCount = beatCount;
	}

	public void setBeats(List<MetroBeat> beats) {
		this.beats = beats;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

}
