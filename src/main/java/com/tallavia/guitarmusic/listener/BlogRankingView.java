/*
 * Abstract base for the ranking pages: it adds only the rankingType field and two hooks, and it
 * can be built only through the two constructors that take an AttributeSet.
 */
package com.tallavia.guitarmusic.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of the blog rankings (BlogRankingPagerAdapter), entered through selectTab(position)
 * when its tab is selected.
 */
public abstract class BlogRankingView extends FrameLayout {

    /**
     * The ranking type (the tab's position), sent with each request.
     */
    public int rankingType;

    public BlogRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlogRankingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the position of the tab that was selected; each subclass decides how to react.
     */
    public abstract void selectTab(int position);

    /**
     * Lists the ranking of type rankingType from the first page on.
     */
    public abstract void loadData();
}
