// Stand-in for com.github.jdsjlzx.interfaces.OnRefreshListener of the LRecyclerView library
// (jdsjlzx/LRecyclerView, not on Maven Central).
package com.github.jdsjlzx.interfaces;

/** Told when the user pulled the list down from its top to reload it. */
public interface OnRefreshListener {
    void onRefresh();
}
