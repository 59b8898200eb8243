/*
 * Shows one singer's blogs as a list that loads 20 at a time, with pull-to-refresh and load-more
 * both going through loadBlogs. The Singer comes in the intent extra "singer", and its id is sent
 * with every request. Three fields carry the shared state: page is the last page received and sets
 * which page is asked for next, blogs is the list given to the adapter, and loading blocks a
 * second request while one is still open. A refresh sets page to null, so the next request starts
 * again at page 0 and replaces the list.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.Singer;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.ui.adapter.BlogAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 歌手界面
 */
public class SingerSongsActivity extends BaseAppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    public View backView;
    public TextView singerNameView;
    /**
     * Set from the "singer" extra in onCreate; loadBlogs reads its id, so it has to be non-null
     * before any load starts.
     */
    public Singer singer;
    public View loadingView;
    public LRecyclerView recyclerView;
    public BlogAdapter adapter;
    /**
     * The list handed to BlogAdapter; loadBlogs clears it and appends to it in place, then
     * notifies the recycler view's adapter.
     */
    public List<Blog> blogs = new ArrayList<>();
    public View noDataView;
    /**
     * Null before the first response and whenever a refresh starts; otherwise its number plus one
     * is the next page to request, so after page 2 arrives the next call asks for page 3.
     */
    public Page<Blog> page;
    /**
     * Set when loadBlogs starts and cleared in onNext or onError; while it is true, onLoadMore and
     * onRefresh return at once.
     */
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singersongs);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        singer = (Singer) getIntent().getSerializableExtra("singer");
        // Without a singer there is nothing to query, so the screen shows a toast and closes; the
        // return skips view setup and loadBlogs, which reads singer.getId().
        if (singer == null) {
            Toast.makeText(this, "查询歌手失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        singerNameView = findViewById(R.id.singerNameTv);
        singerNameView.setText(singer != null ? singer.getName() : "");
        noDataView = findViewById(R.id.noDataLayout);
        loadingView = findViewById(R.id.loadingLayout);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new BlogAdapter(this, blogs);
        // This activity is passed twice because it implements both OnLoadMoreListener and
        // OnRefreshListener.
        LRecylerViewUtil.initRecylerView(this, recyclerView, adapter, this, this);

        // First load with refresh false; page is still null here, so page 0 is requested.
        loadBlogs(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        Log.e("peace", "BlogListView >>>>>>>>>> onLoadMore");
        if (loading) {
            return;
        }
        // Once the last page has arrived, the list is marked as having no more data and no request
        // is made.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
        } else {
            loadBlogs(false);
        }
    }

    @Override
    public void onRefresh() {
        Log.e("peace", "BlogListView >>>>>>>>>> onRefresh");
        if (loading) {
            return;
        }
        loadBlogs(true);
    }

    /**
     * Requests the next 20 blogs for this singer and merges them into blogs; with refresh true,
     * page is cleared first so pageNum becomes 0 and the old items are replaced.
     */
    public final void loadBlogs(final boolean refresh) {
        loading = true;
        if (refresh) {
            page = null;
        }
        int pageNum = (page != null ? page.getNumber() + 1 : 0);
        ApiManager.getInstance(this).getSingerTabs(pageNum, 20, singer.getId(), new Subscriber<Page<Blog>>() {
            @Override
            public void onCompleted() {
                // Hides the loading overlay once the request has finished.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                // Ends the pending refresh or load-more state even on failure, and clears loading
                // so the user can try again.
                recyclerView.refreshComplete(20);
                loading = false;
                Log.e("peace", "onError");
                e.printStackTrace();
            }

            @Override
            public void onNext(Page<Blog> blogPage) {
                recyclerView.refreshComplete(20);
                // The empty view follows the server's total count, not the size of this one page.
                if (blogPage.getTotalElements() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                // A null page means this is the first response or a refresh, so the earlier items
                // are dropped before the new ones are added.
                if (page == null) {
                    blogs.clear();
                }
                page = blogPage;
                if (refresh) {
                    blogs.clear();
                }
                // Appends, so after pages 0 and 1 the list holds up to 40 items.
                blogs.addAll(page.getContent());
                recyclerView.getAdapter().notifyDataSetChanged();
                loading = false;
                // The toast appears only when the whole list is still empty after this page.
                if (blogs.size() == 0) {
                    Toast.makeText(SingerSongsActivity.this, "未搜到相关歌谱", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
