/*
 * Loads and shows one paged list of a personal page. load picks the request by relationType, and
 * the shared PageSubscriber fills the list, records the page and refreshes the adapter. page holds
 * the last page received and decides the next page number. loading keeps refresh and load-more
 * from overlapping, and initialized makes the lazy first load happen once. Pull-to-refresh forgets
 * the page, so the next answer replaces the list instead of adding to it.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.garvorio.base.util.LRecylerViewUtil;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogCollect;
import com.tallavia.guitarmusic.bean.RelationType;
import com.tallavia.guitarmusic.bean.UserSociality;

import java.util.ArrayList;
import java.util.List;

import app.guitar.ui.adapter.BlogAdapter;
import app.guitar.ui.listener.LazyLoadable;
import app.guitar.view.adapter.UserSocialityListAdapter;
import rx.Subscriber;

/**
 * A personal-page tab other than the blogs: the user's collected blogs (relationType null), the
 * users they care for (CARE) or their fans (FANS). Paged 20 at a time from page 0, loaded when the
 * tab is first shown.
 */
public class PersonalListView extends LinearLayout implements OnLoadMoreListener, OnRefreshListener, LazyLoadable {

    private final Long userId;
    private final RelationType relationType;
    /**
     * Only the list that matches relationType is used; its adapter wraps the list itself, so
     * changes here show after notifyDataSetChanged.
     */
    private final List<Blog> blogs = new ArrayList<>();
    private final List<UserSociality> users = new ArrayList<>();
    private final LRecyclerView recyclerView;
    private final View noDataLayout;
    private final View loadingLayout;
    /**
     * Null before the first answer and after a refresh; otherwise the last page received.
     */
    private Page<?> page;
    private boolean loading;
    /**
     * Set when the first load starts, not when it succeeds, so after a failed first load only
     * refresh or load-more asks again.
     */
    private boolean initialized;

    public PersonalListView(Context context, Long userId, RelationType relationType) {
        super(context);
        this.userId = userId;
        this.relationType = relationType;
        LayoutInflater.from(context).inflate(R.layout.blog_listview_user, this);
        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
        noDataLayout = findViewById(R.id.noDataLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        RecyclerView.Adapter adapter = relationType == null
                ? new BlogAdapter(context, blogs) : new UserSocialityListAdapter(context, users);
        LRecylerViewUtil.initRecylerView(context, recyclerView, adapter, this, this);
    }

    @Override
    public void loadIfNotInitialized() {
        if (!initialized) {
            load(false);
        }
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            load(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (loading) {
            return;
        }
        // Once the last page has arrived, only the no-more footer is shown; with a null page,
        // before any answer, it always loads.
        if (page != null && page.isLastPage()) {
            recyclerView.setNoMore(true);
            return;
        }
        load(false);
    }

    private void load(final boolean refresh) {
        initialized = true;
        loading = true;
        if (refresh) {
            // Forgetting the page makes the request ask for page 0 and tells onNext to clear the
            // list first; the old rows stay visible until then.
            page = null;
        }
        // For example, once page 2 has arrived, the next request asks for page 3.
        int pageNo = page == null ? 0 : page.getNumber() + 1;
        if (relationType == null) {
            ApiManager.getInstance(getContext()).getUserCollectBlogs(userId, pageNo, 20, new PageSubscriber<BlogCollect>() {
                @Override
                void add(List<BlogCollect> content) {
                    for (BlogCollect collect : content) {
                        // Collections without a blog are skipped, so a page can add fewer than 20
                        // rows.
                        if (collect.getBlog() != null) {
                            blogs.add(collect.getBlog());
                        }
                    }
                }
            });
        } else {
            ApiManager.getInstance(getContext()).getUserSocialityList(pageNo, 20, userId, relationType, new PageSubscriber<UserSociality>() {
                @Override
                void add(List<UserSociality> content) {
                    users.addAll(content);
                }
            });
        }
    }

    /**
     * Shared handling for both requests; each subclass only says how a page's content goes into
     * its list.
     */
    private abstract class PageSubscriber<T> extends Subscriber<Page<T>> {

        abstract void add(List<T> content);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // page stays as it was, so the next load asks for the same page again.
            loading = false;
            recyclerView.refreshComplete(20);
            loadingLayout.setVisibility(View.GONE);
            ApiHandleUtil.httpException(e, getContext(), true);
        }

        @Override
        public void onNext(Page<T> result) {
            recyclerView.refreshComplete(20);
            loadingLayout.setVisibility(View.GONE);
            // The empty view follows the total over all pages, not the size of this page.
            noDataLayout.setVisibility(result.getTotalElements() == 0 ? View.VISIBLE : View.GONE);
            if (page == null) {
                // page is still null only for the first answer after start or refresh; both lists
                // are cleared, the unused one being empty anyway.
                blogs.clear();
                users.clear();
            }
            page = result;
            add(result.getContent());
            recyclerView.getAdapter().notifyDataSetChanged();
            // loading is cleared last, after the list and adapter are updated.
            loading = false;
        }
    }
}
