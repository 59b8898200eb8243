/*
 * Paged, pull-to-refresh list of ranked blogs, driven by tab selection. The first selectTab call
 * runs loadData, which shows the loading layout and fetches page 0. After that, load-more fetches
 * the following pages and a refresh starts again at page 0. Every request passes the base class's
 * rankingType to ApiManager.getBlogRankingList. The loading flag stops onRefresh and onLoadMore
 * from starting a request while another is pending, and onNext either replaces or extends blogs
 * before redrawing.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.listener.BlogRankingView;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.ui.adapter.BlogAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class TabsListViewForBlogRanking extends BlogRankingView implements OnLoadMoreListener, OnRefreshListener {
    public LRecyclerView recyclerView;
    public BlogAdapter adapter;
    public Page<Blog> currentPage;
    /**
     * Field initialisers run right after super returns and before initView, so the adapter
     * receives a non-null list.
     */
    public List<Blog> blogs = new ArrayList<>();
    public View loadingLayout;
    public View noDataLayout;
    /**
     * Set when a request starts and cleared in onNext or onError; onRefresh and onLoadMore return
     * early while it is true.
     */
    public boolean loading;
    public boolean initialized = false;

    @Override
    public void selectTab(int position) {
        // The tab position is kept in rankingType and sent with every request. Later selections update
        // it without reloading.
        this.rankingType = position;
        if (!initialized) {
            loadData();
            initialized = true;
        }
    }

    public TabsListViewForBlogRanking(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabsListViewForBlogRanking(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void loadData() {
        // Relies on initView having looked up the layouts. Unlike onRefresh, it does not check the
        // loading flag.
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadBlogs(true);
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tabs_listview, this);
        recyclerView = (LRecyclerView) this.findViewById(R.id.recyclerView);
        adapter = new BlogAdapter(getContext(), blogs);
        // This view is passed both as OnLoadMoreListener and as OnRefreshListener.
        LRecylerViewUtil.initRecylerView(getContext(), this.recyclerView, adapter, this, this);
        recyclerView.setPullRefreshEnabled(true);
        noDataLayout = this.findViewById(R.id.noDataLayout);
        loadingLayout = this.findViewById(R.id.loadingLayout);
    }

    /**
     * Items per request, also passed to recyclerView.refreshComplete.
     */
    private final static int size = 20;

    public void loadBlogs(final boolean refresh) {
        loading = true;
        // Pages are zero-based. A refresh asks for page 0; otherwise the page after the last one
        // received, e.g. after number 2 it asks for 3. currentPage changes only when a page
        // arrives, so a failed refresh leaves load-more going on after the items shown.
        final int p = refresh || currentPage == null ? 0 : currentPage.getNumber() + 1;
        ApiManager apiManager = ApiManager.getInstance(getContext());
        apiManager.getBlogRankingList(p, size, rankingType, new Subscriber<Page<Blog>>() {
            @Override
            public void onCompleted() {
                // On success the loading layout is hidden here; on failure it is hidden in
                // onError.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                e.printStackTrace();
                // refreshComplete is called on failure as well, so the list is told that the load
                // has ended.
                recyclerView.refreshComplete(size);
                loadingLayout.setVisibility(View.GONE);
                ApiHandleUtil.httpException(e, getContext(), true);
            }

            @Override
            public void onNext(Page<Blog> blogPage) {
                recyclerView.refreshComplete(size);
                // Emptiness is judged by the total across all pages, not by the items in this
                // page.
                if (blogPage.getTotalElements() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                currentPage = blogPage;
                if (refresh) {
                    // A refresh replaces the list, while load-more appends: page 0 with 20 items
                    // followed by page 1 with 20 gives 40.
                    blogs.clear();
                }
                blogs.addAll(blogPage.getContent());
                recyclerView.getAdapter().notifyDataSetChanged();
                loading = false;
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (loading) {
            return;
        }
        // This checks the last page received. Before any page has arrived, currentPage is null and
        // the load proceeds from page 0.
        if (currentPage != null && currentPage.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        loadBlogs(false);
    }

    @Override
    public void onRefresh() {
        if (loading) {
            return;
        }
        loadBlogs(true);
    }
}
