package com.tallavia.guitarmusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tallavia.guitarmusic.bean.SearchType;
import com.tallavia.guitarmusic.listener.SearchView;
import com.tallavia.guitarmusic.view.BlogListViewForSearch;
import com.tallavia.guitarmusic.view.TabsListViewForSearch;
import com.tallavia.guitarmusic.view.UserListViewForSearch;

/**
 * The three search result tabs: scores (TAPS), everything (ALL) and users (USER).
 */
public class SearchResultAdapter extends PagerAdapter {

    private static final SearchType[] TYPES = {SearchType.TAPS, SearchType.ALL, SearchType.USER};

    private final SearchView[] pages;

    public SearchResultAdapter(Context context) {
        pages = new SearchView[]{new TabsListViewForSearch(context, null),
                new BlogListViewForSearch(context, null), new UserListViewForSearch(context, null)};
    }

    /**
     * Searches keyword on the tab at index, unless that tab already shows its results.
     */
    public void search(int index, String keyword) {
        SearchView page = pages[index];
        if (TextUtils.isEmpty(keyword) || keyword.equals(page.keyword)) {
            return;
        }
        page.keyword = keyword;
        page.search();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TYPES[position].name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
