/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. Both gestures go
 * through loadMessages, which asks for the page after currentPage, or page 0 when refreshing or at
 * first load, with 20 items per page. The loading flag stops overlapping requests, and the shared
 * messages list is changed in place for the adapter.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Message;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import lib.guitar.common.ui.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class MessageListActivity extends BaseAppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    public View backView;
    /**
     * The same list instance is given to the adapter, so it is only cleared and appended to, then
     * the adapter is notified.
     */
    public List<Message> messages = new ArrayList<>();
    public LRecyclerView recyclerView;
    public MessageAdapter messageAdapter;
    public View noDataLayout;
    /**
     * The last page received; null means the next request asks for page 0.
     */
    public Page<Message> currentPage;
    /**
     * Blocks overlapping refresh and load-more requests. It is cleared when a page arrives or the
     * request fails.
     */
    public boolean loading;
    public View loadingLayout;

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));

        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);

        noDataLayout = findViewById(R.id.noDataLayout);
        loadingLayout = findViewById(R.id.loadingLayout);

        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
        messageAdapter = new MessageAdapter(this, messages);

        LRecylerViewUtil.initRecylerView(this, recyclerView, messageAdapter, this, this);

        // First load, with currentPage null, so it asks for page 0.
        loadMessages(false);
    }

    @Override
    public void onLoadMore() {
        Log.e("peace", "BlogListView >>>>>>>>>> onLoadMore");
        if (loading) return;
        if (currentPage != null) {
            // Once the last page has arrived, no more requests are made and the list shows its
            // no-more state.
            if (currentPage.isLastPage()) {
                recyclerView.setNoMore(true);
                return;
            }
        }
        loadMessages(false);
    }

    @Override
    public void onRefresh() {
        Log.e("peace", "BlogListView >>>>>>>>>> onRefresh");
        if (loading) return;
        loadMessages(true);
    }

    /**
     * Works out the page number from currentPage: after page 2 has arrived, load-more asks for
     * page 3, while refresh resets to page 0.
     */
    public final void loadMessages(final boolean refresh) {
        loading = true;
        if (refresh) {
            currentPage = null;
        }
        int pageNo = 0;
        if (currentPage != null) {
            pageNo = currentPage.getNumber() + 1;
        }
        final int currentPageSize = 20;
        ApiManager.getInstance(this).getMessages(pageNo, currentPageSize, new Subscriber<Page<Message>>() {
            @Override
            public void onCompleted() {
                // The full-screen loading view is hidden after a completed or a failed request.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("peace", "onError");
                e.printStackTrace();
                // Ends the list's refresh or load-more state even on failure, and clears loading
                // so the next gesture can retry.
                recyclerView.refreshComplete(currentPageSize);
                loading = false;
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(Page<Message> t) {
                recyclerView.refreshComplete(currentPageSize);
                // The empty view follows the server's total count, not the size of this page.
                if (t.getTotalElements() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                // A null currentPage means this is the first page of a new sequence, so old items
                // are dropped before appending.
                if (currentPage == null) {
                    messages.clear();
                }
                currentPage = t;
                if (refresh) {
                    messages.clear();
                }
                messages.addAll(t.getContent());
                messageAdapter.notifyDataSetChanged();
                recyclerView.getAdapter().notifyDataSetChanged();
                // Cleared only after the page is merged, so a gesture made during the merge is
                // ignored.
                loading = false;
            }
        });
    }
}
