// Stand-in for com.github.jdsjlzx.recyclerview.LRecyclerView of the LRecyclerView library
// (jdsjlzx/LRecyclerView, not on Maven Central): an androidx RecyclerView with pull-to-refresh at
// the top and load-more at the end, as the app uses it. Needs an LRecyclerViewAdapter.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;
    private OnRefreshListener refreshListener;
    private LRecyclerViewAdapter wrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;

    private final TextView refreshHeader;
    private final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerHint;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "已经全部为你加载完毕";

    private final int refreshThreshold;
    private float lastY = -1;
    private float pullDistance;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        refreshThreshold = (int) (60 * density);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        footer.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerHint = new TextView(context);
        footerHint.setPadding(padding, 0, 0, 0);
        footer.addView(footerProgress);
        footer.addView(footerHint);
        showFooter(false, null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = (LRecyclerViewAdapter) adapter;
        wrapAdapter.setRefreshHeader(pullRefreshEnabled ? refreshHeader : null);
        wrapAdapter.setFooterView(loadMoreEnabled ? footer : null);
        super.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.setRefreshHeader(enabled ? refreshHeader : null);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.setFooterView(enabled ? footer : null);
        }
    }

    /** Colours (resource ids) of the footer's progress indicator, its text and its background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footerProgress.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), indicatorColor)));
        footerHint.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        footer.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    /** Footer texts while loading and at the end of the data (the stand-in shows no network-error footer). */
    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        loadingHint = loading;
        noMoreHint = noMore;
    }

    /** Ends a refresh or a load-more; pageSize is the page size the caller asked for. */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            noMore = false;
            setHeaderHeight(0);
        }
        loadingData = false;
        if (!noMore) {
            showFooter(false, null);
        }
    }

    /** true shows the end-of-data footer and stops load-more until the next refresh. */
    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        if (noMore) {
            showFooter(false, noMoreHint);
        } else {
            showFooter(false, null);
        }
    }

    private void showFooter(boolean progress, String hint) {
        footer.setVisibility(progress || hint != null ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        footerHint.setVisibility(hint != null ? View.VISIBLE : View.GONE);
        footerHint.setText(hint);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = height;
        refreshHeader.setLayoutParams(lp);
    }

    /**
     * At the top when the first row (or the refresh header before it) starts at the top edge. The
     * header of height 0 counts as off screen, so canScrollVertically(-1) can't tell.
     */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) <= 1 && first.getTop() >= getPaddingTop();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Load-more needs a LinearLayoutManager or a subclass such as GridLayoutManager; a
        // StaggeredGridLayoutManager never triggers it here, though the library supports it.
        if (loadMoreListener == null || !loadMoreEnabled || refreshing || loadingData || noMore
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int total = layoutManager.getItemCount();
        // Only when the last row is on screen and the rows do not all fit.
        if (total > 0 && layoutManager.findLastVisibleItemPosition() >= total - 1
                && layoutManager.getChildCount() < total) {
            loadingData = true;
            showFooter(true, loadingHint);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pullRefreshEnabled || refreshListener == null || refreshing) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (atTop() && (dy > 0 || pullDistance > 0)) {
                    pullDistance = Math.max(0, pullDistance + dy / 2);
                    setHeaderHeight((int) pullDistance);
                    refreshHeader.setText(pullDistance >= refreshThreshold ? "释放立即刷新" : "下拉刷新");
                    if (pullDistance > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pullDistance >= refreshThreshold) {
                    pullDistance = 0;
                    refreshing = true;
                    setHeaderHeight(refreshThreshold);
                    refreshHeader.setText("正在刷新...");
                    refreshListener.onRefresh();
                    return true;
                }
                if (pullDistance > 0) {
                    pullDistance = 0;
                    setHeaderHeight(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
