/*
 * Describes how a beat is divided: a slot count, the slot positions of its notes, and two int icon
 * values, all with plain accessors.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 一拍内的节奏类型
 */
public class MetroRhythmType extends Identity{

	public int fullCount;//完全展开的全部拍数
	/**
	 * Nothing checks these positions against fullCount. The array is stored and returned by
	 * reference, so callers share it.
	 */
	public int[] noteIndexes;//每个Note在MetroBeat表示的一拍内的位置
	public int iconWhite;
	public int iconBlack;

	public int getFullCount() {
		return fullCount;
	}

	public int getIconBlack() {
		return iconBlack;
	}

	public int getIconWhite() {
		return iconWhite;
	}

	public int[] getNoteIndexes() {
		return noteIndexes;
	}

	public void setFullCount(int fullCount) {
		this.fullCount = fullCount;
	}

	public void setIconBlack(int iconBlack) {
		this.iconBlack = iconBlack;
	}

	public void setIconWhite(int iconWhite) {
		this.iconWhite = iconWhite;
	}

	public void setNoteIndexes(int[] noteIndexes) {
		this.noteIndexes = noteIndexes;
	}

}
