/*
 * Builds an LRecyclerView through LRecylerViewUtil.initRecylerView with a 30-row adapter, an added
 * header and recorded load-more and refresh calls. It lays the list out at 480×800 after each
 * scroll so the footer is bound. The test scrolls to the end to trigger loading and grows the
 * data. It then marks no-more and checks that the footer text and the call log stop at two loads.
 */
package com.garvorio.base.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.R;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LRecylerViewUtilTest {

    /**
     * Each row is 100 px tall, so 30 rows overflow the 800 px list; count can be raised to
     * simulate a loaded page.
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 30;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Scrolls only take effect in the views once they are laid out, so each check follows a fresh
     * layout.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The last visible row's text, which at the end of the list is the footer's hint. */
    private static TextView footerHint(LRecyclerView list) {
        // After a scroll to the end the last child is the footer; its second child is expected to
        // be the hint text.
        ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        return (TextView) footer.getChildAt(1);
    }

    @Test
    public void scrollingToTheEndLoadsMoreUntilNoMore() {
        Context context = RuntimeEnvironment.getApplication();
        LRecyclerView list = new LRecyclerView(context);
        Rows rows = new Rows();
        List<String> calls = new ArrayList<>();
        OnLoadMoreListener more = () -> calls.add("more");
        OnRefreshListener refresh = () -> calls.add("refresh");

        LRecyclerViewAdapter adapter = LRecylerViewUtil.initRecylerView(context, list, rows, more, refresh);
        TextView header = new TextView(context);
        adapter.addHeaderView(header);
        layout(list);

        assertSame(adapter, list.getAdapter());
        // refresh header + added header + rows + load-more footer
        assertEquals(1 + 1 + 30 + 1, adapter.getItemCount());
        assertTrue(calls.isEmpty());

        list.scrollToPosition(adapter.getItemCount() - 1);
        layout(list);
        // Reaching the end triggers exactly one load-more call, and the footer shows its loading
        // text in the loadMore color.
        assertEquals("[more]", calls.toString());
        assertEquals("正在加载", footerHint(list).getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.loadMore), footerHint(list).getCurrentTextColor());

        rows.count = 50;
        // refreshComplete(20) ends the running load so that reaching the new end after 50 rows can
        // trigger a second call.
        list.refreshComplete(20);
        list.getAdapter().notifyDataSetChanged();
        list.scrollToPosition(adapter.getItemCount() - 1);
        layout(list);
        assertEquals("[more, more]", calls.toString());

        list.setNoMore(true);
        // A small scroll up and back down reaches the end again, but with no-more set it adds no
        // call and the footer shows the end text.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals("[more, more]", calls.toString());
        assertEquals("到底啦~", footerHint(list).getText().toString());
    }
}
