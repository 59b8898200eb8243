/*
 * Pairs a metronome sound's display name with its assets path; being Serializable, it can be put
 * into an Intent or Bundle.
 */
package com.tallavia.guitarmusic.bean;

import java.io.Serializable;

/**
 * 节拍器的一个声音：显示名与assets路径（也是SoundPool声音id的键）
 */
public class MetroSound implements Serializable {
	public String name;
	public String path;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
