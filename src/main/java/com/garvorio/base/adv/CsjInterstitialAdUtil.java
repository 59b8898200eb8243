/*
 * Loads one express interstitial ad for a given code id through the openadsdk and shows it once it
 * has rendered. showAd asks the SDK for a single ad of accepted size 300 by 450. The load listener
 * keeps the first returned ad in the ad field, attaches an interaction listener and calls render.
 * The render success callback is what finally shows the ad on the stored activity. Load failure,
 * load success and clicks are each sent as MobclickAgent events tagged with device brand, model,
 * system version and the ad id, and a click also stores a time through saveLastSplashTime.
 */
package com.garvorio.base.adv;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.SharePreferrencUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsjInterstitialAdUtil {

    /**
     * Set only when a load returns a non-empty list; onRenderSuccess shows whatever this field
     * holds at the moment it runs.
     */
    public TTNativeExpressAd ad;
    public String adId;
    public Activity activity;

    public CsjInterstitialAdUtil(Activity activity,String adId){
        this.adId=adId;
        this.activity=activity;
    }


    public void showAd(){
        // A new TTAdNative is created on every call, bound to the activity given to the
        // constructor.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300,450)
                .build();
        // Loading is asynchronous, so showAd returns at once and every later step runs in these
        // callbacks.
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("peace","CsjInterstitialAdUtil onError "+code +" "+message);
                Map<String ,String> params=new HashMap<>();
                params.put("code",""+code);
                params.put("msg",message);
                params.put("brand",CommonUtil.getDeviceBrand());
                params.put("phone",CommonUtil.getSystemModel());
                params.put("sysversion",CommonUtil.getSystemVersion());
                params.put("advid",adId);
                MobclickAgent.onEvent(activity, "load_inter_fail_csj",params);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.e("peace","CsjInterstitialAdUtil onNativeExpressAdLoad");
                // A null or empty result ends quietly: no ad is kept, nothing is rendered and no
                // success event is sent.
                if(list==null || list.size()==0){
                    return;
                }
                ad=list.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.e("peace","CsjInterstitialAdUtil onAdClicked");
                        Map<String ,String> params=new HashMap<>();
                        params.put("brand",CommonUtil.getDeviceBrand());
                        params.put("phone",CommonUtil.getSystemModel());
                        params.put("sysversion",CommonUtil.getSystemVersion());
                        params.put("advid",adId);
                        MobclickAgent.onEvent(activity, "inter_clicked_csj",params);
                        // A click stores a time through saveLastSplashTime, the same call the
                        // click handler in InterAdUtil.showGdtAd makes.
                        SharePreferrencUtils. getInstance(activity).saveLastSplashTime();
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.e("peace","CsjInterstitialAdUtil onAdDismiss");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.e("peace","CsjInterstitialAdUtil onAdShow");
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        Log.e("peace","CsjInterstitialAdUtil onRenderFail "+s+" "+i);
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        Log.e("peace","CsjInterstitialAdUtil onRenderSuccess");
                        // Showing waits for render success; on render failure only a log line is
                        // written and the ad never appears.
                        ad.showInteractionExpressAd(activity);
                    }
                });
                // Render starts only after the listener is attached, because that listener's
                // onRenderSuccess is the step that shows the ad.
                ad.render();


                // This event is sent as soon as the load returns, before render finishes, so it
                // counts loaded ads whether or not they are later shown.
                Map<String ,String> params=new HashMap<>();
                params.put("brand",CommonUtil.getDeviceBrand());
                params.put("phone",CommonUtil.getSystemModel());
                params.put("sysversion",CommonUtil.getSystemVersion());
                params.put("advid",adId);
                MobclickAgent.onEvent(activity, "load_inter_success_csj",params);

            }
        });

    }


}
