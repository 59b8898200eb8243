/*
 * Shows one user's blogs, twenty per page, below a filter bar with three choices. The filter
 * callbacks set filterType and refresh with a loading dialog. Pull-to-refresh, load-more and the
 * lazy first load reuse the current filterType without the dialog. All of them go through
 * loadBlogs, which sends userId and filterType to getBlogsForUser and fills the blogs list in
 * onNext. The adapter reports removed blogs through onBlogRemoved, and the loading flag makes
 * gestures and filter taps wait for the pending request.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Blog;
import com.garvorio.base.dialog.LoadingDialog;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.ui.adapter.BlogAdapter;
import app.guitar.ui.listener.LazyLoadable;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BlogListViewForUser extends LinearLayout implements
        OnLoadMoreListener,
        OnRefreshListener,
        LazyLoadable, BlogAdapter.OnBlogRemoveListener, UserBlogFilterView.OnProductFilterListener{
    /**
     * Last page received, null until the first response.
     */
    private Page<Blog> page;
    private List<Blog> blogs = new ArrayList<>();
    private LRecyclerView recyclerView;
    private BlogAdapter adapter;
    private View noDataLayout;
    /**
     * Blocks refresh, load-more and filter taps while a request is pending.
     */
    private boolean loading;
    private View loadingLayout;
    /**
     * Set by any loadBlogs call, so the lazy load happens at most once.
     */
    private boolean initialized = false;
    private UserBlogFilterView filterView;
    /**
     * Sent with every request; it is 0 until a filter callback sets 1 or 2, and it carries over to
     * later refreshes and load-mores.
     */
    private int filterType = 0;
    private Long userId;

    public BlogListViewForUser(Context context, Long userId) {
        super(context);

        this.userId = userId;
        initView();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.blog_listview_user,this);

        filterView = (UserBlogFilterView) findViewById(R.id.userBlogFilterView);
        filterView.setVisibility(VISIBLE);
        // Filter taps come back to onFirstFilter, onSecondFilter and onThirdFilter below.
        filterView.setOnProductFilterListener(this);

        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);

        adapter = new BlogAdapter(getContext() , blogs,false);
        // Removals made through the adapter are passed back to onBlogRemoved so the shared list
        // stays in step.
        adapter.setOnBlogRemoveListener(this);

        LRecylerViewUtil.initRecylerView(getContext(),recyclerView,adapter,this,this);

        noDataLayout = findViewById(R.id.noDataLayout);

        loadingLayout = findViewById(R.id.loadingLayout);
    }

    /**
     * 加载blog
     */
    public void loadBlogs(final boolean refresh , boolean showDialog) {
        initialized = true;
        this.loading = true;
        // Page numbers start at 0 and a refresh asks for page 0. For example, after page 1 the
        // next request asks for page 2 of 20. page changes only when a page arrives.
        final int pageNumer = refresh || page == null ? 0 : page.getNumber() + 1;

        // Only the filter callbacks pass true; the dialog is dismissed in both onNext and onError.
        if(showDialog){
            LoadingDialog.show(getContext());
        }
        // For example, after onSecondFilter sets filterType to 1, this asks for page 0 with type
        // 1, and a later load-more asks for page 1 with the same type.
        ApiManager.getInstance(getContext()).getBlogsForUser(pageNumer, 20 , this.userId,filterType, new Subscriber<Page<Blog>>() {
            @Override
            public void onCompleted() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dissmiss(getContext());
                loading = false;
                e.printStackTrace();
                recyclerView.refreshComplete(20);

                loadingLayout.setVisibility(View.GONE);

                // Reported after loading is cleared, so the user can retry.
                ApiHandleUtil.httpException(e , getContext(),true);
            }

            @Override
            public void onNext(Page<Blog> blogPage) {
                LoadingDialog.dissmiss(getContext());
                recyclerView.refreshComplete(20);

                if(blogPage.getTotalElements() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.GONE);
                }

                page = blogPage;

                // Each filter change is a refresh, so the previous filter's blogs are removed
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
        loadBlogs(true,false);
    }

    @Override
    /**
     * 上拉加载更多
     */
    public void onLoadMore() {
        if (loading) {
            return;
        }

        // No request is made past the last page; the footer shows no-more.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        loadBlogs(false,false);
    }

    /**
     * 如果没有初始化加载,则加载.  自动加载
     */
    @Override
    public void loadIfNotInitialized() {
        // With no page held, this fetches page 0 using the current filterType.
        if(!initialized){
            loadBlogs(false,false);
        }
    }

    @Override
    public void onBlogRemoved(Blog blog) {
        // Removes the blog from the shared list in place; page is unchanged, so the next load-more
        // still asks for the page after the last one received.
        blogs.remove(blog);

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public BlogListViewForUser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlogListViewForUser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFirstFilter() {
        // A tap while loading is dropped and filterType keeps its old value.
        if (loading) {
            return;
        }

        filterType = 0;
        loadBlogs(true,true);
    }

    @Override
    public void onSecondFilter() {
        if (loading) {
            return;
        }

        // Sets the filter before loading so the refresh sends type 1.
        filterType = 1;
        loadBlogs(true,true);
    }

    @Override
    public void onThirdFilter() {
        if (loading) {
            return;
        }

        // Type 2 is sent with this refresh and every load after it.
        filterType = 2;
        loadBlogs(true,true);
    }
}
