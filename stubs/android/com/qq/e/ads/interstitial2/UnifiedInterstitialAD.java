package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import standin.BlankAdView;

/**
 * Stand-in for the GDT SDK's UnifiedInterstitialAD. loadAD answers at once: onNoAD for an empty ad
 * id, else onADReceive and onRenderSuccess. show()/showAsPopupWindow() lay a blank ad over the
 * activity, which opens when on screen and closes after its show time.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private BlankAdView adView;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This setter and the three below are ignored here, while the GDT SDK applies them to video
     * creatives.
     */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD() {
        BlankAdView.main().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(AdError.noAd());
                    return;
                }
                adView = new BlankAdView(activity, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADOpened();
                        listener.onADExposure();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                });
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    public void show() {
        if (adView != null && adView.getParent() == null) {
            activity.addContentView(adView, BlankAdView.fill());
        }
    }

    /** The stand-in shows a popup the same way as a full-screen interstitial. */
    public void showAsPopupWindow() {
        show();
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
