/*
 * Shows the JMessage conversation list in a pull-to-refresh list and keeps it current as messages
 * arrive. Every load fetches the whole list with JMessageClient.getConversationList on a
 * background thread, then applies it to the shared list on the UI thread and refreshes the adapter
 * and the empty and loading views. The isLoading flag is set when a load starts and cleared in
 * updateUI, so refresh and load-more requests are dropped while one runs. The activity registers
 * itself with JpushImService in onCreate and unregisters in onDestroy, and each new message
 * triggers a full refresh.
 */
package com.garvorio.base.im.jpush.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.garvorio.base.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.im.jpush.adapter.JpushImConversationListAdapter;
import com.garvorio.base.im.jpush.listener.OnJpushNewMessageArriveListener;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class JpushImConversationListActivity extends BaseAppCompatActivity implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener, OnJpushNewMessageArriveListener {
    /**
     * Used only as the count passed to refreshComplete; the fetch itself takes no page arguments.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The adapter is built on this same list instance, so it is changed only on the UI thread and
     * shown through notifyDataSetChanged in updateUI.
     */
    public List<Conversation> conversationList = new ArrayList<>();
    public View backBtn;
    public JpushImConversationListAdapter jpushImConversationListAdapter;
    public LRecyclerView recyclerView;
    /**
     * True from the start of loadConversationsData until updateUI runs; onNewMessage loads without
     * checking it.
     */
    public boolean isLoading;
    public View noDataLayout;
    public View loadingLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("peace", "jpush JpushImConversationListActivity onCreate");
        setContentView(R.layout.jpush_im_activity_conversation_list);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        backBtn = findViewById(R.id.backImage);
        backBtn.setOnClickListener(this);
        noDataLayout = findViewById(R.id.noDataLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        recyclerView = findViewById(R.id.recyclerView);
        jpushImConversationListAdapter = new JpushImConversationListAdapter(this, conversationList);
        LRecylerViewUtil.initRecylerView(this, recyclerView, jpushImConversationListAdapter, this, this);
        // Loaded as a refresh, so a refresh for a new message that overlaps it doesn't add the list
        // twice.
        loadConversationsData(true);
        // Registered after the first load starts, and removed in onDestroy.
        JpushImService.getInstance(this).addOnJpushNewMessageArriveListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps the service from calling back into an activity that is being
        // torn down.
        JpushImService.getInstance(this).removeOnJpushNewMessageArriveListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        Log.e("peace", "BlogListView >>>>>>>>>> onRefresh");
        if (isLoading) {
            return;
        }
        loadConversationsData(true);
    }


    @Override
    public void onLoadMore() {
        Log.e("peace", "BlogListView >>>>>>>>>> onLoadMore");
        if (isLoading) {
            return;
        }
        loadConversationsData(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }

    /**
     * A refresh replaces the list, while a non-refresh load appends the fetched conversations to
     * what is already there.
     */
    private void loadConversationsData(final boolean isRefresh) {
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null or empty result leaves the list empty after a
                // refresh, and updateUI then shows noDataLayout.
                final List<Conversation> conversations = JMessageClient.getConversationList();
                Log.e("peace", "jpush loadConversationsData " + conversationList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefresh) {
                            conversationList.clear();
                        }
                        if (conversations != null && conversations.size() > 0) {
                            conversationList.addAll(conversations);
                        }
                        recyclerView.refreshComplete(PAGE_SIZE);
                        // The whole list arrives in one call, so paging is marked finished after
                        // every load.
                        recyclerView.setNoMore(true);
                        updateUI();
                    }
                });
            }
        }).start();
    }


    /**
     * Must run on the UI thread, because it touches views and ends the isLoading guard.
     */
    public void updateUI() {
        loadingLayout.setVisibility(View.GONE);
        if (conversationList != null && conversationList.size() != 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        jpushImConversationListAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public void onNewMessage(Message message) {
        // Any message triggers a full reload; the message itself is not read.
        loadConversationsData(true);
    }
}
