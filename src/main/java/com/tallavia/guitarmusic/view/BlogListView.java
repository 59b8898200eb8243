/*
 * Shows one topic's blogs in a pull-to-refresh, load-more list, fetching pages of twenty from the
 * friend-circle blog API. The topic constructor inflates the layout and picks an adapter by the
 * topic's style. loadBlogs fetches a page and, in onNext, adds it to the blogs list that the
 * adapter renders. The refresh and load-more callbacks and loadIfNotInitialized all route into
 * loadBlogs. The loading flag makes the two list callbacks ignore gestures until the current
 * request ends.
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
import com.tallavia.guitarmusic.bean.BlogItem;
import com.tallavia.guitarmusic.bean.TabTopic;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;
import com.garvorio.base.util.ParamsHolder;

import app.guitar.ui.adapter.BlogAdapter;
import app.guitar.ui.adapter.BlogStyleOneAdapter;
import app.guitar.ui.adapter.BlogStyleTwoAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BlogListView extends LinearLayout implements OnLoadMoreListener,
        OnRefreshListener {
    /**
     * Last page received. It is null until the first response and is the basis for the next page
     * number and the last-page check.
     */
    private Page<Blog> page;
    /**
     * One list is shared with the adapter, so changes here appear once the adapter is notified.
     */
    private List<Blog> blogs = new ArrayList<>();
    private LRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private View noDataLayout;
    /**
     * Set when a request starts and cleared in onError or at the end of onNext; onRefresh and
     * onLoadMore return early while it is set.
     */
    private boolean loading;
    private View loadingLayout;
    /**
     * Set by the first loadBlogs call of any kind and never reset, so loadIfNotInitialized
     * triggers at most one load.
     */
    private boolean initialized = false;
    private TabTopic topic;

    public BlogListView(Context context, TabTopic topic) {
        super(context);

        this.topic = topic;
        initView();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.blog_listview,this);

        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);

        // Style 1 and style 2 get their own adapters and any other value falls back to
        // BlogAdapter; each adapter is built on the same blogs list.
        if(topic.getStyle() == 1){
            adapter = new BlogStyleOneAdapter(getContext() , blogs);
        }else if(topic.getStyle() == 2){
            adapter = new BlogStyleTwoAdapter(getContext() , blogs);
        }else{
            adapter = new BlogAdapter(getContext() , blogs);
        }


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
        // A refresh asks for page 0 but keeps page until the response arrives, so after a failed
        // refresh load-more goes on after the blogs still on screen, which are only cleared in
        // onNext. Page numbers start at 0. For example, once page 2 is held, the next request
        // asks for page 3 of 20 items.
        final int pageNumer = refresh || page == null ? 0 : page.getNumber() + 1;
        // Requests 20 blogs of the topic's type; the same size is passed to refreshComplete below.
        ApiManager.getInstance(getContext()).getFriendCircleBlogs(pageNumer, 20,topic.getType(), new Subscriber<Page<Blog>>() {
            @Override
            public void onCompleted() {
                // Hides the first-load indicator after a successful request; onError hides it as
                // well.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("peace" , "getBlogs onError");
                loading = false;
                e.printStackTrace();
                recyclerView.refreshComplete(20);

                loadingLayout.setVisibility(View.GONE);

                // loading has already been cleared, so after the error is reported the user can
                // retry by pulling or scrolling again.
                ApiHandleUtil.httpException(e , getContext(),true);
            }

            @Override
            public void onNext(Page<Blog> blogPage) {
                recyclerView.refreshComplete(20);

                // The empty state follows the response's total count, not the number of items on
                // screen.
                if(blogPage.getTotalElements() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.GONE);
                }

                page = blogPage;

                // Only a refresh drops what was shown; a load-more appends after it.
                if(refresh){
                    blogs.clear();
                }

                // When ParamsHolder.isAdvClose is set and the channel is "tencent", any blog with
                // an outline item whose getT() is 2 is skipped, and blogs with a null outline are
                // kept. Otherwise the whole page is appended.
                if(ParamsHolder.isAdvClose && "tencent".equals(CommonUtil.getUmengChanel(getContext()))) {
                    for (Blog s : blogPage.getContent()) {
                        boolean isHasAdv = false;

                        if (s.getOutline() != null) {
                            for (BlogItem value : s.getOutline()) {
                                if (value.getT() == 2) {
                                    isHasAdv = true;
                                    break;
                                }
                            }
                        }

                        if (!isHasAdv) {
                            blogs.add(s);
                        }
                    }
                }else{
                    blogs.addAll(blogPage.getContent());
                }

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

        // Past the last page no request is made and the list shows its no-more footer; with no
        // page held yet, the load asks for page 0.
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
        // Does not check loading; with no page held, loadBlogs(false) fetches page 0.
        if(!initialized){
            loadBlogs(false);
        }
    }

    public BlogListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlogListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
