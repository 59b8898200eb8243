package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ SDK's ISplashClickEyeListener (splash "click eye" mini window; the stand-in
 * never offers it).
 */
public interface ISplashClickEyeListener {
    boolean isSupportSplashClickEye(boolean isSupport);

    void onSplashClickEyeAnimationStart();

    void onSplashClickEyeAnimationFinish();
}
