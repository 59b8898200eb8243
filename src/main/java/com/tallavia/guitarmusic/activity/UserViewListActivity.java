/*
 * Lists the visits to one user's home page, loading 20 at a time, with pull-to-refresh and
 * load-more both going through loadUserViews. It follows the same paging pattern as the singer
 * screen: page is the last page received, userViews is the list given to the adapter, and loading
 * blocks requests that would overlap. The user id comes from the intent extra "userId" and is sent
 * with every request.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.UserView;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.view.adapter.UserViewListAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 主页访问列表
 */

public class UserViewListActivity extends BaseAppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    public View backView;
    public View loadingView;
    public LRecyclerView recyclerView;
    public UserViewListAdapter adapter;
    /**
     * The list handed to UserViewListAdapter; loadUserViews clears it and appends to it in place.
     */
    public List<UserView> userViews = new ArrayList<>();
    public View noDataView;
    /**
     * Falls back to -1 when the "userId" extra is missing; that value is sent to the server
     * unchanged.
     */
    public long userId;
    /**
     * Null until the first response and whenever a refresh starts; its number plus one is the next
     * page to request.
     */
    public Page<UserView> page;
    /**
     * True while a request is open; onLoadMore and onRefresh ignore calls while it is set.
     */
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_view_list);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        noDataView = findViewById(R.id.noDataLayout);
        loadingView = findViewById(R.id.loadingLayout);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new UserViewListAdapter(this, userViews);
        LRecylerViewUtil.initRecylerView(this, recyclerView, adapter, this, this);

        // Read before the first load, which passes it with the request.
        userId = getIntent().getLongExtra("userId", -1);
        loadUserViews(false);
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
        // After the last page, no more requests are made and the list is marked as having no more
        // data.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
        } else {
            loadUserViews(false);
        }
    }

    @Override
    public void onRefresh() {
        Log.e("peace", "BlogListView >>>>>>>>>> onRefresh");
        if (loading) {
            return;
        }
        loadUserViews(true);
    }

    /**
     * With refresh true, page is cleared first so page 0 is requested and the list is replaced;
     * otherwise the items of the next page are appended.
     */
    public final void loadUserViews(final boolean refresh) {
        loading = true;
        if (refresh) {
            page = null;
        }
        // For example, after page 0 has arrived this gives 1, and after a refresh it gives 0.
        int pageNum = page != null ? page.getNumber() + 1 : 0;
        ApiManager.getInstance(this).getUserViewList(userId, pageNum, 20, new Subscriber<Page<UserView>>() {
            @Override
            public void onCompleted() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // Ends the pending refresh or load-more state and clears loading, so a retry is
                // possible after a failure.
                recyclerView.refreshComplete(20);
                loading = false;
                Log.e("peace", "onNext");
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(Page<UserView> userViewPage) {
                recyclerView.refreshComplete(20);
                // The empty view follows the server's total count for this user.
                if (userViewPage.getTotalElements() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                // A null page marks the first response or a refresh, so the old items are dropped
                // before the new ones are added.
                if (page == null) {
                    userViews.clear();
                }
                page = userViewPage;
                if (refresh) {
                    userViews.clear();
                }
                userViews.addAll(userViewPage.getContent());
                recyclerView.getAdapter().notifyDataSetChanged();
                loading = false;
                // Unlike the singer screen, this toast depends on the server's total count rather
                // than on the size of the local list.
                if (userViewPage.getTotalElements() <= 0) {
                    Toast.makeText(UserViewListActivity.this, "还没有人访问该主页哦", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
