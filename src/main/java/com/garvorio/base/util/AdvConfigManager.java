/*
 * Holds the ad configuration and decides which ad to show. The constructor first parses a cached
 * JSON copy from SharePreferrencUtils and starts the ad SDKs from it. It then asks ApiManager for
 * the remote copy named by ConstantManager's advConfigKey, caches it, and starts the SDKs only if
 * the cached copy did not. getAdvPositionByName makes a weighted random pick from the static
 * advConfig, and startSpalshOrStartInterAd uses that pick to launch a splash activity or an
 * interstitial. Each shown ad stamps the last-splash time, which throttles later back-to-front
 * calls.
 */
package com.garvorio.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.qq.e.comm.managers.GDTADManager;
import com.garvorio.base.activity.CsjSplashActivity;
import com.garvorio.base.activity.SplashActivity;
import com.garvorio.base.adv.InterAdUtil;
import com.garvorio.base.api.ApiManager;
import com.garvorio.base.bean.AdvConfig;
import com.garvorio.base.bean.AdvPosition;
import com.garvorio.base.bean.SystemConfig;

import java.util.Date;
import java.util.List;
import java.util.Random;

import rx.Subscriber;

public class AdvConfigManager {

    public static AdvConfigManager instance = null;
    public Context context;
    /**
     * Static, so every caller reads the latest parsed config. It stays null until a cached or
     * fetched JSON parses.
     */
    public static AdvConfig advConfig = null;

    public AdvConfigManager(Context context) {
        this.context = context;
        // Records whether the SDKs were started from the cached copy, so the network callback does
        // not start them a second time.
        boolean hadInit = false;
        try {
            String sysconfig = SharePreferrencUtils.getInstance(context).getAdvConfig();
            if(!TextUtils.isEmpty(sysconfig)){
                advConfig = new Gson().fromJson(sysconfig, AdvConfig.class);
                initSdks();
                hadInit = true;
            }
        }catch (Exception e){

        }
        // A final copy is needed because the anonymous Subscriber can only capture effectively
        // final locals.
        final boolean finalHadInit = hadInit;
        ApiManager.getInstance(context).getSystemConfigByNmae(ConstantManager.getInstance().getAdvConfigKey(), new Subscriber<SystemConfig>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(SystemConfig systemConfig) {
                // The raw value is cached before parsing, so the next launch starts from it even
                // if parsing here throws.
                SharePreferrencUtils.getInstance(context).saveAdvConfig(systemConfig.getValue());
                try{
                    advConfig = new Gson().fromJson(systemConfig.getValue(), AdvConfig.class);
                    // A parse exception leaves the earlier advConfig untouched. When the cache
                    // already started the SDKs, the fresh config only affects later position
                    // lookups.
                    if(advConfig!=null&&!finalHadInit){
                        initSdks();
                    }
                }catch (Exception e){

                }

            }
        });
    }

    /**
     * The instance is created on the first call; the context passed on later calls is ignored.
     */
    public static AdvConfigManager getInstance(Context context){
        if(instance == null){
            instance = new AdvConfigManager(context);
        }
        return instance;
    }

    /**
     * Each SDK is started only when its app id string is non-empty, so a config may enable either,
     * both or neither.
     */
    private void initSdks(){
        if(advConfig == null){
            return;
        }
        if(!TextUtils.isEmpty(advConfig.getGdt())){
            GDTADManager.getInstance().initWith(context, advConfig.getGdt());
        }
        if(!TextUtils.isEmpty(advConfig.getCsj())){
            TTAdSdk.init(context,new TTAdConfig.Builder()
                    .appId(advConfig.getCsj())
                    .useTextureView(true)
                    .appName(CommonUtil.getAppName(context))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(false)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false)
                    .asyncInit(true)
                    .build());
        }
    }

    /**
     * Delegates to InterAdUtil. When an ad was actually shown, it stores the time so the 20-second
     * back-to-front check in startSpalshOrStartInterAd counts it.
     */
    public static boolean showInterAd(Activity activity, String positionName){
        boolean hadShow = InterAdUtil.showInterAd(activity, positionName);
        if(hadShow){
            SharePreferrencUtils.getInstance(activity).saveLastSplashTime();
        }
        return hadShow;
    }

    /**
     * 根据 name 获取配置的 广告渠道及adId
     */
    public AdvPosition getAdvPositionByName(String name){

        if( advConfig != null && advConfig.getAds()!=null){

            List<AdvPosition> positions = advConfig.getAds().get(name);
            if(positions == null ){
                return null;
            }
            // Weighted pick where rates are parts of 10000 and randInt runs from 1 to 10000. With
            // rates 3000 and 7000, a draw of 4500 passes the first running sum of 3000 and stops
            // at 10000, returning the second position. When the rates add up to less than the
            // draw, or the name is unknown, null is returned.
            int randInt = new Random().nextInt(10000);
            randInt = randInt+1;
            int ratesum = 0;
            for(AdvPosition position: positions){
                ratesum += position.getRate();
                if(randInt <= ratesum){
                    return position;
                }
            }
        }
        return null;
    }

    /**
     * 广告banner是否可关闭
     */
    public boolean getIsShowAdvClose(){
        if(advConfig == null){
            return false;
        }
        return advConfig.isBannerClose();
    }

    /**
     * 广点通视频奖励整型数值
     */
    public int getRewardFree(){
        // Returns 1000000 when there is no config or no gdt id.
        if(advConfig == null ||advConfig.getGdt() == null){
            return 1000000;
        }
        return advConfig.getRewardFree();
    }

    public void startSpalshOrStartInterAd(Activity context, boolean backTofront){
        long lastShowTime = SharePreferrencUtils.getInstance(context).getLastSplashTime();
        // Coming back to the foreground within 20 seconds of the last shown ad shows nothing.
        if(backTofront && new Date().getTime() - lastShowTime <20*1000){
            Log.e("peace", "startSpalshOrStartInterAd  time not enough!!!");
            return;
        }
        if(!ParamsHolder.isAdvClose){
            // Nothing is shown during the first 10 seconds after the first-use time stored in
            // SharePreferrencUtils either.
            if((new Date().getTime() - SharePreferrencUtils.getInstance(context).getFirstUseTime()>10*1000)){
                boolean isShow = true;
                AdvPosition startSplashPosition = AdvConfigManager.getInstance(context.getApplicationContext()).getAdvPositionByName("splash");
                // Channel 0 opens SplashActivity and channel 1 opens CsjSplashActivity, each given
                // the ad id and the backToFront flag. Any other channel opens nothing but leaves
                // isShow true, so the time is still saved. Without a usable splash position, the
                // "inter-start" interstitial is tried instead.
                if(startSplashPosition != null && !TextUtils.isEmpty(startSplashPosition.getAdId())){
                    if(startSplashPosition.getChannel() == 0){
                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.putExtra("backToFront", backTofront);
                        intent.putExtra("adId",startSplashPosition.getAdId());
                        context.startActivity(intent);
                    }
                    else if(startSplashPosition.getChannel() == 1){
                        Intent intent = new Intent(context, CsjSplashActivity.class);
                        intent.putExtra("backToFront", backTofront);
                        intent.putExtra("adId",startSplashPosition.getAdId());
                        context.startActivity(intent);
                    }
                }
                else{
                    isShow = InterAdUtil.showInterAd(context, "inter-start");
                }
                if(isShow){
                    SharePreferrencUtils.getInstance(context).saveLastSplashTime();
                }
            }
        }
    }
}
