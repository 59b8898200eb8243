/*
 * Serializable description of a single ad slot (channel, ad id, rate, pop-window flag) with all
 * fields boxed, so each can be null when absent.
 */
package com.garvorio.base.bean;

import java.io.Serializable;

public class AdvPosition implements Serializable {
    /**
     * Boxed fields stay null when not set, and unboxing such a value into a primitive throws.
     */
    public Integer channel ;
    public String adId;
    public Integer rate;
    public Boolean popWindown;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Boolean getPopWindown() {
        return popWindown;
    }

    public void setPopWindown(Boolean popWindown) {
        this.popWindown = popWindown;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }
}
