/*
 * Gives ViewPager the same prebuilt views every time. instantiateItem attaches pages[position] and
 * returns that view as the key, destroyItem detaches it, and isViewFromObject matches by identity.
 * Views are never recreated, so a page keeps its state after being scrolled away and back.
 */
package com.tallavia.guitarmusic.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager over a fixed array of page views, page i shown under titles[i].
 */
public class PagesAdapter<V extends View> extends PagerAdapter {

    protected final V[] pages;
    protected final CharSequence[] titles;

    /**
     * Both arrays are kept as passed. titles must be at least as long as pages, or getPageTitle
     * throws for the extra positions.
     */
    public PagesAdapter(V[] pages, CharSequence[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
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
