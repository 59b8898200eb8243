/*
 * Lists the users who praised a blog, loading them page by page from the API into an LRecyclerView
 * with pull-to-refresh and load-more. onCreate registers this activity as both listeners and
 * starts the first load, and onRefresh and onLoadMore both lead into loadPraises. The loading flag
 * blocks a second request while one is in flight. The page field keeps the last Page received, so
 * the next request number can be worked out from it. Results go into blogPraises, the list the
 * adapter was built on.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.BlogPraise;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.guitarmusic.ui.adapter.BlogPraiseAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class BlogPraiseUserActivity extends BaseAppCompatActivity implements
        OnLoadMoreListener,OnRefreshListener, View.OnClickListener{

    public View backView;
    public LRecyclerView recyclerView;
    public View loadingView;
    public View noDataView;

    public Page<BlogPraise> page;
    public BlogPraiseAdapter adapter;
    public List<BlogPraise> blogPraises = new ArrayList<>();
    /**
     * Set to true at the start of loadPraises and cleared by onNext or onError.
     */
    public boolean loading;
    public long blogId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_praise_user);
        CommonUtil.setToolBarPaddingAndHeight(this,findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        noDataView = findViewById(R.id.noDataLayout);
        loadingView = findViewById(R.id.loadingLayout);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new BlogPraiseAdapter(this, blogPraises);
        LRecylerViewUtil.initRecylerView(this,recyclerView,adapter,this, this);
        // A missing extra gives -1, which is still used as the blog id in requests.
        blogId = getIntent().getLongExtra("blogId",-1);
        loadPraises(false);
    }

    @Override
    public void onLoadMore() {
        Log.e("GuitarMusic","BlogListView >>>>>>>>>> onLoadMore");
        if (loading){
            return;
        }
        // A null page means nothing has loaded yet, so loading goes ahead. Once the last page has
        // arrived, the list is told there is no more instead of sending another request.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        loadPraises(false);
    }

    @Override
    public void onRefresh() {
        Log.e("GuitarMusic","BlogListView >>>>>>>>>> onRefresh");
        if (loading){
            return;
        }
        loadPraises(true);
    }

    public final void loadPraises(final boolean refresh){
        loading = true;
        // Clearing the stored page restarts numbering at 0 and makes onNext drop the old rows.
        if(refresh){page = null;};
        // The next page number follows the last one received: after page 2 has loaded this
        // requests 3, and with no page it requests 0. The page size is fixed at 20.
        int page = this.page != null ? this.page.getNumber() + 1 : 0;
        int pageSize = 20;
        ApiManager.getInstance(this)
                .getBlogPraiseList(blogId, page, pageSize,new Subscriber<Page<BlogPraise>>() {
                    @Override
                    public void onCompleted() {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("GuitarMusic","onNext");
                        e.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        // The list's refresh state is ended on failure too, and loading is reset
                        // so that a later refresh or scroll can try again.
                        recyclerView.refreshComplete(20);
                        loading = false;
                    }

                    @Override
                    public void onNext(Page<BlogPraise> page) {
                        recyclerView.refreshComplete(20);
                        // Whether the empty layout shows depends on the server's total count, not
                        // on the size of this page.
                        if (page.getTotalElements() == 0){
                            noDataView.setVisibility(View.VISIBLE);
                        }else {
                            noDataView.setVisibility(View.GONE);
                        }
                        // On the first load or after a refresh, the old rows are dropped before
                        // the new page is stored. A refresh therefore replaces the content, while
                        // later pages are appended.
                        if (BlogPraiseUserActivity.this.page == null){
                            blogPraises.clear();
                        }
                        BlogPraiseUserActivity.this.page = page;
                        if (refresh){
                            blogPraises.clear();
                        }
                        blogPraises.addAll(page.getContent());
                        adapter.notifyDataSetChanged();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loading = false;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == backView){
            finish();
        }
    }
}
