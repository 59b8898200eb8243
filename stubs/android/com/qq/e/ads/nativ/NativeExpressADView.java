package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import standin.BlankAdView;

/**
 * Stand-in for the GDT SDK's NativeExpressADView: render() answers onRenderSuccess and puts a blank
 * ad in this view, exposed when on screen and closed after its show time.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Unlike the GDT SDK, whose render can fail and call onRenderFail, this stub always posts a
     * blank ad and answers onRenderSuccess.
     */
    public void render() {
        BlankAdView.main().post(new Runnable() {
            @Override
            public void run() {
                final NativeExpressADView self = NativeExpressADView.this;
                removeAllViews();
                addView(new BlankAdView(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked(self);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADExposure(self);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed(self);
                    }
                }), BlankAdView.fill());
                listener.onRenderSuccess(self);
            }
        });
    }
}
