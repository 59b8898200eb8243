package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.BlankAdView;

/**
 * Stand-in for the CSJ SDK's TTFullScreenVideoAd: a blank "video" laid over the activity, shown
 * when on screen, completed and closed after its show time.
 */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * scene and sceneName are ignored, and there is no skip button, so onSkippedVideo never fires;
     * the SDK's video can be skipped.
     */
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        activity.addContentView(new BlankAdView(activity, new Runnable() {
            @Override
            public void run() {
                listener.onAdVideoBarClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        }), BlankAdView.fill());
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
