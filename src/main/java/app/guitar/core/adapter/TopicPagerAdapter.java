package app.guitar.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tallavia.guitarmusic.bean.TabTopic;
import com.tallavia.guitarmusic.view.BlogListView;

import java.util.List;

/**
 * The blog tab's topics, one BlogListView page per topic, titled with the topic's title. A page
 * loads its blogs the first time it is selected (selectPage).
 */
public class TopicPagerAdapter extends PagerAdapter {

    private final List<TabTopic> topics;
    private final BlogListView[] pages;

    public TopicPagerAdapter(Context context, List<TabTopic> topics) {
        this.topics = topics;
        pages = new BlogListView[topics.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new BlogListView(context, topics.get(i));
        }
    }

    public void selectPage(int position) {
        if (position >= 0 && position < pages.length) {
            pages[position].loadIfNotInitialized();
        }
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return topics.get(position).getTitle();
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
