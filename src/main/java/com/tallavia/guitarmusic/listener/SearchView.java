/*
 * Abstract base for a search result page: it adds only the keyword field and the search hook, and
 * it can be built only through the constructors that take an AttributeSet.
 */
package com.tallavia.guitarmusic.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of the search results (SearchResultAdapter). The adapter sets keyword and calls
 * search(); the page then lists what matches the keyword.
 */
public abstract class SearchView extends FrameLayout {

    /**
     * The keyword of the current search, read by the page when it requests its results.
     */
    public String keyword;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lists the results for keyword from the first page on.
     */
    public abstract void search();
}
