/*
 * Builds one BlogListView page per topic for the blog tab's pager and titles each page with its
 * topic's title. Pages are created up front but load their blogs only when selectPage is called
 * for them.
 */
package app.guitar.core.adapter;

import android.content.Context;

import com.tallavia.guitarmusic.adapter.PagesAdapter;
import com.tallavia.guitarmusic.bean.TabTopic;
import com.tallavia.guitarmusic.view.BlogListView;

import java.util.List;

/**
 * The blog tab's topics, one BlogListView page per topic, titled with the topic's title. A page
 * loads its blogs the first time it is selected (selectPage).
 */
public class TopicPagerAdapter extends PagesAdapter<BlogListView> {

    public TopicPagerAdapter(Context context, List<TabTopic> topics) {
        // super must come first, so it gets empty arrays of the right size, which the loop then
        // fills.
        super(new BlogListView[topics.size()], new CharSequence[topics.size()]);
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new BlogListView(context, topics.get(i));
            titles[i] = topics.get(i).getTitle();
        }
    }

    public void selectPage(int position) {
        // Positions outside the page range, such as -1, are ignored instead of throwing.
        if (position >= 0 && position < pages.length) {
            pages[position].loadIfNotInitialized();
        }
    }
}
