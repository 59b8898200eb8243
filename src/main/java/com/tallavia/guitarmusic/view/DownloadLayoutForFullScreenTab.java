/*
 * Ties one blog's download task to a button. setUpBlog builds the task and registers this view as
 * a DownloadListener, a click hands the task to DownloadHelper, and the listener callbacks set the
 * text and the downloading and finished flags that gate later clicks. getContext() must be an
 * Activity, because DownloadHelper is obtained through a cast.
 */
package com.tallavia.guitarmusic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvorio.base.download.DownLoadTask;
import com.garvorio.base.download.DownloadHelper;
import com.garvorio.base.download.DownloadListener;
import com.garvorio.base.util.SdcardUtil;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogItem;

import java.util.ArrayList;
import java.util.List;

import app.guitar.ui.adapter.BlogAdapter;

/**
 * The "download" button of the full-screen tab screens: downloads all files of a blog through
 * DownloadHelper into the download folder named after the blog's title (where the photo viewer
 * looks for local copies) and shows the state: 下载, 等待, n%, 已下载 or 下载失败.
 */
public class DownloadLayoutForFullScreenTab extends LinearLayout implements DownloadListener, View.OnClickListener {
    public TextView downloadTv;
    public DownLoadTask task;
    public boolean downloading;
    public boolean finished;

    public DownloadLayoutForFullScreenTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.download_layout_for_full_screen_tab, this);
        downloadTv = findViewById(R.id.downloadTv);
        setOnClickListener(this);
    }

    /**
     * Must run before the first click; until it does, task stays null and clicks do nothing.
     */
    public void setUpBlog(Blog blog) {
        List<String> urls = new ArrayList<>();
        List<BlogItem> items = BlogAdapter.items(blog);
        if (items != null) {
            for (BlogItem item : items) {
                // Each item's key becomes a full URL; a blog without items gives an empty list,
                // which onClick reports instead of downloading.
                urls.add(BlogAdapter.fileUrl(item.c));
            }
        }
        // A null title falls back to "__". In the folder name, slashes become underscores so the
        // title stays one folder: "AC/DC" is saved under downloadDir/AC_DC.
        String name = blog.getTitle() == null ? "__" : blog.getTitle();
        task = new DownLoadTask("blog_" + blog.getId(), name, SdcardUtil.downloadDir + "/" + name.replace("/", "_"), urls);
        DownloadHelper.getInstance((Activity) getContext()).registerListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored without a task, while waiting or downloading, and after a finished
        // download; after an error both flags are false, so a click retries.
        if (task == null || downloading || finished) {
            return;
        }
        if (task.getUrlStrList().isEmpty()) {
            Toast.makeText(getContext(), "没有可下载的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadHelper.getInstance((Activity) getContext()).addDownload(task);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in setUpBlog.
        DownloadHelper.getInstance((Activity) getContext()).unRegisterListener(this);
    }

    @Override
    public String getKey() {
        // Answers "blog_" plus the blog id, the id given to the task in setUpBlog.
        return task.getId();
    }

    @Override
    public void onNormal() {
        downloading = false;
        downloadTv.setText("下载");
    }

    @Override
    public void onWait() {
        downloading = true;
        downloadTv.setText("等待");
    }

    @Override
    public void onProgress(int percent) {
        downloading = true;
        downloadTv.setText(percent + "%");
    }

    @Override
    public void onFinish() {
        downloading = false;
        finished = true;
        downloadTv.setText("已下载");
    }

    @Override
    public void onError() {
        downloading = false;
        downloadTv.setText("下载失败");
        Toast.makeText(getContext(), "下载失败，请重试", Toast.LENGTH_SHORT).show();
    }
}
