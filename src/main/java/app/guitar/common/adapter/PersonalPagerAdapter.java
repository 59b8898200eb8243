/*
 * Builds a four-page pager for one user's personal page on top of PagesAdapter. All four list
 * views are created at once in the constructor, but each fetches its data only when loadPage is
 * called for it. The page order matches TITLES.
 */
package app.guitar.common.adapter;

import android.content.Context;
import android.view.View;

import com.tallavia.guitarmusic.adapter.PagesAdapter;
import com.tallavia.guitarmusic.bean.RelationType;
import com.tallavia.guitarmusic.view.BlogListViewForUser;
import com.tallavia.guitarmusic.view.PersonalListView;

import app.guitar.ui.listener.LazyLoadable;

/**
 * The four tabs of a personal page: the user's blogs, collections, the users they care for and
 * their fans. A page loads when loadPage is called for it (the page is selected).
 */
public class PersonalPagerAdapter extends PagesAdapter<View> {

    /**
     * Index i titles page i: blogs, collections, cares, fans.
     */
    private static final String[] TITLES = {"帖子", "收藏", "关注", "粉丝"};

    public PersonalPagerAdapter(Context context, Long userId) {
        // The collections page passes a null relation type; the care and fans pages pass CARE and
        // FANS to the same view class.
        super(new View[]{
                new BlogListViewForUser(context, userId),
                new PersonalListView(context, userId, null),
                new PersonalListView(context, userId, RelationType.CARE),
                new PersonalListView(context, userId, RelationType.FANS)}, TITLES);
    }

    /**
     * Every page must implement LazyLoadable or the cast throws, and position must lie in 0..3.
     */
    public void loadPage(int position) {
        ((LazyLoadable) pages[position]).loadIfNotInitialized();
    }
}
