/*
 * Shows downloaded song sheets in a fixed list with no paging. It reuses the singer-songs layout,
 * sets a fixed title, hides the loading layout at once and gives the list to a
 * DownloadSongsAdapter built from the context alone. A save-path label is visible only when
 * CommonUtil reports an SD card.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LRecylerViewUtil;

import com.guitarmusic.ui.adapter.DownloadSongsAdapter;

import java.util.ArrayList;

public class DownloadSongsActivity extends BaseAppCompatActivity implements View.OnClickListener{

    public View backView;
    public TextView titleView;
    public LRecyclerView recyclerView;
    public View loadingView;
    public View savePathView;

    public DownloadSongsAdapter adapter;

    public DownloadSongsActivity() {
        new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singersongs);
        CommonUtil.setToolBarPaddingAndHeight(this,findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        titleView = findViewById(R.id.singerNameTv);
        // The title view of the reused layout gets a fixed caption in place of a singer name.
        titleView.setText("下载的歌谱");
        findViewById(R.id.noDataLayout);
        loadingView = findViewById(R.id.loadingLayout);
        // Nothing is fetched here, so the loading layout is hidden straight away.
        loadingView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);

        adapter = new DownloadSongsAdapter(this);
        LRecylerViewUtil.initRecylerView(
                this, recyclerView, adapter,null, null);
        // Pull-to-refresh and load-more are both switched off, in line with the null listeners
        // passed to initRecylerView.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        savePathView = findViewById(R.id.savePathTv);
        if (CommonUtil.hasSDCard()){
            savePathView.setVisibility(View.VISIBLE);
        }else {
            savePathView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView){
            finish();
        }
    }
}
