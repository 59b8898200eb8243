package com.guitarmusic.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.PersonalActivity;
import com.tallavia.guitarmusic.bean.BlogPraise;
import com.tallavia.guitarmusic.bean.User;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.guitar.common.helper.AvatarLoader;

/**
 * The users who praised a blog: avatar, name and when. A tap opens the user's page.
 */
public class BlogPraiseAdapter extends RecyclerView.Adapter<BlogPraiseAdapter.Holder> {

    private final Context context;
    private final List<BlogPraise> praises;

    public BlogPraiseAdapter(Context context, List<BlogPraise> praises) {
        this.context = context;
        this.praises = praises;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BlogPraise praise = praises.get(position);
        final User user = praise.getUser();
        AvatarLoader.loadAvatar(context, user, holder.header);
        holder.nameTv.setText(user == null ? "" : user.getName());
        holder.descTv.setText(praise.getCreateDate() == null ? "赞了"
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(praise.getCreateDate()) + " 赞了");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    context.startActivity(new Intent(context, PersonalActivity.class).putExtra("userId", user.getId().longValue()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return praises.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView header;
        final TextView nameTv;
        final TextView descTv;

        Holder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            nameTv = itemView.findViewById(R.id.nameTv);
            descTv = itemView.findViewById(R.id.descTv);
        }
    }
}
