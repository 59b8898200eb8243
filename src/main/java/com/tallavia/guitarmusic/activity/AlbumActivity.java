/*
 * Shows one album fetched by id. onCreate binds the toolbar views and starts loadAlbum, whose
 * subscriber stores the received Album and calls showAlbum to fill the list and its header. The
 * album field, the blogs list and the adapter are shared between these steps, so showAlbum works
 * only after onCreate has found the views and an Album has arrived. The loading layout is hidden
 * whether the request completes or fails, and the back image closes the screen.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Album;
import com.tallavia.guitarmusic.bean.Blog;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ImageHelper;
import com.garvorio.base.util.LRecylerViewUtil;

import app.guitar.ui.adapter.BlogAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class AlbumActivity extends BaseAppCompatActivity implements View.OnClickListener{

    public View backView;
    public TextView titleView;
    public LRecyclerView recyclerView;
    public View loadingView;

    public Album album;
    public ImageView coverImageView;
    public TextView descriptionView;
    public BlogAdapter adapter;
    public List<Blog> blogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView; when the intent carries no albumId the value is -1, and that
        // id is still sent to the API.
        long albumId = getIntent().getLongExtra("albumId",-1);
        setContentView(R.layout.activity_album);
        CommonUtil.setToolBarPaddingAndHeight(this,findViewById(R.id.toolbar));
        loadingView = findViewById(R.id.loadingLayout);
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        titleView = findViewById(R.id.titleTv);
        recyclerView = findViewById(R.id.recyclerView);
        loadAlbum(albumId);
    }

    public final void loadAlbum(Long albumId){
        // The result comes through an Rx Subscriber: onNext does the display work, while
        // onCompleted and onError both hide the loading layout, so it does not stay up once the
        // request ends.
        ApiManager.getInstance(this).getAlbumDetail(albumId, new Subscriber<Album>() {
            @Override
            public void onCompleted() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                // Failure handling is passed to ApiHandleUtil, with this activity as the context.
                ApiHandleUtil.httpException(e,AlbumActivity.this, true);
            }

            @Override
            public void onNext(Album album) {
                // Stored before showAlbum is called, because showAlbum reads the field rather than
                // taking a parameter.
                AlbumActivity.this.album = album;
                AlbumActivity.this.showAlbum();
            }
        });
    }

    public final void showAlbum(){
        titleView.setText(album.getTitle());
        // The album's blogs are appended to the shared list that the adapter below is built on.
        blogs.addAll(album.getBlogList());
        adapter = new BlogAdapter(this, blogs);
        // The header holds the cover and the description. It is inflated without a parent and
        // attached through addHeaderView on the value returned by initRecylerView, which gets no
        // refresh or load-more listeners.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_album_header, null);
        LRecylerViewUtil.initRecylerView(
                this, recyclerView, adapter,null, null).addHeaderView(headerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        coverImageView = headerView.findViewById(R.id.coverImage);
        // The cover is requested only for a non-empty path; otherwise the header keeps its layout
        // default.
        if(!TextUtils.isEmpty(album.getImagePath())){
            ImageHelper.getInstance(this)
                    .disPlayQiniuImage(album.getImagePath(),coverImageView);
        }
        descriptionView = headerView.findViewById(R.id.descriptionTv);
        descriptionView.setText(album.getDescription());
    }

    @Override
    public void onClick(View v) {
        if(v == backView){
            finish();
        }
    }
}
