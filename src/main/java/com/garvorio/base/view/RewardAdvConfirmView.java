/*
 * Inflates sltz_base_reward_adv_confirm as its own children, then show(listener) binds the
 * rewardOkBtn and rewardRejectBtn clicks to that listener and makes the view visible. Calling show
 * again replaces both click handlers, so only the latest listener hears taps.
 */
package com.garvorio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garvorio.base.R;

/**
 * Overlay that asks the user to watch a rewarded video before going on. Hidden until show(); the
 * OK and reject buttons report to the listener. The caller hides it once the video is over.
 */
public class RewardAdvConfirmView extends FrameLayout {

    public interface RewardAdvConfirmViewListener {
        void onOk();

        void onReject();
    }

    public RewardAdvConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sltz_base_reward_adv_confirm, this);
        // GONE rather than INVISIBLE, so until show is called the overlay takes no room in its
        // parent's layout.
        setVisibility(View.GONE);
    }

    public RewardAdvConfirmView(Context context) {
        this(context, null);
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public void show(final RewardAdvConfirmViewListener listener) {
        findViewById(R.id.rewardOkBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk();
            }
        });
        findViewById(R.id.rewardRejectBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReject();
            }
        });
        setVisibility(View.VISIBLE);
    }
}
