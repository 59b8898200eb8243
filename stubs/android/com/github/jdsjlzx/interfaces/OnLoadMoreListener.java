// Stand-in for com.github.jdsjlzx.interfaces.OnLoadMoreListener of the LRecyclerView library
// (jdsjlzx/LRecyclerView, not on Maven Central).
package com.github.jdsjlzx.interfaces;

/** Told when the list was scrolled to its end and the next page should be loaded. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
