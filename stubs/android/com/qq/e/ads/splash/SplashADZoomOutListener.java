package com.qq.e.ads.splash;

/**
 * Stand-in for the GDT SDK's SplashADZoomOutListener (the stand-in never zooms out).
 */
public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
