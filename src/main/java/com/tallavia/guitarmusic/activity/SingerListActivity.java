/*
 * Shows a paged list of singers from the server in an LRecyclerView with pull-to-refresh and
 * load-more. loadSingers requests pages of 20 and adds them to the singers list that the adapter
 * displays. currentPage remembers the last page received, so the next request asks for the one
 * after it. isLoading stops refresh or load-more from starting a second request while one is in
 * flight.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.adapter.SingerListAdapter;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Singer;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 歌手列表
 *
 */
public class SingerListActivity extends BaseAppCompatActivity implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener {
    public View backImage, loadingLayout;
    public LRecyclerView recyclerView;
    /**
     * The activity owns this list and shares it with the adapter; changes to it appear only after
     * notifyDataSetChanged.
     */
    public List<Singer> singers = new ArrayList<>();
    public SingerListAdapter singerAdapter;
    public Page<Singer> currentPage;
    public boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singersongs);
        CommonUtil.setToolBarPaddingAndHeight(SingerListActivity.this, findViewById(R.id.toolbar));
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);

        findViewById(R.id.noDataLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
        singerAdapter = new SingerListAdapter(this, singers);
        LRecylerViewUtil.initRecylerView(SingerListActivity.this, recyclerView, singerAdapter, this, this);
        loadSingers(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        Log.e("peace", "BlogListView >>>>>>>>>> onLoadMore");
        if (isLoading) {
            return;
        }
        // With no page loaded yet, this requests the first page. After the last page, the list is
        // marked as having no more items instead of sending another request.
        if (currentPage == null || !currentPage.isLastPage()) {
            loadSingers(false);
        } else {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onRefresh() {
        Log.e("peace", "BlogListView >>>>>>>>>> onRefresh");
        if (isLoading) {
            return;
        }
        loadSingers(true);
    }

    /**
     * Page numbers start at 0. With no page loaded, or on refresh, it asks for page 0; otherwise
     * it asks for currentPage.getNumber()+1, so page 3 follows page 2.
     */
    public final void loadSingers(final boolean refresh) {
        isLoading = true;
        if (refresh) {
            currentPage = null;
        }
        int page = (currentPage == null ? 0 : currentPage.getNumber() + 1);
        final int size = 20;
        ApiManager.getInstance(SingerListActivity.this).
                getApiManagerService().getSingers(page, size).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Page<Singer>>() {
            @Override
            public void onCompleted() {
                // The loading overlay is hidden when a request completes or fails.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                // refreshComplete receives the page size so the list's refresh or load-more
                // indicator stops even on failure. isLoading is reset here so that a retry can
                // start.
                recyclerView.refreshComplete(size);
                isLoading = false;
                Log.e("peace", "onNext");
                ApiHandleUtil.httpException(e, SingerListActivity.this, true);
            }

            @Override
            public void onNext(Page<Singer> singerPage) {
                recyclerView.refreshComplete(size);
                // currentPage is null on the first load and after a refresh, so old items are
                // dropped before the new page is added; later pages are appended.
                if (currentPage == null) {
                    singers.clear();
                }
                currentPage = singerPage;
                if (refresh) {
                    singers.clear();
                }
                singers.addAll(singerPage.getContent());
                singerAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }
}
