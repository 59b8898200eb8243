/*
 * Loads a full-screen video ad from the openadsdk for a given code id and shows it as soon as its
 * video is cached. showAd builds a vertical slot and starts an asynchronous load. Showing happens
 * only in the onFullScreenVideoCached overload that receives the ad, which attaches a listener and
 * displays the ad on the stored activity. Every other callback, errors included, only writes a log
 * line, and no analytics events are sent.
 */
package com.garvorio.base.adv;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class CsjNewInterstitialAdUtil {
    public String adId;
    public Activity activity;

    public CsjNewInterstitialAdUtil(Activity activity, String adId){
        this.adId=adId;
        this.activity=activity;
    }


    public void showAd(){
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setExpressViewAcceptedSize(500,500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // The loaded ad is never stored in a field, so each showAd call loads and shows its own ad
        // independently.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e("peace","CsjInterstitialAdUtil onError "+i+" "+s);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.e("peace","CsjInterstitialAdUtil onFullScreenVideoAdLoad");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e("peace","CsjInterstitialAdUtil onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.e("peace","CsjInterstitialAdUtil onFullScreenVideoCached");
                // A null ad leaves nothing to show, so the callback just returns.
                if(ad==null){
                    return;
                }
                // Every interaction event, close and skip included, is only logged.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e("peace","CsjInterstitialAdUtil onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e("peace","CsjInterstitialAdUtil onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.e("peace","CsjInterstitialAdUtil onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e("peace","CsjInterstitialAdUtil onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e("peace","CsjInterstitialAdUtil onSkippedVideo");
                    }
                });
                // The ad is shown immediately once cached, with the GAME_GIFT_BONUS scene and a
                // null custom scene string.
                ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }
        });

    }
}
