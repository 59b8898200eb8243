package com.qq.e.ads.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.BlankAdView;

/**
 * Stand-in for the GDT SDK's SplashAD. An empty ad id gets onNoAD; any other id loads at once: a
 * blank ad is put in the container, presented when on screen, and dismissed after its show time.
 */
public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay, the GDT SDK's limit on how long fetching may take, is ignored here.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        BlankAdView.main().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(AdError.noAd());
                    return;
                }
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
                container.addView(new BlankAdView(activity, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADPresent();
                        listener.onADExposure();
                        // Called once here with the whole show time, while the GDT SDK calls it
                        // repeatedly as the countdown runs.
                        listener.onADTick(BlankAdView.SHOW_MILLIS);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                }), BlankAdView.fill());
            }
        });
    }
}
