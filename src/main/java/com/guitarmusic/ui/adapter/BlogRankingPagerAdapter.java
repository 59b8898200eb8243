/*
 * Builds one TabsListViewForBlogRanking for each entry in TITLES and hands them to PagesAdapter;
 * select passes the chosen position on to that page.
 */
package com.guitarmusic.ui.adapter;

import android.content.Context;

import com.tallavia.guitarmusic.adapter.PagesAdapter;
import com.tallavia.guitarmusic.listener.BlogRankingView;
import com.tallavia.guitarmusic.view.TabsListViewForBlogRanking;

/**
 * The four ranking tabs. A tab's position is its ranking type on the server (v2/blog/blog-ranking):
 * 0 of all time, 1 of the week, 2 of the month, 3 the newest scores.
 */
public class BlogRankingPagerAdapter extends PagesAdapter<BlogRankingView> {

    private static final String[] TITLES = {"总榜", "周榜", "月榜", "新谱榜"};

    public BlogRankingPagerAdapter(Context context) {
        super(new BlogRankingView[TITLES.length], TITLES);
        // The super call allocates pages with TITLES.length empty slots, so every slot must be
        // filled here before the pager asks for a page.
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new TabsListViewForBlogRanking(context, null);
        }
    }

    /**
     * The tab at position was selected: its page loads the first time.
     */
    public void select(int position) {
        // position must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        pages[position].selectTab(position);
    }
}
