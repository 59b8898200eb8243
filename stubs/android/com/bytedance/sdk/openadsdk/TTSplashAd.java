package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.BlankAdView;

/**
 * Stand-in for the CSJ SDK's TTSplashAd: a blank splash view, shown when on screen and over
 * (onAdTimeOver) after its show time.
 */
public class TTSplashAd {
    private final BlankAdView splashView;
    private AdInteractionListener listener;

    /**
     * There is no skip button here, so onAdSkip is never called and the splash only ends through
     * onAdTimeOver.
     */
    TTSplashAd(Context context) {
        splashView = new BlankAdView(context, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(splashView, getInteractionType());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(splashView, getInteractionType());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here: these ads never start a download, so this listener is never called.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
