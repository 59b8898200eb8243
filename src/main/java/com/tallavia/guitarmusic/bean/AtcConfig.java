/*
 * A Serializable holder of three int settings and one string, each with a plain getter and setter.
 * The ints are 0 and the string is null until set.
 */
package com.tallavia.guitarmusic.bean;

import java.io.Serializable;

public class AtcConfig implements Serializable{
	
	public int b;
	public int s;
	public int hideTime;
	public String cm;
	
	public int getB() {
		return b;
	}
	public String getCm() {
		return cm;
	}
	public int getHideTime() {
		return hideTime;
	}
	public int getS() {
		return s;
	}
	public void setB(int b) {
		this.b = b;
	}
	public void setCm(String cm) {
		this.cm = cm;
	}
	public void setHideTime(int hideTime) {
		this.hideTime = hideTime;
	}
	public void setS(int s) {
		this.s = s;
	}
	
}
