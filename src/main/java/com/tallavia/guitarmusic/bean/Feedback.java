/*
 * Collects the text a user submits and the app version it comes from, both filled through setters.
 */
package com.tallavia.guitarmusic.bean;

/**
 * 反馈意见.
 */
public class Feedback {
    public String appVersion;
    public String content;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
