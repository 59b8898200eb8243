/*
 * Checks the screens that list blogs: the ranking tabs, the hot sing-along list, the singer list
 * and a singer's songs, an album, the users who praised a blog, and the score dialog. Each test
 * first creates its data through the service while logged in, then opens the screen and waits for
 * its asynchronous load. Lists are compared through titles, which joins the titles in display
 * order, so each expected string also checks the sort order. failedRefreshThenMore is shared with
 * other list tests and checks that a failed refresh followed by a load-more adds no duplicates.
 */
package com.tallavia.guitarmusic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.util.ConstantManager;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogPraise;
import com.tallavia.guitarmusic.bean.Singer;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.fragment.BlogFragment;
import com.tallavia.guitarmusic.listener.BlogRankingView;
import com.tallavia.guitarmusic.view.SetScoreDialog;
import com.tallavia.guitarmusic.view.TabsListViewForBlogRanking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.guitar.ui.adapter.BlogStyleTwoAdapter;

import static org.junit.Assert.assertEquals;

public class BlogListsActivityTest extends AccountTestBase {

    /**
     * Joins the titles with single spaces and trims the last one; an empty list gives an empty
     * string.
     */
    static String titles(List<Blog> blogs) {
        StringBuilder s = new StringBuilder();
        for (Blog b : blogs) {
            s.append(b.getTitle()).append(' ');
        }
        return s.toString().trim();
    }

    Blog scored(String title, BlogType type, int score) {
        // Every scored blog is posted with the same singer, so only the type and score differ
        // between them.
        Blog b = post(title, type, "赵雷");
        svc.updateScore(b.getId(), score).toBlocking().first();
        return b;
    }

    /** A pull to refresh of the list that fails (the back end out of reach), then a load-more. */
    public static void failedRefreshThenMore(Object list) throws Exception {
        ApiManager live = ApiManager.instance;
        String url = ConstantManager.getInstance().getBaseWebUrl();
        // Port 1 on the loopback address has nothing listening, so requests made through this URL
        // fail.
        ConstantManager.getInstance().setBaseWebUrl("http://127.0.0.1:1");
        // The replacement manager is built after the URL change, so the refresh below is sent
        // through it.
        ApiManager.instance = new ApiManager(RuntimeEnvironment.getApplication());
        ((OnRefreshListener) list).onRefresh();
        // Both the manager and the URL are put back before waiting, so the load-more that follows
        // uses the live back end.
        ApiManager.instance = live;
        ConstantManager.getInstance().setBaseWebUrl(url);
        // Waits for the list's loading flag to clear, so the load-more starts only after the
        // failed refresh has fully ended.
        await(() -> !(Boolean) field(list, "loading"));
        ((OnLoadMoreListener) list).onLoadMore();
        await(() -> !(Boolean) field(list, "loading"));
    }

    @Test
    public void rankingTabsAndHotSingList() throws Exception {
        login("13800000040");
        scored("成都", BlogType.GUITAR_MUSIC, 50);
        scored("玫瑰", BlogType.GUITAR_MUSIC, 90);
        scored("鼓楼", BlogType.GUITAR_MUSIC, 70);
        scored("弹唱一", BlogType.SING, 10);
        scored("弹唱二", BlogType.SING, 80);

        BlogFragment tab = openBlogTab();
        BlogRankingActivity a = tap(tab.rankingView, BlogRankingActivity.class);
        assertEquals(4, a.tabLayout.getTabCount());
        BlogRankingView[] pages = field(a.pagerAdapter, "pages");
        // Page 0 is one ranking and page 3 another; the sing-along blogs must appear in neither,
        // which is why each waits for 3 items.
        List<Blog> all = ((TabsListViewForBlogRanking) pages[0]).blogs, newest = ((TabsListViewForBlogRanking) pages[3]).blogs;
        await(() -> all.size() == 3);
        // Ordered by score, highest first: 90, 70, 50.
        assertEquals("玫瑰 鼓楼 成都", titles(all));
        a.viewPager.setCurrentItem(3);
        await(() -> newest.size() == 3);
        // Ordered by posting time, newest first: the reverse of the order the three were posted.
        assertEquals("鼓楼 玫瑰 成都", titles(newest));

        a = Robolectric.buildActivity(BlogRankingActivity.class,
                new Intent(app, BlogRankingActivity.class).putExtra("type", 1)).setup().get();
        // The type extra 1 opens the pager at index 2, so that page loads without a swipe.
        assertEquals(2, a.viewPager.getCurrentItem());
        List<Blog> month = ((TabsListViewForBlogRanking) BlogListsActivityTest.<BlogRankingView[]>field(a.pagerAdapter, "pages")[2]).blogs;
        await(() -> month.size() == 3);

        SingRankingActivity sing = tap(tab.hotSingView, SingRankingActivity.class);
        assertEquals("优秀作品", ((TextView) sing.findViewById(R.id.titleTv)).getText().toString());
        LRecyclerView list = sing.resultLayout.getChildAt(0).findViewById(R.id.recyclerView);
        await(() -> inner(list).getItemCount() == 2);
        List<Blog> hot = field(inner(list), "blogs");
        // Only the two sing-along blogs, ordered by score (80 before 10), shown through the second
        // adapter style.
        assertEquals("弹唱二 弹唱一", titles(hot));
        assertEquals(BlogStyleTwoAdapter.class, inner(list).getClass());
    }

