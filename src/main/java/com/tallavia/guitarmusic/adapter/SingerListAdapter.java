/*
 * Binds a caller-owned list of Singer objects to singer_list_item rows that show only the name. A
 * tap starts SingerSongsActivity with the Singer itself as the "singer" extra.
 */
package com.tallavia.guitarmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.SingerSongsActivity;
import com.tallavia.guitarmusic.bean.Singer;

import java.util.List;

/**
 * Singer rows; a tap opens the singer's scores (SingerSongsActivity with the "singer" extra).
 */
public class SingerListAdapter extends RecyclerView.Adapter<SingerListAdapter.Holder> {

    private final Context context;
    /**
     * Kept by reference, so a caller that changes the list must notify the adapter itself.
     */
    private final List<Singer> singers;

    public SingerListAdapter(Context context, List<Singer> singers) {
        this.context = context;
        this.singers = singers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.singer_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Singer singer = singers.get(position);
        holder.nameTv.setText(singer.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra with an object compiles only if Singer is Serializable or Parcelable;
                // the object is written into the intent.
                context.startActivity(new Intent(context, SingerSongsActivity.class).putExtra("singer", singer));
            }
        });
    }

    @Override
    public int getItemCount() {
        return singers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
        }
    }
}
