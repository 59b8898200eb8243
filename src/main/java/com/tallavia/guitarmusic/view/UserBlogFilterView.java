/*
 * Inflates three filter views and keeps exactly one of them selected, starting with the first.
 * Each tap moves the selection to the tapped view, then tells the registered listener which of the
 * three was tapped.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tallavia.guitarmusic.R;

/**
 * The three filters of a user's blog list (说说, 吉他谱, 弹唱); the tapped one is shown selected.
 */
public class UserBlogFilterView extends LinearLayout implements View.OnClickListener {

    public interface OnProductFilterListener {
        void onFirstFilter();

        void onSecondFilter();

        void onThirdFilter();
    }

    /**
     * The order matters: indexes 0, 1 and 2 map to onFirstFilter, onSecondFilter and onThirdFilter
     * in onClick.
     */
    private final View[] filters = new View[3];
    private OnProductFilterListener listener;

    public UserBlogFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_blog_filter_view, this);
        filters[0] = findViewById(R.id.firstFilter);
        filters[1] = findViewById(R.id.secondFilter);
        filters[2] = findViewById(R.id.thirdFilter);
        for (View filter : filters) {
            filter.setOnClickListener(this);
        }
        filters[0].setSelected(true);
    }

    public void setOnProductFilterListener(OnProductFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        for (View filter : filters) {
            // The selection changes even when no listener is set, so the look stays in step with
            // taps made before setOnProductFilterListener.
            filter.setSelected(filter == v);
        }
        if (listener == null) {
            return;
        }
        if (v == filters[0]) {
            listener.onFirstFilter();
        } else if (v == filters[1]) {
            listener.onSecondFilter();
        } else {
            listener.onThirdFilter();
        }
    }
}
