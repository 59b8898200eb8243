package app.guitar.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tallavia.guitarmusic.bean.RelationType;
import com.tallavia.guitarmusic.view.BlogListViewForUser;
import com.tallavia.guitarmusic.view.PersonalListView;

import app.guitar.ui.listener.LazyLoadable;

/**
 * The four tabs of a personal page: the user's blogs, collections, the users they care for and
 * their fans. A page loads when loadPage is called for it (the page is selected).
 */
public class PersonalPagerAdapter extends PagerAdapter {

    private static final String[] TITLES = {"帖子", "收藏", "关注", "粉丝"};

    private final View[] pages;

    public PersonalPagerAdapter(Context context, Long userId) {
        pages = new View[]{
                new BlogListViewForUser(context, userId),
                new PersonalListView(context, userId, null),
                new PersonalListView(context, userId, RelationType.CARE),
                new PersonalListView(context, userId, RelationType.FANS)};
    }

    public void loadPage(int position) {
        ((LazyLoadable) pages[position]).loadIfNotInitialized();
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
