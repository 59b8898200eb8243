/*
 * Loads the users matching the search keyword page by page into one list, which a UserListAdapter
 * shows. search() and pull-to-refresh ask for page 0 and replace the list. Load-more asks for the
 * page after the last one received and appends to the list. The loading flag keeps one request in
 * flight at a time, and page holds the latest answer, which decides the next page number and
 * whether the end was reached.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.garvorio.base.util.LRecylerViewUtil;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.listener.SearchView;

import java.util.ArrayList;
import java.util.List;

import app.guitar.view.adapter.UserListAdapter;
import rx.Subscriber;

/**
 * The USER search tab: users matching the keyword (v2/user/search), 20 per page.
 */
public class UserListViewForSearch extends SearchView implements OnLoadMoreListener, OnRefreshListener {
    private static final int SIZE = 20;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and the adapter
     * is notified rather than replaced.
     */
    private final List<User> users = new ArrayList<>();
    private final LRecyclerView recyclerView;
    private final View noDataLayout;
    private final View loadingLayout;
    private Page<User> page;
    private boolean loading;

    public UserListViewForSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tabs_listview, this);
        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
        LRecylerViewUtil.initRecylerView(context, recyclerView, new UserListAdapter(context, users), this, this);
        noDataLayout = findViewById(R.id.noDataLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    @Override
    public void search() {
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadUsers(true);
    }

    private void loadUsers(final boolean refresh) {
        loading = true;
        // Example: after page 2 has arrived, a load-more asks for page 3; a refresh, or the first
        // load with no page yet, asks for page 0.
        int number = refresh || page == null ? 0 : page.getNumber() + 1;
        ApiManager.getInstance(getContext()).searchUser(number, SIZE, keyword, new Subscriber<Page<User>>() {
            @Override
            public void onCompleted() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // Cleared here so that a failed request does not block later refresh or load-more
                // calls; onCompleted does not clear it.
                loading = false;
                // Ends the list's refresh or load-more state on failure, as onNext does on
                // success.
                recyclerView.refreshComplete(SIZE);
                loadingLayout.setVisibility(View.GONE);
                ApiHandleUtil.httpException(e, getContext(), true);
            }

            @Override
            public void onNext(Page<User> userPage) {
                recyclerView.refreshComplete(SIZE);
                // The empty-state view follows the total across all pages, not the size of this
                // page.
                noDataLayout.setVisibility(userPage.getTotalElements() == 0 ? View.VISIBLE : View.GONE);
                page = userPage;
                // A refresh drops the old rows before adding; a load-more keeps them and appends.
                if (refresh) {
                    users.clear();
                }
                users.addAll(userPage.getContent());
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
        // Once the last page has arrived, no request is made and the list is told there is no
        // more.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        loadUsers(false);
    }

    @Override
    public void onRefresh() {
        // A refresh asked for while a request is pending is dropped, not queued.
        if (!loading) {
            loadUsers(true);
        }
    }
}
