package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Collections;

import standin.BlankAdView;

/**
 * Stand-in for the CSJ SDK's TTNativeExpressAd (banner or interstitial). render() answers
 * onRenderSuccess with a blank ad view at the slot's size; the ad is shown when on screen and
 * closes after its show time: an interstitial is dismissed, a banner's close goes to the dislike
 * callback, as the real banner's close button does.
 */
public class TTNativeExpressAd {
    private final AdSlot slot;
    private final BlankAdView adView;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        adView = new BlankAdView(context, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(adView, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(adView, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "关闭", false);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so a banner never rotates; in the SDK this sets the carousel interval.
     */
    public void setSlideIntervalTime(int millis) {
    }

    /**
     * Rendering here always succeeds, at the slot's requested size, so onRenderFail is never
     * called.
     */
    public void render() {
        BlankAdView.main().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(adView, slot.expressWidth, slot.expressHeight);
                }
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        if (adView.getParent() == null) {
            activity.addContentView(adView, BlankAdView.fill());
        }
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Collections.singletonList(new FilterWord("不感兴趣")), null);
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /**
     * Ignored here: the given dialog is never shown.
     */
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    public void destroy() {
        adView.destroy();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