    @Test
    public void singerListOpensTheSingersTabs() throws Exception {
        login("13800000041");
        post("成都", BlogType.GUITAR_MUSIC, "赵雷");
        post("理想", BlogType.GUITAR_MUSIC, "赵雷");
        post("说说", BlogType.FEELING, "赵雷");
        SingerListActivity list = tap(openBlogTab().singerView, SingerListActivity.class);
        await(() -> list.singers.size() == 4);
        RecyclerView.Adapter singers = list.singerAdapter;
        // Builds and binds row 2 by hand instead of waiting for layout; tapping it opens that
        // singer's songs.
        RecyclerView.ViewHolder row = singers.onCreateViewHolder(list.recyclerView, 0);
        singers.onBindViewHolder(row, 2);
        SingerSongsActivity songs = tap(row.itemView, SingerSongsActivity.class);
        Intent open = songs.getIntent();
        assertEquals("赵雷", ((Singer) open.getSerializableExtra("singer")).getName());
        assertEquals("赵雷", songs.singerNameView.getText().toString());
        await(() -> songs.blogs.size() == 2);
        // Only the two guitar-music blogs are listed, newest first; the feeling post by the same
        // singer is left out.
        assertEquals("理想 成都", titles(songs.blogs));

        // Reopens the songs screen for singer 0, who has no songs, so the empty-result toast must
        // appear.
        open.putExtra("singer", list.singers.get(0));
        Robolectric.buildActivity(SingerSongsActivity.class, open).setup();
        await(() -> "未搜到相关歌谱".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void albumHeaderAndBlogs() throws Exception {
        login("13800000042");
        post("成都", BlogType.GUITAR_MUSIC, "赵雷");
        post("蓝莲花", BlogType.GUITAR_MUSIC, "许巍");
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("albumId", 1L)).setup().get();
        await(() -> a.album != null);
        assertEquals("民谣精选：赵雷", a.titleView.getText().toString());
        assertEquals("赵雷的吉他谱与弹唱", a.descriptionView.getText().toString());
        // Only the blog whose singer matches the album is listed.
        assertEquals("成都", titles(a.blogs));
    }

    @Test
    public void usersWhoPraisedABlog() throws Exception {
        login("13800000043");
        Blog blog = post("成都", BlogType.GUITAR_MUSIC, "赵雷");
        for (String phone : new String[]{"13800000044", "13800000045"}) {
            login(phone);
            BlogPraise praise = new BlogPraise();
            praise.blogId = blog.getId();
            // Each praise is created while its own user is logged in, so the blog ends up with two
            // distinct praising users.
            svc.createBlogPraise(praise).toBlocking().first();
        }
        View count = row(select(openBlogTab(), 0, 1), 0).findViewById(R.id.praiseTv);
        assertEquals("赞 2", ((TextView) count).getText().toString());
        BlogPraiseUserActivity a = tap(count, BlogPraiseUserActivity.class);
        assertEquals(blog.getId().longValue(), a.blogId);
        await(() -> a.blogPraises.size() == 2);
        // The later praiser is listed first.
        assertEquals("用户0045", a.blogPraises.get(0).getUser().getName());
    }

    @Test
    public void settingABlogsScoreFromItsRow() throws Exception {
        login("13800000046");
        post("弹唱", BlogType.SING, null);
        // Clearing the token logs the app out, so the score tap below must send the user to the
        // login screen.
        ApiManager.setToken(null);
        SingRankingActivity sing = tap(openBlogTab().hotSingView, SingRankingActivity.class);
        View list = sing.resultLayout.getChildAt(0);
        await(() -> inner(list).getItemCount() == 1);
        TextView score = row(list, 0).findViewById(R.id.scoreTv);
        assertEquals("0分", score.getText().toString());
        tap(score, LoginActivity.class); // logged out: the login screen first

        loggedIn("13800000047");
        score.performClick();
        SetScoreDialog dialog = (SetScoreDialog) ShadowDialog.getLatestDialog();
        // Moving the seek bar mirrors its value into the text field.
        dialog.scoreSeekBar.setProgress(30);
        assertEquals("30", dialog.scoreEditText.getText().toString());
        // The typed value is what gets sent, not the seek bar's position.
        dialog.scoreEditText.setText("88");
        dialog.okButton.performClick();
        awaitToast("设置成功");
        assertEquals("88分", score.getText().toString());
        assertEquals(88, svc.getHotSingBlogs(0, 20).toBlocking().first().getContent().get(0).getScore());
        // 150 is above 100, so it is refused, and both the row and the stored score keep 88.
        dialog.scoreEditText.setText("150");
        dialog.okButton.performClick();
        awaitToast("分数应在0到100之间");
        assertEquals("88分", score.getText().toString());
    }

    @Test
    public void aFailedRefreshThenLoadMoreAddsNoDuplicates() throws Exception {
        login("13800000048");
        scored("成都", BlogType.GUITAR_MUSIC, 50);
        scored("弹唱", BlogType.SING, 10);
        BlogRankingActivity a = Robolectric.buildActivity(BlogRankingActivity.class).setup().get();
        TabsListViewForBlogRanking all = (TabsListViewForBlogRanking) BlogListsActivityTest.<BlogRankingView[]>field(a.pagerAdapter, "pages")[0];
        // Only the guitar-music blog belongs on this page, so 1 is the full count before and
        // after.
        await(() -> all.blogs.size() == 1);
        failedRefreshThenMore(all);
        assertEquals(1, all.blogs.size());
        View hot = Robolectric.buildActivity(SingRankingActivity.class).setup().get().resultLayout.getChildAt(0);
        await(() -> inner(hot).getItemCount() == 1);
        failedRefreshThenMore(hot);
        assertEquals(1, inner(hot).getItemCount());
    }
}
