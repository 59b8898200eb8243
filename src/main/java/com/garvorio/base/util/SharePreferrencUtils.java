/*
 * A lazily created single instance wraps two private SharedPreferences files: "check_update" for a
 * declined update and "system_config" for flags, timestamps, per-day counters, a storage path and
 * an ad config string. Getters return fixed defaults when a key was never written, and every
 * setter writes through commit, which blocks until the data is stored. Some keys are built at call
 * time, per app version through CommonUtil.getVersion or per day as yyyyMMdd. A new version or a
 * new day therefore starts again from the default.
 */
package com.garvorio.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sharepreferences 管理类，使用单例
 */

public class SharePreferrencUtils {
    public Context context;

    public SharedPreferences checkUpdateShare;
    public SharedPreferences systemConfigShare;

    public static SharePreferrencUtils instance;

    

    /**
     * Not synchronized; the Context from the first call is kept and later contexts are ignored.
     * The constructor is public, so separate instances can also be made.
     */
    public static SharePreferrencUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferrencUtils(context);
        }
        return instance;
    }

    public SharePreferrencUtils(Context context) {
        this.context = context;
        this.checkUpdateShare = context.getSharedPreferences("check_update", Context.MODE_PRIVATE);
        this.systemConfigShare = context.getSharedPreferences("system_config", Context.MODE_PRIVATE);
    }

    //==============检查更新的信息
    public void saveCancelUpdateInfo(String resVersion) {
        SharedPreferences.Editor edit = checkUpdateShare.edit();
        // The old value is removed and committed before the new one is written. The stored form is
        // resVersion, a comma, then the current epoch milliseconds.
        edit.remove("cancel_info");
        edit.commit();

        edit.putString("cancel_info" , resVersion + "," + System.currentTimeMillis());
        edit.commit();
    }

    /**
     * 上次取消版本
     * @return
     */
    public String getLastCancelUpdateInfo(){
        // Returns "" when no update was ever cancelled.
        return checkUpdateShare.getString("cancel_info" , "");
    }

    public boolean getIsPrivacyAccepted(){
        return systemConfigShare.getBoolean("privacy-accept", false);
    }

    public void setPrivacyAccepted(){
        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putBoolean("privacy-accept", true);
        edit.commit();
    }

    public boolean getIsPrivacyLoginAccepted(){
        return systemConfigShare.getBoolean("privacy-login-accept", false);
    }

    public void setPrivacyLoginAccepted(boolean accepted){
        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putBoolean("privacy-login-accept", accepted);
        edit.commit();
    }

    /**
     * The key carries the current version, so after an upgrade the getter reports true again until
     * setCurrentVersionFirstUse(false) is called.
     */
    public boolean getIsCurrentVersionFirstUse(){
        // 未保存过该参数时返回true
       return systemConfigShare.getBoolean("first-use-" + CommonUtil.getVersion(context), true);
    }

    public void setCurrentVersionFirstUse(boolean isFirstUse){
        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putBoolean("first-use-" + CommonUtil.getVersion(context), isFirstUse);
        edit.commit();
    }

    public Long getLastSplashTime(){
        // 0 when no splash time has been saved.
        return systemConfigShare.getLong("last-splash-time", 0);
    }

    public void saveLastSplashTime(){
        Log.e("peace","----saveLastSplashTime");
        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putLong("last-splash-time", new Date().getTime());
        edit.commit();
    }

    public Long getFirstUseTime(){
        // The default is the current time, so before saveFirstUseTime has run the getter reports
        // "now".
        return systemConfigShare.getLong("app-first-use-time", new Date().getTime());
    }

    public void saveFirstUseTime(){
        // Writes only when nothing is stored yet, so the first saved time is kept and later calls
        // do nothing.
        long firstUseTime = systemConfigShare.getLong("app-first-use-time", 0);
        if(firstUseTime == 0){
            SharedPreferences.Editor edit = systemConfigShare.edit();
            edit.putLong("app-first-use-time", new Date().getTime());
            edit.commit();
        }
    }

    public int getRewardFreeUsedCountToday(){
        // The date uses the default time zone, so the count restarts at local midnight; earlier
        // days' keys stay in the file.
        String dateNow = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
        String key = "adv-reward-used-" + dateNow;

        return systemConfigShare.getInt(key, 0);
    }

    public void saveRewardFreeUsedCountToday(){
        String dateNow = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
        String key = "adv-reward-used-" + dateNow;

        // Reads today's count through the getter and stores one more, e.g. 2 becomes 3.
        int usedCount = getRewardFreeUsedCountToday();
        usedCount = usedCount + 1;

        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putInt(key, usedCount);
        edit.commit();
    }

    public boolean getRewardPlayedToday(){
        String dateNow = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
        String key = "adv-reward-played-" + dateNow;

        return systemConfigShare.getBoolean(key, false);
    }

    public void saveRewardPlayedToday(){
        String dateNow = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
        String key = "adv-reward-played-" + dateNow;

        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putBoolean(key, true);
        edit.commit();
    }

    public String getSdPath() {
        // null when no path has been saved.
        return systemConfigShare.getString("sd-root-path", null);
    }

    public void saveSdPath(String sdPath) {
        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putString("sd-root-path", sdPath);
        edit.commit();
    }

    public String getAdvConfig(){
        // Returns "" when no config has been saved.
        return systemConfigShare.getString("adv-position-config", "");
    }

    public void saveAdvConfig(String config){
        SharedPreferences.Editor edit = systemConfigShare.edit();
        edit.putString("adv-position-config", config);
        edit.commit();
    }
}
