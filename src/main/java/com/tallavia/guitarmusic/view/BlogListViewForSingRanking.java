/*
 * Shows the hot sing blog ranking in a pull-to-refresh, load-more list, always rendered by
 * BlogStyleTwoAdapter. loadBlogs asks getHotSingBlogs for twenty items of a page, and onNext
 * replaces or extends the shared blogs list. onRefresh, onLoadMore and loadIfNotInitialized all
 * end in loadBlogs. The loading flag stops the two list gestures while a request is pending, and
 * initialized lets the automatic load run only once.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Blog;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.ui.adapter.BlogStyleTwoAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BlogListViewForSingRanking extends LinearLayout implements OnLoadMoreListener,
        OnRefreshListener {
    /**
     * Last ranking page received, null until the first response arrives.
     */
    private Page<Blog> page;
    private List<Blog> blogs = new ArrayList<>();
    private LRecyclerView recyclerView;
    private View noDataLayout;
    /**
     * True from the start of a request until onError or the end of onNext.
     */
    private boolean loading;
    private RecyclerView.Adapter adapter;
    private View loadingLayout;
    /**
     * Set by any loadBlogs call and never reset.
     */
    private boolean initialized = false;

    public BlogListViewForSingRanking(Context context) {
        super(context);

        initView();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.blog_listview,this);

        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);

        // The adapter reads the blogs list directly, so onNext only has to change the list and
        // notify.
        adapter = new BlogStyleTwoAdapter(getContext() , blogs);

        LRecylerViewUtil.initRecylerView(getContext(),recyclerView,adapter,this,this);

        noDataLayout = findViewById(R.id.noDataLayout);

        loadingLayout = findViewById(R.id.loadingLayout);
    }

    /**
     * 加载blog
     */
    public void loadBlogs(final boolean refresh) {
        initialized = true;
        loading = true;
        // Page numbers start at 0 and a refresh asks for page 0. For example, if the held page has
        // number 4, the next request asks for page 5. page changes only when a page arrives, so a
        // failed refresh leaves load-more going on after the items shown.
        final int pageNumer = refresh || page == null ? 0 : page.getNumber() + 1;
        // Twenty items are asked per page; refreshComplete below gets the same number.
        ApiManager.getInstance(getContext()).getHotSingBlogs(pageNumer, 20, new Subscriber<Page<Blog>>() {
            @Override
            public void onCompleted() {
                // Hides the first-load indicator; onError does the same on failure.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("peace" , "getBlogs onError");
                loading = false;
                e.printStackTrace();
                recyclerView.refreshComplete(20);

                loadingLayout.setVisibility(View.GONE);

                // Reports the failure after loading has been cleared, so a later gesture can
                // retry.
                ApiHandleUtil.httpException(e , getContext(),true);
            }

            @Override
            public void onNext(Page<Blog> blogPage) {
                recyclerView.refreshComplete(20);

                // The empty state depends on the total count of the response, not on the list on
                // screen.
                if(blogPage.getTotalElements() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.GONE);
                }

                page = blogPage;

                // A refresh replaces the list; a load-more keeps it and appends.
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
        Log.e("peace" , "BlogListView >>>>>>>>>> onRefresh");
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
        Log.e("peace" , "BlogListView >>>>>>>>>> onLoadMore");
        if (loading) {
            return;
        }

        // On the last page no request is sent and the footer switches to no-more.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        loadBlogs(false);
    }

    /**
     * 如果没有初始化加载,则加载.  自动加载
     */
    public void loadIfNotInitialized() {
        // The first call loads page 0, because page is still null; later calls do nothing.
        if(!initialized){
            loadBlogs(false);
        }
    }

    public BlogListViewForSingRanking(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlogListViewForSingRanking(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
