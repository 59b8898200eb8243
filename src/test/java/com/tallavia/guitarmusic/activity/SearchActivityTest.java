/*
 * Robolectric tests of the search screen, using the BlogsTestBase helpers for login, posting,
 * polling and reflection. Each test seeds posts from a logged-in account and runs a search. It
 * then reads the pager's pages, which are tabs, blogs and users in that order, by their item
 * counts. The first test also follows the keyword history as it is saved to preferences and
 * reloaded by a new activity.
 */
package com.tallavia.guitarmusic.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.listener.SearchView;
import com.tallavia.guitarmusic.view.BlogListViewForSearch;
import com.tallavia.guitarmusic.view.TabsListViewForSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends BlogsTestBase {

    /**
     * Gets the item count of the list that inner returns for a page, as a plain call so that await
     * can poll it until the asynchronous search finishes.
     */
    static int count(SearchView page) {
        return inner(page).getItemCount();
    }

    @Test
    public void searchFromTheBlogTabFindsTabsBlogsAndUsers() throws Exception {
        // The returned user id is checked at the end against the id that the user row opens.
        long me = login("13800000050");
        // Both posts contain the keyword, so the blog page should find two while the tabs page
        // finds only this guitar music post.
        post("成都", BlogType.GUITAR_MUSIC, "赵雷");
        post("成都的街头", BlogType.FEELING, null);
        SearchActivity a = tap(openBlogTab().searchView, SearchActivity.class);
        await(() -> a.hotKeywordLayout.getChildCount() == 5);
        SearchView[] pages = field(a.pagerAdapter, "pages");

        a.searchBtn.performClick(); // an empty box, and no recommended keyword
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.resultLayout.getVisibility());
        a.searchEdit.setText("成都");
        a.searchBtn.performClick();
        assertEquals(View.VISIBLE, a.resultLayout.getVisibility());
        await(() -> count(pages[0]) == 1);
        a.viewPager.setCurrentItem(1);
        await(() -> count(pages[1]) == 2);
        assertEquals("成都", ((BlogListViewForSearch) pages[1]).keyword);
        a.viewPager.setCurrentItem(2);
        a.searchEdit.setText("0050");
        a.onEditorAction(a.searchEdit, android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH, null);
        await(() -> count(pages[2]) == 1);
        // Searching from the users page left the tabs page's keyword at its earlier value.
        assertEquals("成都", ((TabsListViewForSearch) pages[0]).keyword);
        PersonalActivity page = tap(row((View) pages[2], 0), PersonalActivity.class);
        assertEquals(me, page.getIntent().getLongExtra("userId", -1));

        for (int i = 1; i < 5; i++) { // 平凡之路, 蓝莲花, 贝加尔湖畔, 南方姑娘
            ((View) a.hotKeywordLayout.getChildAt(i).findViewById(R.id.tv)).performClick();
        }
        ((View) a.hotKeywordLayout.getChildAt(4).findViewById(R.id.tv)).performClick(); // no duplicate
        // History is stored newest first and joined by _@_. Clicking the newest keyword again
        // neither duplicates it nor reorders it.
        assertEquals("南方姑娘_@_贝加尔湖畔_@_蓝莲花_@_平凡之路_@_0050", app.getSharedPreferences("search_keyword",
                Context.MODE_PRIVATE).getString("keywords", ""));

        // A fresh activity reloads the saved history, so its chips follow the stored order.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(5, again.hisKeywordLayout.getChildCount());
        assertEquals("南方姑娘", ((TextView) again.hisKeywordLayout.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        again.clearTv.performClick();
        assertEquals(0, again.hisKeywordLayout.getChildCount());
    }

    @Test
    public void aFailedRefreshThenLoadMoreAddsNoDuplicates() throws Exception {
        login("13800000051");
        post("成都", BlogType.GUITAR_MUSIC, "赵雷");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView tabs = BlogsTestBase.<SearchView[]>field(a.pagerAdapter, "pages")[0];
        a.searchEdit.setText("成都");
        a.searchBtn.performClick();
        await(() -> count(tabs) == 1);
        // Calls the shared helper from BlogListsActivityTest, named for a failed refresh followed
        // by load-more. The single match must still be counted only once afterwards.
        BlogListsActivityTest.failedRefreshThenMore(tabs);
        assertEquals(1, count(tabs));
    }
}
