package com.tallavia.guitarmusic.fragment;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.garvorio.base.util.ParamsHolder;
import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.BlogEditActivity;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.view.BlogListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.guitar.ui.adapter.BlogAdapter;
import app.guitar.ui.adapter.BlogStyleOneAdapter;
import app.guitar.ui.adapter.BlogStyleTwoAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BlogFragmentTest extends BlogsTestBase {

    BlogFragment open() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BlogFragment f = new BlogFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.onSelect();
        await(() -> f.adapter != null);
        return f;
    }

    /** The list of the topic page at position (selecting it loads it) once n blogs are in. */
    static BlogListView select(BlogFragment f, int position, int n) throws Exception {
        f.viewPager.setCurrentItem(position);
        BlogListView page = BlogFragmentTest.<BlogListView[]>field(f.adapter, "pages")[position];
        await(() -> inner(page).getItemCount() == n);
        return page;
    }

    @Test
    public void topicTabsAndTheirPagedStyledLists() throws Exception {
        login("13800000010");
        for (int i = 0; i < 25; i++) {
            post("谱" + i, BlogType.GUITAR_MUSIC, "赵雷", 1);
        }
        post("弹唱", BlogType.SING, null, 2);
        post("视频说说", BlogType.FEELING, null, 2);
        post("图片说说", BlogType.FEELING, null, 1);

        BlogFragment f = open();
        assertEquals(4, f.tabLayout.getTabCount());
        assertEquals("教程", f.tabLayout.getTabAt(3).getText());
        BlogListView tabs = select(f, 0, 20);
        assertEquals(BlogAdapter.class, inner(tabs).getClass());
        tabs.onLoadMore();
        await(() -> inner(tabs).getItemCount() == 25);
        tabs.onLoadMore(); // last page: nothing more is asked for
        tabs.onRefresh();
        await(() -> inner(tabs).getItemCount() == 20);
        assertEquals(BlogStyleTwoAdapter.class, inner(select(f, 1, 1)).getClass());
        assertEquals(BlogStyleOneAdapter.class, inner(select(f, 2, 2)).getClass());

        f.addBlogView.performClick(); // the add-blog menu: 上传歌谱 opens the editor for a tab
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tabBtn).performClick();
        Intent edit = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(BlogEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("type", -1));

        // With ads closed on the "tencent" channel, 教程 and the blogs with a video are left out.
        ParamsHolder.isAdvClose = true;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "tencent");
        f = open();
        assertEquals(3, f.tabLayout.getTabCount());
        select(f, 2, 1);
    }
}
