package com.qq.e.ads.banner2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.BlankAdView;

/**
 * Stand-in for the GDT SDK's UnifiedBannerView. loadAD answers at once: onNoAD for an empty ad id,
 * else onADReceive with a blank banner inside this view, exposed when on screen and closed after
 * its show time.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored here, so the banner never refreshes; the GDT SDK reloads the banner every given
     * number of seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        BlankAdView.main().post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(AdError.noAd());
                    return;
                }
                removeAllViews();
                addView(new BlankAdView(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADExposure();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                }), BlankAdView.fill());
                listener.onADReceive();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
