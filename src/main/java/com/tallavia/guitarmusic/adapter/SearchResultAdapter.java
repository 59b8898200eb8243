/*
 * Holds one prebuilt SearchView per tab and searches a page only when its keyword changes, storing
 * the keyword on the page itself.
 */
package com.tallavia.guitarmusic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.tallavia.guitarmusic.bean.SearchType;
import com.tallavia.guitarmusic.listener.SearchView;
import com.tallavia.guitarmusic.view.BlogListViewForSearch;
import com.tallavia.guitarmusic.view.TabsListViewForSearch;
import com.tallavia.guitarmusic.view.UserListViewForSearch;

/**
 * The three search result tabs: scores (TAPS), everything (ALL) and users (USER).
 */
public class SearchResultAdapter extends PagesAdapter<SearchView> {

    /**
     * Titles are in the same order as the pages built in the constructor: 0 TabsListViewForSearch,
     * 1 BlogListViewForSearch, 2 UserListViewForSearch.
     */
    private static final String[] TITLES = {SearchType.TAPS.name, SearchType.ALL.name, SearchType.USER.name};

    public SearchResultAdapter(Context context) {
        super(new SearchView[]{new TabsListViewForSearch(context, null),
                new BlogListViewForSearch(context, null), new UserListViewForSearch(context, null)}, TITLES);
    }

    /**
     * Searches keyword on the tab at index, unless that tab already shows its results.
     */
    public void search(int index, String keyword) {
        SearchView page = pages[index];
        // An empty or null keyword is ignored. Repeating "abc" on a tab that last searched "abc"
        // does nothing, while "abd" sets the keyword and searches again.
        if (TextUtils.isEmpty(keyword) || keyword.equals(page.keyword)) {
            return;
        }
        page.keyword = keyword;
        page.search();
    }
}
