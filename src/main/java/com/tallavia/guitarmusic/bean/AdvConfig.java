/*
 * Holds five string arrays behind plain getters and setters. The arrays are stored and returned by
 * reference, so callers share them, and each one is null until it is set.
 */
package com.tallavia.guitarmusic.bean;

public class AdvConfig {

	public String[] splashs;
	public String[] natives;
	public String[] gtpWebBanners;
	public String[] commonBanners;
	public String[] imageWebBanners;

	/**
	 * Returns the stored array itself, so a caller's changes are seen by every other holder of
	 * this config.
	 */
	public String[] getCommonBanners() {
		return commonBanners;
	}
	public String[] getGtpWebBanners() {
		return gtpWebBanners;
	}
	public String[] getImageWebBanners() {
		return imageWebBanners;
	}
	public String[] getNatives() {
		return natives;
	}
	public String[] getSplashs() {
		return splashs;
	}
	public void setCommonBanners(String[] commonBanners) {
		this.commonBanners = commonBanners;
	}
	public void setGtpWebBanners(String[] gtpWebBanners) {
		this.gtpWebBanners = gtpWebBanners;
	}
	public void setImageWebBanners(String[] imageWebBanners) {
		this.imageWebBanners = imageWebBanners;
	}
	public void setNatives(String[] natives) {
		this.natives = natives;
	}
	public void setSplashs(String[] splashs) {
		this.splashs = splashs;
	}
}
