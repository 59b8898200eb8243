package com.guitarmusic.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tallavia.guitarmusic.listener.BlogRankingView;
import com.tallavia.guitarmusic.view.TabsListViewForBlogRanking;

/**
 * The four ranking tabs. A tab's position is its ranking type on the server (v2/blog/blog-ranking):
 * 0 of all time, 1 of the week, 2 of the month, 3 the newest scores.
 */
public class BlogRankingPagerAdapter extends PagerAdapter {

    private static final String[] TITLES = {"总榜", "周榜", "月榜", "新谱榜"};

    private final BlogRankingView[] pages = new BlogRankingView[TITLES.length];

    public BlogRankingPagerAdapter(Context context) {
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new TabsListViewForBlogRanking(context, null);
        }
    }

    /**
     * The tab at position was selected: its page loads the first time.
     */
    public void select(int position) {
        pages[position].selectTab(position);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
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
