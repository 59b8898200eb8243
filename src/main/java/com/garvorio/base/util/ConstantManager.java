/*
 * Reads app settings from the manifest's application meta-data under "sltz.base.*" keys and
 * exposes them through one shared instance. The static context must be set before the first
 * getInstance call, because the constructor uses it to load the ApplicationInfo. init then copies
 * each key into its field. readMetaDataFromApplication turns string, int or long entries into
 * strings, and the setters let callers override values at runtime.
 */
package com.garvorio.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ConstantManager {
    public static ConstantManager instance = null;
    /**
     * Loaded with GET_META_DATA so that metaData holds the manifest entries. If the package lookup
     * fails, it stays null, init is skipped and the string fields stay null.
     */
    public ApplicationInfo appInfo = null;

    public String mainActivity;
    public String personalActivity;
    public String imUserIdprefix;
    public String baseWebUrl;
    public String rPackageName;
    public String qiniuFileBaseUrl; //七牛地址  http:qiniu url + fileName 得图片地址
    public String qiniuUploadUrl; // Qiniu upload host (form upload), e.g. http://upload.qiniup.com
    public String appDir;
    public String statusbarBlack;
    public String advConfigKey;
    public String videoCompressKey;

    public String backToFrontSplashPositionName;
    public String jpushAppKey;

    /**
     * Defaults to an empty array so callers can loop over it when the meta-data key is absent.
     */
    public String[] backToFrontExcludeActivities = {};
    /**
     * Static, so a context set through any path is seen by every instance. It must be non-null
     * before the constructor runs.
     */
    public static Context context = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static ConstantManager getInstance() {
        if (null == instance) {
            instance = new ConstantManager();
        }
        return instance;
    }

    public ConstantManager() {
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            init();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void init(){
        mainActivity = readMetaDataFromApplication("sltz.base.mainActivity");
        personalActivity = readMetaDataFromApplication("sltz.base.personalActivity");
        imUserIdprefix = readMetaDataFromApplication("sltz.base.imUserIdprefix");
        baseWebUrl = readMetaDataFromApplication("sltz.base.baseWebUrl");
        rPackageName = readMetaDataFromApplication("sltz.base.rPackageName");
        qiniuFileBaseUrl = readMetaDataFromApplication("sltz.base.qiniuFileBaseUrl");
        qiniuUploadUrl = readMetaDataFromApplication("sltz.base.qiniuUploadUrl");
        appDir = readMetaDataFromApplication("sltz.base.appDir");
        statusbarBlack = readMetaDataFromApplication("sltz.base.statusBar.black");
        advConfigKey = readMetaDataFromApplication("sltz.base.advConfigKey");
        videoCompressKey = readMetaDataFromApplication("sltz.base.videoCompressKey");
        backToFrontSplashPositionName = readMetaDataFromApplication("sltz.base.backToFrontSplashPositionName");
        jpushAppKey = readMetaDataFromApplication("sltz.base.jpushAppKey");
        // The value is a comma-separated list: "a.MainActivity,b.Other" becomes two entries. A
        // missing or empty value keeps the empty default.
        String value = readMetaDataFromApplication("sltz.base.backToFrontExcludeActivity");
        if(!TextUtils.isEmpty(value)){
            backToFrontExcludeActivities = value.split(",");
        }
    }

    private String  readMetaDataFromApplication(String key){
        // Numeric manifest values are stored as numbers rather than strings, so getString returns
        // null for them and the lookup falls back to the numeric getters.
        String value = appInfo.metaData.getString(key);
        if (value == null) {
            int id = appInfo.metaData.getInt(key);
            // A stored 12345 gives "12345". A stored 0 cannot be told apart from a missing key, so
            // both end as null.
            if(id!=0){
                value = id+"";
            }
            else{
                // getLong on an int entry falls back to its default of 0 because of the type
                // mismatch, so this branch only catches entries stored as long.
                Long lvalue = appInfo.metaData.getLong(key);
                if(lvalue != 0){
                    value = lvalue+"";
                }
            }
        }
        return  value;
    }
    //--------------------------------------------------------------getter
    public String getMainActivity() {
        return mainActivity;
    }

    public String getPersonalActivity() {
        return personalActivity;
    }

    public String getImUserIdprefix() {
        return imUserIdprefix;
    }

    /**
     * Returns the class-wide static context, not a per-instance one.
     */
    public Context getContext() {
        return context;
    }

    public String getBaseWebUrl() {
        return baseWebUrl;
    }

    public String getrPackageName() {
        return rPackageName;
    }

    public String getQiniuFileBaseUrl() {
        return qiniuFileBaseUrl;
    }

    public String getQiniuUploadUrl() {
        return qiniuUploadUrl;
    }

    public String getAppDir() {
        return appDir;
    }

    public String getStatusbarBlack() {
        return statusbarBlack;
    }

    public String getAdvConfigKey() {
        return advConfigKey;
    }

    public String getVideoCompressKey() {
        return videoCompressKey;
    }
    //-----------------------------------setter

    public void setContext(Context context) {
        // Assigns the static field, so it changes the context seen by every caller.
        this.context = context;
    }

    public void setBaseWebUrl(String baseWebUrl) {
        this.baseWebUrl = baseWebUrl;
    }

    public void setAppDir(String appDir) {
        this.appDir = appDir;
    }

    public void setMainActivity(String mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setPersonalActivity(String personalActivity) {
        this.personalActivity = personalActivity;
    }

    public void setImUserIdprefix(String imUserIdprefix) {
        this.imUserIdprefix = imUserIdprefix;
    }

    public void setrPackageName(String rPackageName) {
        this.rPackageName = rPackageName;
    }

    public void setQiniuFileBaseUrl(String qiniuFileBaseUrl) {
        this.qiniuFileBaseUrl = qiniuFileBaseUrl;
    }

    public void setStatusbarBlack(String statusbarBlack) {
        this.statusbarBlack = statusbarBlack;
    }

    public void setAdvConfigKey(String advConfigKey) {
        this.advConfigKey = advConfigKey;
    }

    public void setVideoCompressKey(String videoCompressKey) {
        this.videoCompressKey = videoCompressKey;
    }

    public String[] getBackToFrontExcludeActivities() {
        return backToFrontExcludeActivities;
    }

    public void setBackToFrontExcludeActivities(String[] backToFrontExcludeActivities) {
        this.backToFrontExcludeActivities = backToFrontExcludeActivities;
    }

    public String getBackToFrontSplashPositionName() {
        return backToFrontSplashPositionName;
    }

    public void setBackToFrontSplashPositionName(String backToFrontSplashPositionName) {
        this.backToFrontSplashPositionName = backToFrontSplashPositionName;
    }

    public String getJpushAppKey() {
        return jpushAppKey;
    }

    public void setJpushAppKey(String jpushAppKey) {
        this.jpushAppKey = jpushAppKey;
    }
}
