/*
 * Reads the saved download tasks once, in the constructor, and binds each one to a row. A tap
 * sorts the task's URLs by file extension and starts either GtpWebViewActivity or
 * ViewPagerActivity. The list is never reloaded, so tasks saved later appear only in a new
 * adapter.
 */
package com.guitarmusic.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.download.DownLoadTask;
import com.garvorio.base.download.DownloadPreferrencUtils;
import com.garvorio.base.photobrowser.demo.ViewPagerActivity;
import com.garvorio.base.util.FileUtils;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.GtpWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded tabs (DownloadPreferrencUtils), newest first: title, file count and folder. A
 * tap opens the tab: a GTP file in the tab player, else its images in the photo viewer, which
 * reads the downloaded copies from the folder named after the title.
 */
public class DownloadSongsAdapter extends RecyclerView.Adapter<DownloadSongsAdapter.Holder> {

    private final Activity activity;
    private final List<DownLoadTask> tasks;

    public DownloadSongsAdapter(Activity activity) {
        this.activity = activity;
        this.tasks = DownloadPreferrencUtils.getInstance(activity).getAllDownloadTask();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.download_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DownLoadTask task = tasks.get(position);
        holder.nameTv.setText(task.getName());
        // Example: a task with three URLs shows "3 个文件 · " followed by getSaveDir().
        holder.infoTv.setText(task.getUrlStrList().size() + " 个文件 · " + task.getSaveDir());
        // A fresh listener is set on every bind, so a recycled row never opens the task it showed
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only used if no GTP-type URL turns up; the first such URL returns before any
                // image viewer opens.
                ArrayList<String> images = new ArrayList<>();
                for (String url : task.getUrlStrList()) {
                    // Lower-cased so that GP5 or JPG also match; any extension starting with gp,
                    // such as gp3, gp4, gp5 or gpx, or equal to gtp goes to the tab player.
                    String ext = FileUtils.getExtension(url).toLowerCase();
                    if (ext.startsWith("gp") || ext.equals("gtp")) {
                        GtpWebViewActivity.start(activity, null, url);
                        return;
                    } else if (ext.matches("jpe?g|png|gif|webp|bmp")) {
                        images.add(url);
                    }
                }
                // With neither a GTP file nor an image, the tap does nothing.
                if (!images.isEmpty()) {
                    Intent intent = new Intent(activity, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("urls", images);
                    intent.putExtra("index", 0);
                    intent.putExtra("songName", task.getName());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView infoTv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
            infoTv = itemView.findViewById(R.id.infoTv);
        }
    }
}
