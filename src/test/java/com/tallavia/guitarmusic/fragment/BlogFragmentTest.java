/*
 * Tests the blog tab against the stubbed back end run by BlogsTestBase, whose helpers login, post,
 * openBlogTab, select, inner and await are used throughout. Posts are made first, then the
 * fragment is opened and each topic tab's list is checked for its adapter class, paging and
 * refresh. The first test also changes two global flags and reopens the tab to see the tab set
 * rebuilt under them.
 */
package com.tallavia.guitarmusic.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvorio.base.util.ParamsHolder;
import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.BlogEditActivity;
import com.tallavia.guitarmusic.activity.BlogListsActivityTest;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.view.BlogListView;

import org.junit.Test;

import app.guitar.ui.adapter.BlogAdapter;
import app.guitar.ui.adapter.BlogStyleOneAdapter;
import app.guitar.ui.adapter.BlogStyleTwoAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BlogFragmentTest extends BlogsTestBase {

    @Test
    public void topicTabsAndTheirPagedStyledLists() throws Exception {
        login("13800000010");
        // 25 tab posts fill more than one page: the first load shows 20 and one load-more brings
        // the total to 25.
        for (int i = 0; i < 25; i++) {
            post("谱" + i, BlogType.GUITAR_MUSIC, "赵雷", 1);
        }
        post("弹唱", BlogType.SING, null, 2);
        post("视频说说", BlogType.FEELING, null, 2);
        post("图片说说", BlogType.FEELING, null, 1);

        BlogFragment f = openBlogTab();
        assertEquals(4, f.tabLayout.getTabCount());
        assertEquals("教程", f.tabLayout.getTabAt(3).getText());
        // The first tab uses the plain BlogAdapter, while tabs 1 and 2 use the two styled adapters
        // checked below.
        BlogListView tabs = select(f, 0, 20);
        assertEquals(BlogAdapter.class, inner(tabs).getClass());
        tabs.onLoadMore();
        await(() -> inner(tabs).getItemCount() == 25);
        tabs.onLoadMore(); // last page: nothing more is asked for
        // A refresh drops the list back to the first page of 20.
        tabs.onRefresh();
        await(() -> inner(tabs).getItemCount() == 20);
        assertEquals(BlogStyleTwoAdapter.class, inner(select(f, 1, 1)).getClass());
        assertEquals(BlogStyleOneAdapter.class, inner(select(f, 2, 2)).getClass());

        f.addBlogView.performClick(); // the add-blog menu: 上传歌谱 opens the editor for a tab
        // The popup's tab button opens the editor with type 1 in the intent extras.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tabBtn).performClick();
        Intent edit = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(BlogEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("type", -1));

        // With ads closed on the "tencent" channel, 教程 and the blogs with a video are left out.
        ParamsHolder.isAdvClose = true;
        // The channel is read from the application's manifest metadata, so it is changed on the
        // shadow package info before the tab is reopened.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "tencent");
        // Reopened under the new flags, one tab is gone and tab 2 loads one item instead of two.
        f = openBlogTab();
        assertEquals(3, f.tabLayout.getTabCount());
        select(f, 2, 1);
    }

    @Test
    public void aPullAtTheTopOfATopicShowsAPostMadeSinceItLoaded() throws Exception {
        login("13800000011");
        post("谱一", BlogType.GUITAR_MUSIC, "赵雷");
        BlogListView tabs = select(openBlogTab(), 0, 1);
        // A second user posts after the list has loaded, so the new post reaches it only by
        // refreshing.
        login("13800000012");
        post("谱二", BlogType.GUITAR_MUSIC, "赵雷");

        View list = tabs.findViewById(R.id.recyclerView);
        // A down near the top, then moves in 40 px steps down to 400 px, make a pull long enough
        // to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
        await(() -> inner(tabs).getItemCount() == 2);
    }

    @Test
    public void aFailedRefreshThenLoadMoreAddsNoDuplicates() throws Exception {
        login("13800000013");
        post("谱一", BlogType.GUITAR_MUSIC, "赵雷");
        BlogListView tabs = select(openBlogTab(), 0, 1);
        // After the shared failed-refresh-then-load-more scenario, the list must still hold the
        // one post and not a copy of it.
        BlogListsActivityTest.failedRefreshThenMore(tabs);
        assertEquals(1, inner(tabs).getItemCount());
    }
}
