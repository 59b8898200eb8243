/*
 * Ad configuration: ad positions grouped under string keys, two SDK strings, a reward value, the
 * seconds of background time before a return-to-foreground ad, and a banner-off flag.
 */
package com.garvorio.base.bean;

import java.util.List;
import java.util.Map;

public class AdvConfig {
    /**
     * Each key maps to an ordered list of positions; null until set.
     */
    public Map<String,List<AdvPosition>> ads ;
    public String gdt;
    public String csj;
    public int rewardFree;

    /**
     * Read by the application class as seconds and multiplied by 1000 before comparing with
     * elapsed milliseconds; 0 when unset.
     */
    public int backToFrontAdvTime;
    public boolean bannerClose = false;

    public boolean isBannerClose() {
        return bannerClose;
    }

    public void setBannerClose(boolean bannerClose) {
        this.bannerClose = bannerClose;
    }

    public int getBackToFrontAdvTime() {
        return backToFrontAdvTime;
    }

    public void setBackToFrontAdvTime(int backToFrontAdvTime) {
        this.backToFrontAdvTime = backToFrontAdvTime;
    }

    public Map<String, List<AdvPosition>> getAds() {
        return ads;
    }

    public void setAds(Map<String, List<AdvPosition>> ads) {
        this.ads = ads;
    }

    public String getGdt() {
        return gdt;
    }

    public void setGdt(String gdt) {
        this.gdt = gdt;
    }

    public String getCsj() {
        return csj;
    }

    public void setCsj(String csj) {
        this.csj = csj;
    }

    public int getRewardFree() {
        return rewardFree;
    }

    public void setRewardFree(int rewardFree) {
        this.rewardFree = rewardFree;
    }
}
