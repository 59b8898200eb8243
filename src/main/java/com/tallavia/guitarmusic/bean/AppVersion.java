/*
 * Carries a released version's number, name, update notes and APK key as public fields read
 * through getters; it adds no logic of its own.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * A released app version; filePath is the APK's Qiniu key.
 */
public class AppVersion extends Identity {
    public int versionCode;
    public String versionName;
    public String description; // 更新说明
    public String filePath;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getFilePath() {
        return filePath;
    }
}
