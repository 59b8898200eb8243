/*
 * Sets up an LRecyclerView as a linear list in one call. It wraps the caller's adapter in an
 * LRecyclerViewAdapter, attaches the refresh and load-more listeners and styles the footer.
 * Callers keep using the returned wrapper, not the original adapter.
 */
package com.garvorio.base.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.garvorio.base.R;

public class LRecylerViewUtil {


    public static LRecyclerViewAdapter initRecylerView(Context context, LRecyclerView recyclerView,
                                                       RecyclerView.Adapter adapter,
                                                       OnLoadMoreListener onLoadMoreListener,
                                                       OnRefreshListener onRefreshListener ){

        LRecyclerViewAdapter recyclerViewAdapter = null;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setOnLoadMoreListener(onLoadMoreListener);
        recyclerView.setOnRefreshListener(onRefreshListener);
        // Footer hints cover three states: loading, end of list, and a network error that the user
        // can tap to retry.
        recyclerView.setFooterViewColor(R.color.loadMore,R.color.loadMore,android.R.color.white);
        recyclerView.setFooterViewHint("正在加载","到底啦~","网络不给力啊，点击再试一次吧");
        return recyclerViewAdapter;

    }

}
