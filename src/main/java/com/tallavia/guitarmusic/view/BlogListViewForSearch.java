/*
 * Lists blog search results for the keyword held by SearchView, twenty at a time, with
 * pull-to-refresh and load-more. search() resets the loading and no-data layouts and then starts a
 * refresh. loadBlogs asks the search API for a page, and onNext replaces or extends the blogs list
 * that the adapter renders. The loading flag stops the refresh and load-more gestures from
 * starting a second request while one is pending.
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
import com.tallavia.guitarmusic.bean.SearchType;
import com.tallavia.guitarmusic.listener.SearchView;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.ui.adapter.BlogAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BlogListViewForSearch extends SearchView
        implements OnLoadMoreListener,
        OnRefreshListener {
    /**
     * Last result page, null before the first response; it drives the next page number and the
     * no-more check.
     */
    private Page<Blog> page;
    private List<Blog> blogs = new ArrayList<>();
    private LRecyclerView recyclerView;
    private BlogAdapter adapter;
    private View noDataLayout;
    /**
     * Set for the length of a request; onRefresh and onLoadMore do nothing while it is true.
     */
    private boolean loading;
    private View loadingLayout;

    /**
     * Both constructors inflate the layout, so search() can be called as soon as the view exists.
     */
    public BlogListViewForSearch(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);

        initView();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.blog_listview,this);

        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);

        adapter = new BlogAdapter(getContext() , blogs);

        LRecylerViewUtil.initRecylerView(getContext(),recyclerView,adapter,this,this);

        noDataLayout = findViewById(R.id.noDataLayout);

        loadingLayout = findViewById(R.id.loadingLayout);
    }

    /**
     * 加载blog
     */
    public void loadBlogs(final boolean refresh) {
        loading = true;
        // Page numbers start at 0 and a refresh asks for page 0. page changes only when a page
        // arrives, so a failed refresh leaves load-more going on after the results shown.
        final int pageNumer = refresh || page == null ? 0 : page.getNumber() + 1;
        // Searches all types with the keyword as it stands when the request is sent, so a new
        // keyword only takes effect through a new load such as search().
        ApiManager.getInstance(getContext()).searchBlog(pageNumer, 20,SearchType.ALL, this.keyword,new Subscriber<Page<Blog>>() {
            @Override
            public void onCompleted() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                e.printStackTrace();
                recyclerView.refreshComplete(20);

                loadingLayout.setVisibility(View.GONE);

                // loading was cleared above, so another gesture can retry after the error is
                // reported.
                ApiHandleUtil.httpException(e , getContext(),true);
            }

            @Override
            public void onNext(Page<Blog> blogPage) {
                recyclerView.refreshComplete(20);

                // The no-data layout shows only when the search matched nothing at all.
                if(blogPage.getTotalElements() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.GONE);
                }

                page = blogPage;

                // A new search arrives as a refresh, so the previous keyword's results are cleared
                // before the new page is added.
                if(refresh){
                    blogs.clear();
                }
                blogs.addAll(blogPage.getContent());

                recyclerView.getAdapter().notifyDataSetChanged();
                loading = false;
            }
        });
    }

    @Override
    /**
     * 刷新
     */
    public void onRefresh() {
        if (loading) {
            return;
        }
        loadBlogs(true);
    }

    @Override
    /**
     * 上拉加载更多
     */
    public void onLoadMore() {
        if (loading) {
            return;
        }

        // No request is made past the last page; the list shows its no-more footer instead.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        loadBlogs(false);
    }

    public BlogListViewForSearch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @Override
    public void search() {

        // The loading layout stays visible until onCompleted or onError hides it again.
        loadingLayout.setVisibility(View.VISIBLE);

        noDataLayout.setVisibility(View.GONE);

        // Unlike onRefresh, this does not check loading before requesting page 0.
        loadBlogs(true);
    }
}
